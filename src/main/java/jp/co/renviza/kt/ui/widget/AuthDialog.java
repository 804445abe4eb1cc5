/*
 * Builds and shows an alert dialog that asks for a user name and password, with an optional
 * save-password checkbox. Callers set the title, labels and candidate lists with chained setters,
 * then call show. show inflates a fresh layout, hides each row whose label is null, and pre-fills
 * the first user and the first password. Picking a user from the dropdown copies the password at
 * that user's index in the password list. The getters read the views that show created, so they
 * return "" or false until show has run.
 */
package jp.co.renviza.kt.ui.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

import jp.co.renviza.kt.R;

/**
 * ユーザ認証画面を構築するクラスです。
 */
public class AuthDialog {
	
	/** コンテキスト */
    private Context context = null;
    
    /** ビュー */
    private View editor = null;

    /** ダイアログのタイトル */
    private String title = "";

    /** ユーザのプロンプトラベル */
    private String userLabel = "";

    /** パスワードのプロンプトラベル*/
    private String passwordLabel = "";

    /** 「パスワードを保存」のプロンプトラベル */
    private String saveCheckLabel = null;

    /** ユーザ */
    private List<String> user = Collections.emptyList();

    /** パスワード */
    private List<String> password = Collections.emptyList();

    /** ユーザ編集ビュー */
    private AutoCompleteTextView userView = null;
    
    /** パスワード編集ビュー */
    private EditText passwordView = null;
    
    /** 「パスワードを保存」ビュー */
    private CheckBox saveCheck = null;

    /**
     * Only the context is stored here; no views exist until show inflates them.
     */
    public AuthDialog(Context context) {
        this.context = context;
    }

    /**
     * パスワードを返します。
     * @return パスワード
     */
    public String getPassword() {
        // After show, the field is read even when it was hidden because the password label was
        // null; it then holds only what the dropdown listener wrote into it.
        return passwordView == null ? "" : passwordView.getText().toString();
    }

    /**
     * ユーザを返します。
     * @return ユーザ
     */
    public String getUser() {
        return userView == null ? "" : userView.getText().toString();
    }
    
    /**
     * 「パスワードを保存」チェックボックスの状態を返します。
     * @return パスワードを保存する場合=true, それ以外=false
     */
    public boolean isSave() {
        return saveCheck == null ? false : saveCheck.isChecked();
    }

    /**
     * ユーザとパスワードのラベルを設定します。
     * nullを設定した場合、プロンプトは表示されません。
     * @param userLabel ユーザのプロンプトラベル
     * @param passwordLabel パスワードのプロンプトラベル
     * @param saveCheckLabel 「パスワードを保存」のプロンプトラベル
     * @return 自身のインスタンス
     */
    public AuthDialog setLabels(String userLabel, String passwordLabel, String saveCheckLabel) {
        // show reads the labels only when it runs, so they must be set before show; a label set
        // afterwards has no effect on the dialog already shown.
        this.userLabel = userLabel;
        this.passwordLabel = passwordLabel;
        this.saveCheckLabel = saveCheckLabel;
        return this;
    }

    /**
     * ダイアログのタイトルを設定します。
     * @param title タイトル
     * @return 自身のインスタンス
     */
    public AuthDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * ユーザとパスワードを設定します。
     * @param user ユーザ
     * @param password パスワード
     * @return 自身のインスタンス
     */
    public AuthDialog setUserInfos(List<String> user, List<String> password) {
        // The lists are paired by index: password.get(i) belongs to user.get(i). The password list
        // may be shorter. show calls methods on each list whose label is set, so pass empty lists
        // rather than null.
        this.user = user;
        this.password = password;
        return this;
    }

    /**
     * ダイアログを表示します。
     * @param okListener 「OK」ボタン押下時のリスナ
     * @return 作成したダイアログ
     */
    public Dialog show(DialogInterface.OnClickListener okListener) {
        // Each call inflates a new layout and replaces userView, passwordView and saveCheck, so
        // the getters always reflect the most recently shown dialog.
        editor = LayoutInflater.from(context).inflate(R.layout.auth_dialog, null);
        TextView userLabelView = (TextView)editor.findViewById(R.id.auth_dialog_user_label);
        userView = (AutoCompleteTextView)editor.findViewById(R.id.auth_dialog_user);
        if(userLabel != null) {
            userLabelView.setText(userLabel);
            // The adapter is backed by the user list and supplies the autocomplete suggestions;
            // the first entry is pre-filled as the default user.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.context,
                android.R.layout.simple_list_item_1,
                this.user);
            userView.setAdapter(adapter);
            if(!this.user.isEmpty()) {
                userView.setText(this.user.get(0));
            }
        } else {
            userLabelView.setVisibility(View.GONE);
            userView.setVisibility(View.GONE);
        }
        TextView passwordLabelView = (TextView)editor.findViewById(R.id.auth_dialog_password_label);
        passwordView = (EditText)editor.findViewById(R.id.auth_dialog_password);
        CheckBox passwordUnmaskCheckBox = (CheckBox)editor.findViewById(R.id.auth_dialog_unmask_check_box);
        if((passwordLabel != null)) {
            passwordLabelView.setText(passwordLabel);
            if(!this.password.isEmpty()) {
                passwordView.setText(this.password.get(0));
            }
            // The field starts masked. The checkbox listener below switches between the visible
            // and masked password variations. It keeps TYPE_CLASS_TEXT in both cases because a
            // variation flag only has meaning together with a class.
            passwordView.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordUnmaskCheckBox.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener () {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int inputType = InputType.TYPE_CLASS_TEXT;
                    inputType |= isChecked == true
                            ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                            : InputType.TYPE_TEXT_VARIATION_PASSWORD;
                    passwordView.setInputType(inputType);
                }
            });
        } else {
            passwordLabelView.setVisibility(View.GONE);
            passwordView.setVisibility(View.GONE);
            passwordUnmaskCheckBox.setVisibility(View.GONE);
        }
        // パスワード保存チェック(プロンプトが無い場合は表示しない)
        saveCheck = (CheckBox)editor.findViewById(R.id.auth_dialog_save_check);
        if(saveCheckLabel != null) {
            saveCheck.setText(saveCheckLabel);
        } else {
            saveCheck.setVisibility(View.GONE);
        }
        // ユーザのリストをクリックしたとき、当該ユーザに対応するパスワードをセットする
        userView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The dropdown position counts only the suggestions left by the typed text, so the
            // picked user is looked up in the full user list; a user without a password leaves
            // the password field unchanged.
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                int index = AuthDialog.this.user.indexOf(parent.getItemAtPosition(position));
                if(index < AuthDialog.this.password.size()) {
                    passwordView.setText(AuthDialog.this.password.get(index));
                }
            }
        });
        // The dialog is built before the focus listener is attached because that listener needs
        // the dialog's window. The OK button passes control to okListener, which can then read the
        // entries through the getters.
        final AlertDialog dialog = new AlertDialog.Builder(this.context)
            .setTitle(title)
            .setView(editor)
            .setPositiveButton(android.R.string.ok, okListener)
            .create();
        userView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                // ユーザフィールドにフォーカスが移ったら、ソフトキーボードを常に表示する設定にし、
                // 候補を表示させる
                if(hasFocus) {
                    // Forcing the soft keyboard to stay visible lets the suggestion dropdown and
                    // the keyboard appear together as soon as the user field gains focus.
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    userView.showDropDown();
                }
            }
        });
        // The dialog is returned so the caller can dismiss it or attach further listeners.
        dialog.show();
        return dialog;
    }

}
