package jp.co.renviza.kt.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import java.util.Map;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.util.Utils;

/**
 * 設定画面用のポップアップダイアログを構築するクラスです。
 * <p>
 * Input dialogs hand the entered text to {@link GetInputData#getInputDataErrorCheck(String)} on
 * OK. The dialog closes when it returns true (the caller stored the value) and stays open when it
 * returns false (the caller rejected the value and has shown its own error), so the user can
 * correct the text.
 */
public class DbPopupDialog {

    /**
     * エラーポップアップを表示します。
     * @param context コンテキスト
     * @param messageId メッセージの文字列リソース
     */
    public void errorPopupDialog(Context context, int messageId) {
        new AlertDialog.Builder(context)
            .setMessage(messageId)
            .setPositiveButton(android.R.string.ok, null)
            .show();
    }

    /**
     * 数値の入力ダイアログを表示します。
     * @param context コンテキスト
     * @param title タイトル
     * @param value 現在値
     * @param inputType 入力種別({@link InputType})
     * @param getInputData 入力値を受け取るコールバック
     */
    public void textInputDialog(Context context, String title, int value, int inputType,
            GetInputData getInputData) {
        textInputDialog(context, title, String.valueOf(value), inputType, getInputData);
    }

    /**
     * 文字列の入力ダイアログを表示します。
     * @param context コンテキスト
     * @param title タイトル
     * @param value 現在値
     * @param inputType 入力種別({@link InputType})
     * @param getInputData 入力値を受け取るコールバック
     */
    public void textInputDialog(Context context, String title, String value, int inputType,
            GetInputData getInputData) {
        View view = LayoutInflater.from(context).inflate(R.layout.db_text_input_dialog, null);
        EditText editText = (EditText) view.findViewById(R.id.db_text_input_dialog);
        editText.setInputType(inputType);
        editText.setText(Utils.emptyIfNull(value));
        editText.setSelection(editText.getText().length());
        showInputDialog(context, title, view, editText, getInputData);
    }

    /**
     * パスワードの入力ダイアログを表示します。表示切替チェックボックスのラベルは既定のものです。
     * @param context コンテキスト
     * @param title タイトル
     * @param value 現在値
     * @param inputType 入力種別({@link InputType})のクラス
     * @param getInputData 入力値を受け取るコールバック
     */
    public void passwordInputDialog(Context context, String title, String value, int inputType,
            GetInputData getInputData) {
        passwordInputDialog(context, title, value, inputType, getInputData,
                context.getString(R.string.password_unmaske_title));
    }

    /**
     * パスワードの入力ダイアログを表示します。
     * @param context コンテキスト
     * @param title タイトル
     * @param value 現在値
     * @param inputType 入力種別({@link InputType})のクラス
     * @param getInputData 入力値を受け取るコールバック
     * @param unmaskLabel 表示切替チェックボックスのラベル
     */
    public void passwordInputDialog(Context context, String title, String value, final int inputType,
            GetInputData getInputData, String unmaskLabel) {
        View view = LayoutInflater.from(context).inflate(R.layout.db_password_input_dialog, null);
        final EditText editText = (EditText) view.findViewById(R.id.db_password_edit_text);
        CheckBox unmaskCheckBox = (CheckBox) view.findViewById(R.id.db_password_unmask_check_box);
        editText.setText(Utils.emptyIfNull(value));
        // Masked at first; the check box switches only the variation, as AuthDialog does.
        editText.setInputType(inputType | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        editText.setSelection(editText.getText().length());
        unmaskCheckBox.setText(unmaskLabel);
        unmaskCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                editText.setInputType(inputType | (isChecked
                        ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        : InputType.TYPE_TEXT_VARIATION_PASSWORD));
                editText.setSelection(editText.getText().length());
            }
        });
        showInputDialog(context, title, view, editText, getInputData);
    }

    /**
     * ON/OFF の選択ダイアログを表示します。
     * @param context コンテキスト
     * @param title タイトル
     * @param value 現在値
     * @param values 選択位置ごとの値
     * @param names 選択位置ごとの表示名
     * @param listener 選択時のリスナ(which は選択位置)
     */
    public void radioButtonDialog(Context context, String title, boolean value,
            Map<Integer, Boolean> values, Map<Integer, String> names,
            DialogInterface.OnClickListener listener) {
        showRadioButtonDialog(context, title, value, values, names, listener);
    }

    /**
     * 選択ダイアログを表示します。
     * @param context コンテキスト
     * @param title タイトル
     * @param value 現在値
     * @param values 選択位置ごとの値
     * @param names 選択位置ごとの表示名
     * @param listener 選択時のリスナ(which は選択位置)
     */
    public void radioButtonDialog(Context context, String title, int value,
            Map<Integer, Integer> values, Map<Integer, String> names,
            DialogInterface.OnClickListener listener) {
        showRadioButtonDialog(context, title, value, values, names, listener);
    }

    /**
     * 確認ダイアログを表示します。
     * @param context コンテキスト
     * @param message メッセージ
     * @param listener 「はい」押下時のリスナ
     */
    public void yesNoDialog(Context context, String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
            .setMessage(message)
            .setPositiveButton(R.string.yes, listener)
            .setNegativeButton(R.string.no, null)
            .show();
    }

    /**
     * 入力ダイアログを表示します。OK でコールバックが true を返した時だけ閉じます。
     */
    private void showInputDialog(Context context, String title, View view, final EditText editText,
            final GetInputData getInputData) {
        final AlertDialog dialog = new AlertDialog.Builder(context)
            .setTitle(title)
            .setView(view)
            .setPositiveButton(android.R.string.ok, null)
            .setNegativeButton(android.R.string.cancel, null)
            .create();
        dialog.show();
        // Set after show(): the builder's listener would always close the dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (getInputData.getInputDataErrorCheck(editText.getText().toString())) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * 単一選択ダイアログを表示します。選択肢は位置 0 から順に並べ、現在値と等しい値の位置を選択状態にします。
     */
    private <V> void showRadioButtonDialog(Context context, String title, V value,
            Map<Integer, V> values, Map<Integer, String> names,
            DialogInterface.OnClickListener listener) {
        String[] items = new String[names.size()];
        int checkedItem = -1;
        for (int i = 0; i < items.length; i++) {
            items[i] = names.get(i);
            if (Utils.isEqual(values.get(i), value)) {
                checkedItem = i;
            }
        }
        new AlertDialog.Builder(context)
            .setTitle(title)
            .setSingleChoiceItems(items, checkedItem, listener)
            .setNegativeButton(android.R.string.cancel, null)
            .show();
    }
}
