/*
 * Lets the user rename 24 line keys and rearrange them over three faces of eight keys each, shown
 * one face at a time in a ViewFlipper. onCreate wires the 24 LineKeyView widgets and numbers them
 * 1 to 24 in LK_IDS order, so a view's number is its location, (face-1)*8+position. onDatabaseBind
 * then tags each view with an InformationEntry read from the DAOs, placing each key by its stored
 * face and position rather than its number. Selecting, renaming, dragging and the reset task all
 * work through these tags. onPause writes the group settings and every display record back, then
 * clears the tags, so the views carry no entries until the data layer is bound again.
 */
package jp.co.renviza.kt.ui.app;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.view.DragEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.bean.LineKeyDisplayInformation;
import jp.co.renviza.kt.bean.LineKeyGroupInformation;
import jp.co.renviza.kt.bean.LineKeyInformation;
import jp.co.renviza.kt.core.KtStatus;
import jp.co.renviza.kt.database.DaoFactory;
import jp.co.renviza.kt.database.LineKeyDisplayInformationDao;
import jp.co.renviza.kt.database.LineKeyInformationDao;
import jp.co.renviza.kt.ui.LineKeyName;
import jp.co.renviza.kt.ui.widget.LineKeyView;
import jp.co.renviza.kt.ui.widget.ViewFlipperOnTouchListener;
import jp.co.renviza.kt.util.AndroidUtils;
import jp.co.renviza.kt.util.AnimationAdaptor;
import jp.co.renviza.kt.util.ByteLengthInputFilter;
import jp.co.renviza.kt.util.Range;
import jp.co.renviza.kt.util.TextWatchAdaptor;
import jp.co.renviza.kt.util.Utils;

/**
 * 回線キーの名称・表示場所設定画面を表すクラスです。
 *
 */
public class LineKeySettingActivity extends AbstractAndroidKtActivity {

    /** ViewFlipperのアニメーション時間の定数 */
    private static final long ANIMATION_DURATION_FLIP = 900L;

    /** 回線キーの位置を変えたときのアニメーション時間の定数 */
    private static final long ANIMATION_DURATION_TRANSLATE = 1000L;

    /** ViewFlipperのアニメーションが反応するスライド幅の閾値です。 */
    private static final int FLIP_THRESHOLD = 100;

    /** 回線キーの名前文字列のエンコーディング */
    private static final String LINE_KEY_NAME_CHARSET = "sjis";

    /** 位置の番号と名称リソースIDのマッピングです。 */
    private static final Map<Integer, Integer> POSITION_NAMES = Utils.newLinkedHashMap();

    /** ビューの一覧表（グループ, 回線キービュー） */
    private static final int LK_IDS[][] = {
        { R.id.line_key_setting_line_key_group1_GridLayout, R.id.line_key_setting_line_key01_LineKeyView },
        { R.id.line_key_setting_line_key_group1_GridLayout, R.id.line_key_setting_line_key02_LineKeyView },
        { R.id.line_key_setting_line_key_group1_GridLayout, R.id.line_key_setting_line_key03_LineKeyView },
        { R.id.line_key_setting_line_key_group1_GridLayout, R.id.line_key_setting_line_key04_LineKeyView },
        { R.id.line_key_setting_line_key_group1_GridLayout, R.id.line_key_setting_line_key05_LineKeyView },
        { R.id.line_key_setting_line_key_group1_GridLayout, R.id.line_key_setting_line_key06_LineKeyView },
        { R.id.line_key_setting_line_key_group1_GridLayout, R.id.line_key_setting_line_key07_LineKeyView },
        { R.id.line_key_setting_line_key_group1_GridLayout, R.id.line_key_setting_line_key08_LineKeyView },
        { R.id.line_key_setting_line_key_group2_GridLayout, R.id.line_key_setting_line_key01_LineKeyView },
        { R.id.line_key_setting_line_key_group2_GridLayout, R.id.line_key_setting_line_key02_LineKeyView },
        { R.id.line_key_setting_line_key_group2_GridLayout, R.id.line_key_setting_line_key03_LineKeyView },
        { R.id.line_key_setting_line_key_group2_GridLayout, R.id.line_key_setting_line_key04_LineKeyView },
        { R.id.line_key_setting_line_key_group2_GridLayout, R.id.line_key_setting_line_key05_LineKeyView },
        { R.id.line_key_setting_line_key_group2_GridLayout, R.id.line_key_setting_line_key06_LineKeyView },
        { R.id.line_key_setting_line_key_group2_GridLayout, R.id.line_key_setting_line_key07_LineKeyView },
        { R.id.line_key_setting_line_key_group2_GridLayout, R.id.line_key_setting_line_key08_LineKeyView },
        { R.id.line_key_setting_line_key_group3_GridLayout, R.id.line_key_setting_line_key01_LineKeyView },
        { R.id.line_key_setting_line_key_group3_GridLayout, R.id.line_key_setting_line_key02_LineKeyView },
        { R.id.line_key_setting_line_key_group3_GridLayout, R.id.line_key_setting_line_key03_LineKeyView },
        { R.id.line_key_setting_line_key_group3_GridLayout, R.id.line_key_setting_line_key04_LineKeyView },
        { R.id.line_key_setting_line_key_group3_GridLayout, R.id.line_key_setting_line_key05_LineKeyView },
        { R.id.line_key_setting_line_key_group3_GridLayout, R.id.line_key_setting_line_key06_LineKeyView },
        { R.id.line_key_setting_line_key_group3_GridLayout, R.id.line_key_setting_line_key07_LineKeyView },
        { R.id.line_key_setting_line_key_group3_GridLayout, R.id.line_key_setting_line_key08_LineKeyView },
    };

    static {
        // Positions 1 to 8 within a face map to their label resources; updateDetail looks a
        // position up here, so a stored position outside 1..8 finds no resource id.
        POSITION_NAMES.put(1, R.string.line_key_setting_position1);
        POSITION_NAMES.put(2, R.string.line_key_setting_position2);
        POSITION_NAMES.put(3, R.string.line_key_setting_position3);
        POSITION_NAMES.put(4, R.string.line_key_setting_position4);
        POSITION_NAMES.put(5, R.string.line_key_setting_position5);
        POSITION_NAMES.put(6, R.string.line_key_setting_position6);
        POSITION_NAMES.put(7, R.string.line_key_setting_position7);
        POSITION_NAMES.put(8, R.string.line_key_setting_position8);
    }

    /** 回線キー情報エントリです。 */
    static class InformationEntry {
        /**
         * The key's database record, which supplies its number, type, first parameter and fallback
         * name; this screen only reads it.
         */
        LineKeyInformation information = null;
        /**
         * The editable display record; its face, position and name are what this screen changes
         * and what onPause writes back.
         */
        LineKeyDisplayInformation display = null;

        InformationEntry(LineKeyInformation information, LineKeyDisplayInformation display) {
            this.information = information;
            this.display = display;
        }
    }

    /** 回線キー位置の初期化を行う非同期処理です。 */
    static class LineKeyLocationInitializeTask extends AsyncTask<Void, InformationEntry, Void> {

        /**
         * Activity whose lineKeyViews map and selected view the task reads; the progress and
         * post-execute callbacks run on the UI thread and touch its views.
         */
        private LineKeySettingActivity impl = null;
        /**
         * Non-cancelable dialog shown from onPreExecute until onPostExecute, so nothing else can
         * be done while keys are being moved.
         */
        private AlertDialog progressDialog = null;
        /**
         * Filled on the UI thread in onPreExecute, so doInBackground works only on these entries
         * and never reads view tags.
         */
        private List<InformationEntry> entries = Utils.newArrayList();

        LineKeyLocationInitializeTask(LineKeySettingActivity impl) {
            this.impl = impl;
        }

        @Override
        protected Void doInBackground(Void... params) {

            for (InformationEntry entry : entries) {
                // Each key's number is turned back into its default slot: the face is the number
                // divided by 8 rounded up, and the position is the remainder.
                Integer no = entry.information.getNumber();
                // For number 16 this gives (16+7)/8 = 2 and remainder 0; for number 17 it gives
                // face 3 and position 1.
                int face = (no + 8 - 1) / 8;
                int position = no % 8;
                // Multiples of 8 leave remainder 0 but belong in the last slot of their face, so
                // 16 becomes face 2 position 8.
                if (0 == position) {
                    position = 8;
                }
                // Only the display record changes here; moving the entry to another view happens
                // in onProgressUpdate on the UI thread.
                entry.display.setFace(face);
                entry.display.setPosition(position);
                // Hands each updated entry to onProgressUpdate so its new view can be retagged and
                // redrawn.
                publishProgress(entry);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // プログレスダイアログの非表示と画面更新
            progressDialog.dismiss();
            // Reselecting refreshes the detail panel, because the selected view may now carry a
            // different entry after the keys moved.
            if (Utils.isNotNull(impl.selectedView)) {
                impl.selectLineKey(impl.selectedView);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // プログレスダイアログの表示
            ProgressBar progressBar = new ProgressBar(impl);
            // The dialog holds only a spinner and cannot be cancelled, which blocks other input
            // while the positions are reset.
            progressDialog = new AlertDialog.Builder(impl, R.style.Theme_kt_dialog_panel).setTitle(
                    R.string.now_processing).setView(progressBar).setCancelable(false).show();
            // 登録対象リストの収集
            entries.clear();
            // Entries are copied from the current tags before the work starts, so retagging in
            // onProgressUpdate does not change which entries get processed.
            for (LineKeyView view : impl.lineKeyViews.values()) {
                entries.add((InformationEntry) view.getTag());
            }

        }

        @Override
        protected void onProgressUpdate(InformationEntry... values) {
            super.onProgressUpdate(values);

            for (InformationEntry entry : values) {
                // The target view uses the same (face-1)*8+position formula as onDatabaseBind;
                // face 2 position 8 gives view 16.
                int location = ((entry.display.getFace() - 1) * 8) + entry.display.getPosition();
                LineKeyView view = impl.lineKeyViews.get(location);
                // A view whose tag is overwritten here gets its own correct entry once that
                // entry's update arrives, because every entry is published once.
                view.setTag(entry);
                impl.updateLineKeyView(view);
            }

        }
    }

    /**
     * @param view 検索元となるビューです。
     * @return 引数・引数の親から【 {@link LineKeyView} 】を検索し、見つかれば返します。
     */
    static LineKeyView findLineKey(View view) {
        // Only the view itself and its immediate parent are checked; anything deeper yields null.
        LineKeyView lk = null;
        if (view instanceof LineKeyView) {
            lk = LineKeyView.class.cast(view);
        } else {
            ViewParent parent = view.getParent();
            if (parent instanceof LineKeyView) {
                lk = LineKeyView.class.cast(parent);
            }
        }
        return lk;
    }

    /**
     * @param context 文脈情報です。
     * @param in トランジションを開始するアニメーション
     * @param out トランジションを終了するアニメーション
     * @return 引数のアニメーションをもとに切替アニメーションを返します。
     */
    static Animation[] flipAnimations(Context context, int in, int out) {
        // Index 0 is the incoming animation and index 1 the outgoing one, and onCreate and both
        // show methods rely on that order.
        Animation[] animations = { AnimationUtils.loadAnimation(context, in),
            AnimationUtils.loadAnimation(context, out) };
        for (Animation animation : animations) {
            // Both halves get one duration so the incoming and outgoing faces finish together.
            animation.setDuration(ANIMATION_DURATION_FLIP);
        }
        return animations;
    }

    /**
     * @param info 回線キー情報
     * @param display 回線キー表示情報
     * @return 引数の回線キーの名前を返します。
     */
    private static String lineKeyName(LineKeyInformation info, LineKeyDisplayInformation display) {
        // Falls back from the display name to the record's name and then to the default name for
        // the key number, treating null and empty alike at each step.
        String name = display.getName();
        if (Utils.isNullOrEmpty(name)) {
            name = info.getName();
        }
        if (Utils.isNullOrEmpty(name)) {
            name = LineKeyDisplayInformation.getInitialLkName(info.getNumber());
        }
        return name;
    }

    /** 回線キーの種類と名称のマッピングです。 */
    private Map<Integer, LineKeyName> names = null;

    /** 表示場所の設定情報です。 */
    private LineKeyGroupInformation groupInfo = null;

    /** 回線キーを表示するフリッパーです。 */
    private ViewFlipper lineKeyViewFlipper = null;

    /** 回線キーの番号とビューのマッピングです。 */
    private Map<Integer, LineKeyView> lineKeyViews = Utils.newLinkedHashMap();

    /** カレントフェイスを表すテキストビューです。 */
    private TextView currentFaceTextView = null;

    /** 回線キー詳細の回線キー番号テキストビューです。 */
    private TextView detailTitleTextView = null;

    /** 回線キーの名称入力ビューです。 */
    private EditText nameEditText = null;

    /** 回線キーの種別表示ビューです。 */
    private TextView typeTextView = null;

    /** 回線キー詳細の面関連表示ビューです。 */
    private TextView faceTextView = null;

    /** 回線キー詳細の位置関連表示ビューです。 */
    private TextView positionTextView = null;

    /** 後方スライドのアニメーションです。 */
    private Animation previousAnimations[] = null;

    /** 前方スライドのアニメーションです。 */
    private Animation nextAnimations[] = null;

    /** 入ってくる面のアニメーション終了を捕捉するリスナーです。 */
    private Animation.AnimationListener inAnimationListener = new AnimationAdaptor() {
        @Override
        public void onAnimationEnd(Animation animation) {
            // アニメーションの解除と面表示テキストの更新
            lineKeyViewFlipper.setInAnimation(null);
            // Clearing the in animation is half of marking the flip as finished; the swipe
            // handler, long press and both show methods refuse to act while either animation is
            // still set.
            updateCurrentFaceDescription();
        }
    };

    /** 出ていく面のアニメーション終了を捕捉するリスナーです。 */
    private Animation.AnimationListener outAnimationListener = new AnimationAdaptor() {
        @Override
        public void onAnimationEnd(Animation animation) {
            // アニメーションの解除と面表示テキストの更新
            lineKeyViewFlipper.setOutAnimation(null);
            // Each listener clears only its own half, so a new flip becomes possible only after
            // both have run, whichever finishes first.
            updateCurrentFaceDescription();
        }
    };

    /** ドラッグ対象となる回線キーを表します。 */
    private LineKeyView dragLineKeyView = null;

    /** 選択対象となる回線キーを表します。 */
    private LineKeyView selectedView = null;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.line_key_setting_menu, menu);
        // The check mark mirrors the stored sort flag and is off whenever groupInfo has not been
        // loaded yet.
        menu.findItem(R.id.menu_sort_locations).setChecked(
                // 回線キーの表示順で並べ替えフラグ
                Utils.isNotNull(groupInfo) && groupInfo.isSort());

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //回線キーの表示順で並べ替えがクリックされているか否か
        if (R.id.menu_sort_locations == item.getItemId()) {
            // 回線キーの表示順で並べ替えフラグを反転
            item.setChecked(!item.isChecked());
            // The item is toggled first and then read back, so isChecked holds the new value.
            boolean isChecked = item.isChecked();
            // Without groupInfo the flag is not stored, and the menu rebuilt below derives the
            // check from groupInfo, so the check mark falls back to off.
            if (Utils.isNotNull(groupInfo)) {
                // 反転したフラグを設定情報にセット
                groupInfo.setSort(isChecked);
                // The drag hint is hidden in sort mode because beginDrag starts no drag then.
                findViewById(R.id.line_key_setting_description_TextView).setVisibility(
                        // 回線キーの表示順で並べ替えフラグの設定により表示非表示設定
                        groupInfo.isSort() ? View.INVISIBLE : View.VISIBLE);
            }
            // Rebuilding the menu calls onCreateOptionsMenu, which sets the check mark again from
            // groupInfo.
            invalidateOptionsMenu();
            //回線キーの位置初期化メニューがクリックされているか否か
        } else if (R.id.menu_init_locations == item.getItemId()) {
            // Moves every key back to the slot matching its number; a new task object is made each
            // time because an AsyncTask can run only once.
            new LineKeyLocationInitializeTask(this).execute();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStateChange(KtStatus status) {
        // 状態がOFFERINGになったか否か
        if (Utils.isEqual(status, KtStatus.OFFERING)) {
            // ベース画面へ遷移
            startActivity(service.getBaseActivity());
            // Finishing keeps this settings screen out of the back stack once the base screen is
            // shown; states other than OFFERING are ignored.
            finish();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Key sizes are derived from the flipper's measured size, which exists only after layout,
        // so the resize waits for a window focus change.
        resizeLineKeyViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.line_key_setting);

        // 種類と名称のマッピングを作成
        names = Utils.mapping(LineKeyName.values());

        // 回線キー表示用のViewFlipperを取得
        lineKeyViewFlipper = (ViewFlipper) AndroidUtils.viewOf(this,//NOPMD
                R.id.line_key_setting_line_keys_ViewFlipper);
        // 面移動のアニメーション(左から右、後方)設定
        previousAnimations = flipAnimations(this, R.anim.fade_in_from_left,
                R.anim.fade_out_to_right);
        // 面移動のアニメーション(右から左、前方)設定
        nextAnimations = flipAnimations(this, R.anim.fade_in_from_right, R.anim.fade_out_to_left);
        // アニメーションの終了イベントを捕捉するリスナーを登録
        previousAnimations[0].setAnimationListener(inAnimationListener);
        // Index 0 of each pair is the incoming half and gets the in listener; index 1 is the
        // outgoing half and gets the out listener, for both directions.
        nextAnimations[0].setAnimationListener(inAnimationListener);
        previousAnimations[1].setAnimationListener(outAnimationListener);
        nextAnimations[1].setAnimationListener(outAnimationListener);

        // Swipes beyond FLIP_THRESHOLD flip faces with the same animation pairs the arrow buttons
        // use; the viewable callback accepts every screen index.
        final ViewFlipperOnTouchListener flipperOnTouchListener = new ViewFlipperOnTouchListener(
                this.lineKeyViewFlipper, FLIP_THRESHOLD, this.previousAnimations,
                this.nextAnimations, new ViewFlipperOnTouchListener.IsScreenViewable() {
                    @Override
                    public boolean handle(int nowScreen) {
                        return true;
                    }
                }, 3);

        // アニメーション中はフリップを無効にするリスナー
        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean rv = false;
                // A swipe is passed on only while no flip animation is set, so a second flip
                // cannot start mid-flip; otherwise the touch is reported as not handled.
                if (!Utils.isNotNull(lineKeyViewFlipper.getInAnimation())
                        && !Utils.isNotNull(lineKeyViewFlipper.getOutAnimation())) {
                    rv = flipperOnTouchListener.onTouch(v, event);
                }
                return rv;
            }
        };

        // 回線キーIDを回線キー番号に翻訳しつつフェイスに設定
        //  グループIDと回線キーIDを取得
        int no = 1;
        // Each LK_IDS row names a face's GridLayout and a key id reused on every face, so the
        // group id is what tells the 24 views apart; row order gives face 1 numbers 1-8, face 2
        // numbers 9-16 and face 3 numbers 17-24.
        for (int idx[] : LK_IDS) {
            // 該当する回線キービューを取得
            LineKeyView lk = (LineKeyView) AndroidUtils.viewOf(this.lineKeyViewFlipper, idx);

            // ビューのイベントリスナーを登録
            lk.setOnTouchListener(onTouchListener);
            // クリックイベント処理
            lk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LineKeyView lk = findLineKey(v);
                    // A plain click only selects the key; moving it needs a long press.
                    selectLineKey(lk);
                }
            });
            // 長押しクリックイベント処理
            lk.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    LineKeyView lkView = findLineKey(v);
                    // Returns true in every case, so the long press is consumed and no click
                    // follows it.
                    return onLineKeyLongClick(lkView);
                }
            });

            // ドラッグイベント処理
            lk.setOnDragListener(new View.OnDragListener() {
                @Override
                public boolean onDrag(View v, DragEvent event) {
                    // Returning true, including for ACTION_DRAG_STARTED, keeps this key receiving
                    // the later events of the same drag, among them the drop.
                    boolean rv = true;
                    switch (event.getAction()) {
                    case DragEvent.ACTION_DRAG_STARTED: {
                        // ACTION_DRAG_STARTED reaches every listening key, so this runs once per
                        // key; hiding the dragged key again has no further effect.
                        LineKeySettingActivity.this.onLineKeyDragStarted(v, event);
                        break;
                    }
                    case DragEvent.ACTION_DROP:
                        // Whichever key receives the drop, the actual target is found again from
                        // screen coordinates.
                        rv = onLineKeyDragDrop(v, event);
                        break;
                    case DragEvent.ACTION_DRAG_ENDED:
                        // ACTION_DRAG_ENDED also reaches every listener; the first call clears the
                        // drag state and later calls find nothing to end.
                        rv = onLineKeyDragEnded(v, event);
                        break;
                    default:
                        break;
                    }
                    return rv;
                }
            });

            // 回線キー名の初期化
            TextView lineKeyText =
                    (TextView) AndroidUtils.viewOf(lk, R.id.line_key_text);
            // The label shows the default name for its number until onDatabaseBind supplies the
            // real entries.
            lineKeyText.setText(LineKeyDisplayInformation.getInitialLkName(Integer.valueOf(no)));

            // マッピング作成
            this.lineKeyViews.put(Integer.valueOf(no), lk);

            // 回線キー番号を更新
            ++no;
        }

        // カレントフェイスの表示
        currentFaceTextView = (TextView) AndroidUtils.viewOf(this,
                R.id.line_key_setting_current_face_TextView);
        // The flipper shows its first child at this point, so the face text starts on face 1.
        updateCurrentFaceDescription();

        // 回線キー詳細関連の初期化
        detailTitleTextView = (TextView) AndroidUtils.viewOf(this,
                R.id.line_key_setting_detail_title_TextView);
        typeTextView = (TextView) AndroidUtils.viewOf(this,
                R.id.line_key_setting_type_TextView);
        nameEditText = (EditText) AndroidUtils.viewOf(this,
                R.id.line_key_setting_name_EditText);
        // Typing is limited to 20 bytes in LINE_KEY_NAME_CHARSET, the same unit and bounds checked
        // in onLineKeyNameChanged.
        nameEditText.setFilters(new InputFilter[] {
                new ByteLengthInputFilter(LINE_KEY_NAME_CHARSET, 0, 20) });
        // Every text change, including the setText done by updateDetail, is passed to
        // onLineKeyNameChanged for the selected key.
        nameEditText.addTextChangedListener(new TextWatchAdaptor() {
            @Override
            public void afterTextChanged(Editable editable) {
                onLineKeyNameChanged(editable.toString());
            }
        });
        // Consuming every drag event keeps the EditText's own drag handling from acting on a key
        // dragged over it.
        nameEditText.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                // ドラッグイベントを受け付ける
                return Boolean.TRUE.booleanValue();
            }
        });
        faceTextView = (TextView) AndroidUtils.viewOf(this,
                R.id.line_key_setting_face_TextView);
        positionTextView = (TextView) AndroidUtils.viewOf(this,
                R.id.line_key_setting_position_TextView);

        // 右矢印ボタンの設定
        View rightArrowView = AndroidUtils.viewOf(this, R.id.line_key_setting_right_arrow_Button);
        rightArrowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click on the right arrow moves to the previous face.
                showPreviousLineKeys();
            }
        });
        rightArrowView.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                switch (event.getAction()) {
                    // While a dragged key hovers here, ACTION_DRAG_LOCATION repeats, but
                    // showNextLineKeys starts a flip only when none is running, so faces advance
                    // one at a time as each animation ends.
                    case DragEvent.ACTION_DRAG_LOCATION:
                        showNextLineKeys();
                        break;
                    case DragEvent.ACTION_DRAG_ENDED: {
                        // The arrows also receive ACTION_DRAG_ENDED, so a drag released over an
                        // arrow still ends and the dragged key is made visible again.
                        onLineKeyDragEnded(v, event);
                        break;
                    }
                    default:
                        break;
                }
                // ドラッグイベントは処理済みを返す
                return Boolean.TRUE;
            }
        });

        // 左矢印ボタンの設定
        View leftArrowView = AndroidUtils.viewOf(this, R.id.line_key_setting_left_arrow_Button);
        leftArrowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click on the left arrow moves to the next face.
                showNextLineKeys();
            }
        });
        leftArrowView.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                switch (event.getAction()) {
                    case DragEvent.ACTION_DRAG_LOCATION:
                        // Hovering a drag here flips to the previous face, at most one flip per
                        // finished animation.
                        showPreviousLineKeys();
                        break;
                    case DragEvent.ACTION_DRAG_ENDED: {
                        onLineKeyDragEnded(v, event);
                        break;
                    }
                    default:
                        break;
                }
                // ドラッグイベントは処理済みを返す
                return Boolean.TRUE;
            }
        });
    }

    @Override
    protected void onDatabaseBind() {
        super.onDatabaseBind();

        DaoFactory factory = this.getDb().getDaoFactory();

        // All key labels take the character color of display record 1.
        TextColorUpdator colorUpdator = TextColorUpdator.getUpdator(
                factory.getDisplayInformationDao().read(1).getCharacterColor());

        // Group record 1 holds the sort flag; the drag hint is shown only when sorting is off.
        groupInfo = factory.getLineKeyGroupInformationDao().read(1);
        findViewById(R.id.line_key_setting_description_TextView).setVisibility(
                groupInfo.isSort() ? View.INVISIBLE : View.VISIBLE);

        LineKeyInformationDao informationDao = factory.getLineKeyInformationDao();
        LineKeyDisplayInformationDao displayDao = factory.getLineKeyDisplayInformationDao();
        // Keys 1 to 24 are read in turn, and each is placed by its stored face and position, so
        // every view gets an entry only if those locations cover 1..24 once each. Key 10 stored at
        // face 1 position 3 gives 0*8+3 = 3 and lands in the third slot of face 1.
        for (int i = 0; i < 24; ++i) {
            Integer no = i + 1;

            LineKeyInformation information = informationDao.read(no);
            LineKeyDisplayInformation display = displayDao.read(no);
            int location = (display.getFace() - 1) * 8 + display.getPosition();
            LineKeyView view = lineKeyViews.get(location);

            view.setTag(new InformationEntry(information, display));

            // Applies the character color to this key's view.
            colorUpdator.updateLineKeyView(view);

            // Sets the background and label from the freshly attached entry.
            updateLineKeyView(view);
        }

        // Location 1, the first slot of face 1, is selected so the detail panel has content; this
        // call also sets selectedView.
        LineKeyView firstView = lineKeyViews.get(1);
        selectLineKey(firstView);

        // The menu is rebuilt now that groupInfo exists, so the sort check mark reflects the
        // stored flag.
        invalidateOptionsMenu();
    }

    @Override
    protected void onPause() {
        DaoFactory daoFactory = getDb().getDaoFactory();

        // Saving happens on every pause; only the group settings and display records are written,
        // since this screen never edits information records.
        daoFactory.getLineKeyGroupInformationDao().update(groupInfo);

        LineKeyDisplayInformationDao disp = daoFactory.getLineKeyDisplayInformationDao();
        for (LineKeyView view : lineKeyViews.values()) {
            InformationEntry entry = (InformationEntry) view.getTag();
            disp.update(entry.display);
            // Clearing the tags leaves updateDetail and updateLineKeyView with nothing to show
            // until onDatabaseBind tags the views again.
            view.setTag(null);
        }

        super.onPause();
    }

    /**
     * @param view ドラッグ開始対象とする回線キーです。
     *
     * 指定した回線キーのドラッグを開始します。
     */
    private void beginDrag(LineKeyView view) {
        // Any earlier drag is cleared first, so at most one key is marked as dragged.
        endDrag();

        // In sort mode, or before groupInfo is loaded, no drag starts and dragLineKeyView stays
        // null. The drag carries no clip data or local state, so drop handling relies on
        // dragLineKeyView alone.
        if (!Utils.isNull(groupInfo)
                && !groupInfo.isSort()) {
            // ドラッグ対象を設定
            this.dragLineKeyView = view;

            // UIのリフレッシュ
            this.dragLineKeyView.findViewById(R.id.line_key).
                invalidate();

            // ドラッグを開始
            this.dragLineKeyView.startDrag(null, new View.DragShadowBuilder(
                    this.dragLineKeyView), null, 0);
        }
    }

    /**
     * @return カレントフェイスの説明を文字列とするテキストを返します。
     */
    private String currentFaceDescription() {

        String faceDescription = "";

        // The face number comes from the current GridLayout's id; any other current view leaves
        // the text empty.
        switch (lineKeyViewFlipper.getCurrentView().getId()) {
        case R.id.line_key_setting_line_key_group1_GridLayout:
            faceDescription = getString(R.string.line_key_setting_current_face_format, 1);
            break;
        case R.id.line_key_setting_line_key_group2_GridLayout:
            faceDescription = getString(R.string.line_key_setting_current_face_format, 2);
            break;
        case R.id.line_key_setting_line_key_group3_GridLayout:
            faceDescription = getString(R.string.line_key_setting_current_face_format, 3);
            break;
        }
        return faceDescription;
    }

    /**
     * ドラッグを終了し、ドラッグに関連する状態をクリアします。
     */
    private void endDrag() {
        // Makes the dragged key visible again after onLineKeyDragStarted hid it, then forgets it
        // so isDragging turns false.
        if (isDragging()) {

            this.dragLineKeyView.setAlpha(255.0f);
            // ドラッグ対象をクリア
            this.dragLineKeyView = null;
        }
    }

    /**
     * 座標を元に回線キーを検索します。
     *
     * @param x 走査対象となるX座標です。
     * @param y 走査対象となるY座標です。
     * @return 引数の位置にある回線キーを表すビューです。
     */
    private LineKeyView findLineKey(final int x, final int y) {

        LineKeyView lk = null;

        // Only children of the face now on screen are searched, so a drop can target only a key on
        // the visible face.
        GridLayout current =
                (GridLayout) this.lineKeyViewFlipper.getCurrentView();
        // 面の回線キー群を取得
        for (int i = 0; i < current.getChildCount(); ++i) {
            // 回線キービューを取得
            if (LineKeyView.class.isInstance(current.getChildAt(i))) {

                // 座標を取得
                Rect rect = new Rect();
                // Each key's visible rectangle is compared with the drop point.
                current.getChildAt(i).getGlobalVisibleRect(rect);

                // 座標内に含むか否か
                if (rect.contains(x, y)) {
                    // 見つかった回線キーを返す
                    lk = LineKeyView.class.cast(current.getChildAt(i));
                    // The first key containing the point is used.
                    break;
                }
            }
        }

        return lk;
    }

    /**
     * @return 回線キーのドラッグ中か否かを返します。
     */
    private boolean isDragging() {
        boolean isDragging = Utils.isNotNull(this.dragLineKeyView);
        return isDragging;
    }

    /**
     * @param v 操作対象の回線キービュー
     * @param event ドロップイベント
     * @return ドラッグを処理したならば真を返します。
     *
     * ドロップ先の回線キーと入れ替え、同じ面ならアニメーション付きで移動します。
     */
    private boolean onLineKeyDragDrop(View v, DragEvent event) {
        // Stays true whether or not a target was found, so the drop always counts as accepted.
        boolean rv = true;
        if (isDragging()) {

            // スクリーン上の座標を取得
            int[] locationOnScreen = new int[2];
            // The event's x and y are relative to the receiving view, so this view's screen
            // location is added to them before the search by coordinates.
            v.getLocationOnScreen(locationOnScreen);

            // 座標を元にドロップ先を検索
            int x = (int) (locationOnScreen[0] + event.getX());
            int y = (int) (locationOnScreen[1] + event.getY());
            LineKeyView destLk = findLineKey(x, y);

            if (!Utils.isNull(destLk)) {

                // Swapping exchanges the entries, not the views: the dragged view now holds the
                // target's entry and the target view holds the dragged one.
                swapLineKeyView(this.dragLineKeyView, destLk);

                // ドラッグ元とドロップ先の面が異なる場合はアニメーションしない
                if (!Utils.isEqual(this.dragLineKeyView.getParent(), destLk.getParent())) {
                    endDrag();

                } else {
                    //// アニメーション - START /////////////////////////////////
                    // アニメーション対象ビューのキャプチャ
                    final LineKeyView capturedLk = this.dragLineKeyView;

                    // 元座標
                    int[] sourceLocation = new int[2];
                    this.dragLineKeyView.getLocationInWindow(sourceLocation);
                    // 目的座標
                    int[] destLocation = new int[2];
                    destLk.getLocationInWindow(destLocation);

                    // 移動距離の算出
                    int fromX = destLocation[0] - sourceLocation[0];
                    int fromY = destLocation[1] - sourceLocation[1];
                    // アニメーションの設定
                    TranslateAnimation anim =
                            new TranslateAnimation(fromX, 0.0f, fromY, 0.0f);
                    // A Z adjustment of 1 draws the moving view above its neighbours during the
                    // slide.
                    anim.setZAdjustment(1);
                    anim.setDuration(ANIMATION_DURATION_TRANSLATE);
                    anim.setInterpolator(new BounceInterpolator());

                    // アニメーションを破棄する際のリスナー設定
                    anim.setAnimationListener(new AnimationAdaptor() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Detaches the finished animation from the view once the slide ends.
                            capturedLk.setAnimation(null);
                        }
                    });
                    //// アニメーション - END ///////////////////////////////////

                    endDrag();

                    // 移動のアニメーションを開始
                    capturedLk.startAnimation(anim);
                }
            }
        }
        return rv;
    }


    /**
     * @param v 操作対象のビュー
     * @param event ドラッグ終了イベント
     * @return ドラッグを処理したならば真を返します。
     *
     * ビューを再描画し、ドラッグを終了します。
     */
    private boolean onLineKeyDragEnded(View v, DragEvent event) {
        boolean rv = true;

        // UIのリフレッシュ
        v.invalidate();

        // Clears the drag state no matter which view received the end event.
        endDrag();

        return rv;
    }

    /**
     * @param v 操作対象の回線キービュー
     * @param event ドラッグ開始イベント
     * @return ドラッグを処理したならば真を返します。
     *
     * ドラッグ対象を透明にします。
     */
    private boolean onLineKeyDragStarted(View v, DragEvent event) {
        boolean rv = true;
        if (isDragging()) {

            // The key stays in its slot but invisible while its shadow is dragged.
            this.dragLineKeyView.setAlpha(0.0f);
        }
        return rv;
    }

    /**
     * @param view 操作対象の回線キービュー
     * @return 操作したならば真を返します。
     *
     * 回線キー移動のために回線キーを押し続け、Viewをドラッグ可能にします。
     */
    private boolean onLineKeyLongClick(LineKeyView view) {
        boolean rv = false;
        // A long press during a flip starts nothing, but true is still returned so no click
        // follows.
        if (!Utils.isNotNull(lineKeyViewFlipper.getInAnimation())
                && !Utils.isNotNull(lineKeyViewFlipper.getOutAnimation())) {
            selectLineKey(view);
            beginDrag(view);
        }
        rv = true;
        return rv;
    }

    /**
     * @param changedName 回線キー名称変更テキスト
     *
     * 回線キーの名称が変更されたときに行う処理です。
     */
    private void onLineKeyNameChanged(final String changedName) {
        if (!Utils.isNull(selectedView)) {
            try {
                // The length is counted in bytes of LINE_KEY_NAME_CHARSET; text outside 0..20 is
                // flagged with an error and not stored.
                int length = changedName.getBytes(LINE_KEY_NAME_CHARSET).length;
                if (!Range.contains(0, 20, length)) {
                    nameEditText.setError(getString(R.string.line_key_setting_name_error));
                } else {
                    nameEditText.setError(null);
                    InformationEntry entry = (InformationEntry) selectedView.getTag();
                    // The stored name may be empty, in which case lineKeyName falls back to the
                    // record's name or the default name for the button label.
                    entry.display.setName(changedName);
                    String name = lineKeyName(entry.information, entry.display);
                    selectedView.setText(name);
                }
            } catch (UnsupportedEncodingException e) {
            }
        }
    }

    /**
     * 回線キーのサイズを更新します。
     */
    private void resizeLineKeyViews() {
        // Each face is laid out four keys wide and two keys high, so a key gets a quarter of the
        // flipper's width and half its height; an 800 by 400 flipper gives 200 by 200 keys.
        int w = lineKeyViewFlipper.getWidth() / 4;
        int h = (lineKeyViewFlipper.getHeight() / 2);

        // 各回線キービューのサイズを設定
        for (int idx[] : LK_IDS) {
            // 該当する回線キービューを取得
            LineKeyView lk = (LineKeyView) AndroidUtils.viewOf(lineKeyViewFlipper, idx);
            ViewGroup.LayoutParams layoutParams = lk.getLayoutParams();
            layoutParams.width = w;
            layoutParams.height = h;
            lk.setLayoutParams(layoutParams);
        }
    }

    /**
     * @param view 選択された回線キーを表すビューです。
     *
     * 入力された回線キービューを選択し、その詳細を画面に表示します。
     */
    private void selectLineKey(LineKeyView view) {

        // selectedView is set before updateDetail, so the text watcher fired by its setText writes
        // into this key's entry and not into the previously selected one.
        selectedView = view;
        selectedView.requestFocus();
        updateDetail(view);//NOPMD
    }

    /**
     * 前方のアニメーションを用いて回線キーの更新をします。
     */
    private void showNextLineKeys() {

        // A flip starts only after both listeners have cleared the previous animations; the
        // flipper wraps around past its last face.
        if (!Utils.isNotNull(lineKeyViewFlipper.getInAnimation())
                && !Utils.isNotNull(lineKeyViewFlipper.getOutAnimation())) {
            // 面移動のアニメーション(右から左、前方)設定
            lineKeyViewFlipper.setInAnimation(nextAnimations[0]);
            // 面移動のアニメーション(右から左、前方)設定
            lineKeyViewFlipper.setOutAnimation(nextAnimations[1]);

            // 次の面へスライド
            lineKeyViewFlipper.showNext();
        }
    }

    /**
     * 後方のアニメーションを用いて回線キーの更新をします。
     */
    private void showPreviousLineKeys() {

        // Same guard as showNextLineKeys, using the backward pair and wrapping past the first
        // face.
        if (!Utils.isNotNull(lineKeyViewFlipper.getInAnimation())
                && !Utils.isNotNull(lineKeyViewFlipper.getOutAnimation())) {
            // 面移動のアニメーション(左から右、後方)設定
            lineKeyViewFlipper.setInAnimation(previousAnimations[0]);
            // 面移動のアニメーション(左から右、後方)設定
            lineKeyViewFlipper.setOutAnimation(previousAnimations[1]);

            // 前の面へスライド
            lineKeyViewFlipper.showPrevious();
        }
    }

    /**
     * @param from ドラッグ開始時の回線キーです。
     * @param to ドラッグ終了時の回線キーです。
     *
     * ドラッグ開始・終了時の回線キーの位置を入れ替えます。
     */
    private void swapLineKeyView(LineKeyView from, LineKeyView to) {

        // The swap moves face and position values between the two entries. Dragging the key at
        // face 1 position 3 onto face 2 position 4 gives the dragged entry face 2 position 4 and
        // the other entry face 1 position 3.
        InformationEntry fromEntry = (InformationEntry) from.getTag();
        InformationEntry toEntry = (InformationEntry) to.getTag();

        // 移動元の面・位置をテンポラリへ退避
        int tmpFace = fromEntry.display.getFace();
        int tmpPosition = fromEntry.display.getPosition();

        // 面・位置を入れ替え
        fromEntry.display.setFace(toEntry.display.getFace());
        fromEntry.display.setPosition(toEntry.display.getPosition());

        // 面・位置を入れ替え
        toEntry.display.setFace(tmpFace);
        toEntry.display.setPosition(tmpPosition);

        // Tags are exchanged too, so each view's entry again matches the view's own location.
        from.setTag(toEntry);
        to.setTag(fromEntry);

        updateLineKeyView(from);
        updateLineKeyView(to);

        // The target view, which now holds the dragged entry, becomes the selected key.
        selectLineKey(to);
    }

    /**
     * カレントフェイスの説明テキストを更新します。
     */
    private void updateCurrentFaceDescription() {
        currentFaceTextView.setText(currentFaceDescription());
    }

    /**
     * 回線キーの詳細説明テキストを更新します。
     *
     * @param view 詳細表示の対象となる回線キービューです。
     */
    private void updateDetail(LineKeyView view) {
        InformationEntry entry = (InformationEntry) view.getTag();
        // An untagged view, as after onPause, leaves the detail panel unchanged.
        if (!Utils.isNull(entry)) {
            int no = entry.information.getNumber();
            // The title uses the default name for the key number, not the name the user set.
            String lkName = LineKeyDisplayInformation.getInitialLkName(no);
            String detail = getString(R.string.line_key_setting_key_detail_title_format, lkName);
            detailTitleTextView.setText(detail);

            // Types with no mapping fall back to UNSPECIFIED.
            LineKeyName typeName = Utils.replaceIfNull(names.get(entry.information.getType()),
                    LineKeyName.UNSPECIFIED);
            String type = getString(R.string.line_key_setting_type_format,
                    getString(typeName.toResourceId()), entry.information.getParameter1());
            typeTextView.setText(type);

            String name = entry.display.getName();
            // This setText fires the text watcher, which passes the text back through
            // onLineKeyNameChanged for the now-selected key.
            nameEditText.setText(name);

            String hint = entry.information.getName();
            // The hint shows what the button displays when no display name is set.
            if (Utils.isNullOrEmpty(hint)) {
                hint = LineKeyDisplayInformation.getInitialLkName(no);
            }
            nameEditText.setHint(hint);

            faceTextView.setText(String.valueOf(entry.display.getFace()));

            // The position must be 1..8 for a label to be found.
            Integer positionResouceId = POSITION_NAMES.get(entry.display.getPosition());
            String position = getString(positionResouceId);
            positionTextView.setText(position);
        }
    }


    /**
     * @param view 更新対象の回線キービューです。
     *
     * 回線キー情報から回線キーのボタンを更新します。
     */
    private void updateLineKeyView(LineKeyView view) {

        InformationEntry entry = (InformationEntry) view.getTag();
        // Untagged views are skipped, so this does nothing between onPause and the next
        // onDatabaseBind.
        if (!Utils.isNull(entry)) {

            LineKeyInformation info = entry.information;
            LineKeyDisplayInformation display = entry.display;

            // The background follows the key type in order: type 5 uses the park image, then
            // service kinds, then trunk kinds, and any other type gets the disabled image.
            Drawable backDrawable;

            // 回線キーの背景設定
            if (info.getType() == 5) {
                backDrawable = getResources().getDrawable(R.drawable.park);

            } else {
                if (AndroidKtActivityImpl.getVisibledSvkKind().contains(info.getType())) {
                    backDrawable = getResources().getDrawable(R.drawable.service);
                } else {
                    if (AndroidKtActivityImpl.getVisibledTrunkKind().contains(info.getType())) {
                        backDrawable = getResources().getDrawable(R.drawable.lk_free);
                    } else {
                        backDrawable = getResources().getDrawable(R.drawable.lk_disable);
                    }
                }
            }

            // Uses the same name fallback as the rename handler, so label and editor stay
            // consistent.
            String name = lineKeyName(info, display);
            view.setText(name);
            // The chosen image becomes the key's off-state drawable.
            view.setOffDrawable(backDrawable);
            view.invalidate();
        }
    }
}
