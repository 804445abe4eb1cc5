/*
 * Base activity for screens that show 24 line keys spread over three swipeable pages, with OK and
 * Cancel buttons and a confirmation dialog, while subclasses supply the title and the per-key
 * appearance. onCreate finds each key view through the LK_IDS paths and numbers them as slots 1 to
 * 24. onDatabaseBind then reads each line key's records and places them in slots by face and
 * position, wiring a click handler that calls onLineKeyClick. onResume and onPause start and stop
 * a timer that drives the keys' LEDs. Both OK paths go through extecuteOk, which turns failures
 * into a log entry and a toast.
 */
package jp.co.renviza.kt.ui.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.util.Map;
import java.util.Timer;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.bean.LineKeyDisplayInformation;
import jp.co.renviza.kt.bean.LineKeyInformation;
import jp.co.renviza.kt.common.BasicKeyType;
import jp.co.renviza.kt.common.KeyType;
import jp.co.renviza.kt.core.KtStatus;
import jp.co.renviza.kt.database.DaoFactory;
import jp.co.renviza.kt.database.DatabaseException;
import jp.co.renviza.kt.database.LineKeyDisplayInformationDao;
import jp.co.renviza.kt.database.LineKeyInformationDao;
import jp.co.renviza.kt.ui.LedTimerTask;
import jp.co.renviza.kt.ui.widget.LineKeyView;
import jp.co.renviza.kt.ui.widget.ViewFlipperOnTouchListener;
import jp.co.renviza.kt.util.AndroidUtils;
import jp.co.renviza.kt.util.AnimationAdaptor;
import jp.co.renviza.kt.util.Utils;

/**
 * ラインキーに対する操作を伴うUIを表す抽象Activity。
 */
public abstract class AbstractLineKeyUiActivity extends AbstractAndroidKtActivity {

	/**
	 * Swipe threshold handed to ViewFlipperOnTouchListener when the flipper gesture handling is
	 * built in onCreate.
	 */
	private static final int FLIP_THRESHOLD = 100;
	/**
	 * Applied by flipAnimations to every in and out animation, so each page flip lasts 900 ms.
	 */
	private static final long ANIMATION_DURATION_FLIP = 900L;
	/**
	 * Each row is a view lookup path: group layout, row layout inside it, then key inside the row.
	 * A row's index plus one becomes its slot number, so the slot is group*8 + row*4 + key + 1.
	 * For example, {group 001, row 000, key 002} is index 10, which is slot 11.
	 */
	private static final int[][] LK_IDS = {
			{ R.id.line_keys_group_at_000, R.id.line_keys_at_000, R.id.line_key_at_000 },
			{ R.id.line_keys_group_at_000, R.id.line_keys_at_000, R.id.line_key_at_001 },
			{ R.id.line_keys_group_at_000, R.id.line_keys_at_000, R.id.line_key_at_002 },
			{ R.id.line_keys_group_at_000, R.id.line_keys_at_000, R.id.line_key_at_003 },
			{ R.id.line_keys_group_at_000, R.id.line_keys_at_001, R.id.line_key_at_000 },
			{ R.id.line_keys_group_at_000, R.id.line_keys_at_001, R.id.line_key_at_001 },
			{ R.id.line_keys_group_at_000, R.id.line_keys_at_001, R.id.line_key_at_002 },
			{ R.id.line_keys_group_at_000, R.id.line_keys_at_001, R.id.line_key_at_003 },
			{ R.id.line_keys_group_at_001, R.id.line_keys_at_000, R.id.line_key_at_000 },
			{ R.id.line_keys_group_at_001, R.id.line_keys_at_000, R.id.line_key_at_001 },
			{ R.id.line_keys_group_at_001, R.id.line_keys_at_000, R.id.line_key_at_002 },
			{ R.id.line_keys_group_at_001, R.id.line_keys_at_000, R.id.line_key_at_003 },
			{ R.id.line_keys_group_at_001, R.id.line_keys_at_001, R.id.line_key_at_000 },
			{ R.id.line_keys_group_at_001, R.id.line_keys_at_001, R.id.line_key_at_001 },
			{ R.id.line_keys_group_at_001, R.id.line_keys_at_001, R.id.line_key_at_002 },
			{ R.id.line_keys_group_at_001, R.id.line_keys_at_001, R.id.line_key_at_003 },
			{ R.id.line_keys_group_at_002, R.id.line_keys_at_000, R.id.line_key_at_000 },
			{ R.id.line_keys_group_at_002, R.id.line_keys_at_000, R.id.line_key_at_001 },
			{ R.id.line_keys_group_at_002, R.id.line_keys_at_000, R.id.line_key_at_002 },
			{ R.id.line_keys_group_at_002, R.id.line_keys_at_000, R.id.line_key_at_003 },
			{ R.id.line_keys_group_at_002, R.id.line_keys_at_001, R.id.line_key_at_000 },
			{ R.id.line_keys_group_at_002, R.id.line_keys_at_001, R.id.line_key_at_001 },
			{ R.id.line_keys_group_at_002, R.id.line_keys_at_001, R.id.line_key_at_002 },
			{ R.id.line_keys_group_at_002, R.id.line_keys_at_001, R.id.line_key_at_003 } };
	/**
	 * Created fresh in every onResume and cancelled and cleared in onPause.
	 */
	private Timer timer = null;

	private TextView titleTextView = null;
	private Button okButton = null;
	private Button cancelButton = null;

	/**
	 * Filled in LK_IDS order, so the linked map hands views to the LED task in slot order 1 to 24.
	 * lineKeys holds the same views keyed by the BasicKeyType of the same number.
	 */
	private Map<Integer, LineKeyView> lineKeyViews = Utils.newLinkedHashMap();
	private Map<KeyType, LineKeyView> lineKeys = Utils.newLinkedHashMap();

	private ViewFlipper lineKeyViewFlipper = null;

	/**
	 * Index 0 is the in animation and index 1 is the out animation; the listener wiring in
	 * onCreate depends on this order.
	 */
	private Animation[] previousAnimations = null;
	private Animation[] nextAnimations = null;

	/**
	 * Returns {in, out} loaded from the given resources, both forced to ANIMATION_DURATION_FLIP
	 * whatever duration the resources declare.
	 */
	static Animation[] flipAnimations(Context context, int inAnimationId, int outAnimationId) {
		Animation[] idls = new Animation[] { AnimationUtils.loadAnimation(context, inAnimationId),
				AnimationUtils.loadAnimation(context, outAnimationId) };
		for (Animation idl : idls) {
			idl.setDuration(ANIMATION_DURATION_FLIP);
		}
		return idls;
	}

	@Override
	public void onStateChange(KtStatus status) {
		// When the status becomes OFFERING, this screen closes itself.
		if (Utils.isEqual(status, KtStatus.OFFERING)) {
			Intent starter = new Intent();
			starter.setClassName(getPackageName(), AndroidKtActivityImpl.class.getName());
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A cancelled java.util.Timer cannot be rescheduled, which is why a new one is made here.
		// The task collects every key view built in onCreate and runs immediately, then every 125
		// ms.
		this.timer = new Timer();
		LedTimerTask task = new LedTimerTask();
		for (LineKeyView view : this.lineKeyViews.values()) {
			task.add(view);
		}
		this.timer.schedule(task, 0, 125L);
	}

	@Override
	protected void onPause() {
		// Assumes onResume ran first; clearing the field drops the dead timer.
		this.timer.cancel();
		this.timer = null;
		super.onPause();
	}

	/**
	 * Default just closes the screen. Subclass overrides may throw these exceptions, and
	 * extecuteOk reports them instead of letting them propagate.
	 */
	protected void onOk() throws IllegalArgumentException, DatabaseException {
		finish();
	}

	/**
	 * Default does nothing; subclasses react to a tap on the key with this type.
	 */
	protected void onLineKeyClick(KeyType lkType) {
	}

	protected void onCancel() {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must contain every id used below, including all LK_IDS paths.
		setContentView(R.layout.system_menu_sm_incoming_call_refusal);

		this.titleTextView = TextView.class.cast(findViewById(R.id.system_menu_title_textview));
		this.titleTextView.setText(title());

		this.okButton = Button.class.cast(findViewById(R.id.system_menu_navigation_ok_button));
		this.okButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				extecuteOk();
			}
		});
		this.cancelButton = Button.class.cast(findViewById(R.id.system_menu_navigation_cancel_button));
		this.cancelButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onCancel();
			}
		});

		// "Previous" slides in from the left and out to the right, and "next" does the opposite.
		this.lineKeyViewFlipper = AndroidUtils.viewOf(this, R.id.line_keys_ViewFlipper);

		previousAnimations = flipAnimations(this, R.anim.fade_in_from_left, R.anim.fade_out_to_right);
		nextAnimations = flipAnimations(this, R.anim.fade_in_from_right, R.anim.fade_out_to_left);

		// アニメーション終了時の処理
		Animation.AnimationListener inAnim = new AnimationAdaptor() {
			// Clearing the flipper's animation when it ends marks "no flip running", which the
			// touch gate below checks.
			@Override
			public void onAnimationEnd(Animation animation) {
				lineKeyViewFlipper.setInAnimation(null);
			}
		};
		Animation.AnimationListener outAnim = new AnimationAdaptor() {
			@Override
			public void onAnimationEnd(Animation animation) {
				lineKeyViewFlipper.setOutAnimation(null);
			}
		};

		previousAnimations[0].setAnimationListener(inAnim);
		nextAnimations[0].setAnimationListener(inAnim);
		previousAnimations[1].setAnimationListener(outAnim);
		nextAnimations[1].setAnimationListener(outAnim);

		// The IsScreenViewable callback returns true for every screen index, so no page is skipped
		// when swiping.
		final ViewFlipperOnTouchListener flipperOnTouchListener = new ViewFlipperOnTouchListener(lineKeyViewFlipper,
				FLIP_THRESHOLD,
				previousAnimations,
				nextAnimations,
				new ViewFlipperOnTouchListener.IsScreenViewable() {

					@Override
					public boolean handle(int nowScreen) {
						return true;
					}
				},
				3);

		final View.OnTouchListener onTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touches are forwarded only when neither an in nor an out animation is set, so a
				// swipe during a running flip is ignored and returns false.
				if (!Utils.isNotNull(lineKeyViewFlipper.getInAnimation())
						&& !Utils.isNotNull(lineKeyViewFlipper.getOutAnimation())) {
					return flipperOnTouchListener.onTouch(v, event);
				}
				return false;
			}
		};

		// Numbers slots from 1. Each key gets its default label for that number and is registered
		// in both maps under the same number.
		int no = 1;
		for (int[] id : LK_IDS) {
			LineKeyView lk = AndroidUtils.viewOf(lineKeyViewFlipper, id);
			lk.setOnTouchListener(onTouchListener);
			TextView lineKeyText = AndroidUtils.viewOf(lk, R.id.line_key_text);
			lineKeyText.setText(LineKeyDisplayInformation.getInitialLkName(no));
			this.lineKeyViews.put(no, lk);
			this.lineKeys.put(BasicKeyType.valueOf(no), lk);
			no++;
		}

		// The three page group layouts also get the swipe listener, so a swipe that starts on a
		// group, not only on a key, can flip pages.
		LinearLayout[] centerLayout = {
				(LinearLayout) AndroidUtils.viewOf(this, R.id.line_keys_group_at_000),
				(LinearLayout) AndroidUtils.viewOf(this, R.id.line_keys_group_at_001),
				(LinearLayout) AndroidUtils.viewOf(this, R.id.line_keys_group_at_002)
		};
		for (int i = 0; i < 3; i++) {
			centerLayout[i].setOnTouchListener(onTouchListener);
		}
	}

	@Override
	protected void onDatabaseBind() {
		super.onDatabaseBind();

		// Text colour for every key comes from display information record 1.
		DaoFactory factory = getDb().getDaoFactory();
		TextColorUpdator colorUpdator = TextColorUpdator.getUpdator(factory.getDisplayInformationDao().read(1)
				.getCharacterColor());

		LineKeyInformationDao informationDao = factory.getLineKeyInformationDao();
		LineKeyDisplayInformationDao displayDao = factory.getLineKeyDisplayInformationDao();

		// Walks line key records 1 to 24. The view is chosen by the display record's face and
		// position, not by the record number. For example, face 2 and position 3 give (2-1)*8+3 =
		// 11. A location outside 1 to 24 gives a null view, and the next call throws.
		for (int i = 0; i < 24; i++) {

			Integer no = i + 1;
			LineKeyInformation information = informationDao.read(no);
			LineKeyDisplayInformation display = displayDao.read(no);

			int location = (display.getFace() - 1) * 8 + display.getPosition();
			LineKeyView view = this.lineKeyViews.get(location);

			colorUpdator.updateLineKeyView(view);

			// The click reports the key type of the information record's number, which can differ
			// from the slot where it is drawn.
			final KeyType lkType = BasicKeyType.valueOf(information.getNumber());
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Failures from the subclass handler are logged and shown as a short toast, so
					// a bad record or dial code does not escape the click.
					try {
						onLineKeyClick(lkType);
					} catch (IllegalArgumentException e) {
						Log.e("kt.ui.app", "サポートされていないダイヤルコードの入力が行われました。");
						Toast.makeText(AbstractLineKeyUiActivity.this, "サポートされていないダイヤルコードの入力が行われました。", Toast.LENGTH_SHORT).show();
					} catch (DatabaseException e) {
						Log.e("kt.ui.app", "データベースアクセス中にエラーが発生しました。対象のレコードが存在しない可能性があります。");
						Toast.makeText(AbstractLineKeyUiActivity.this,
								"データベースアクセス中にエラーが発生しました。対象のレコードが存在しない可能性があります。", Toast.LENGTH_SHORT).show();
					} catch (NullPointerException e) {
						Log.e("kt.ui.app", "データベースアクセス中にエラーが発生しました。対象のレコードが存在しない可能性があります。");
						Toast.makeText(AbstractLineKeyUiActivity.this,
								"データベースアクセス中にエラーが発生しました。対象のレコードが存在しない可能性があります。", Toast.LENGTH_SHORT).show();
					}
				}
			});

			// Label precedence: the display name, else the information name, else the default name
			// for the key number, with empty strings treated like null.
			String dispName = display.getName();
			String infoName = information.getName();

			view.setText(!Utils.isNullOrEmpty(dispName) ? dispName : !Utils.isNullOrEmpty(infoName) ? infoName
					: LineKeyDisplayInformation.getInitialLkName(information.getNumber()));

			// Subclass styling runs after the colour and label defaults so it can override them;
			// invalidate forces a redraw.
			updateLineKeyView(view, information, display);
			view.invalidate();
		}
	}

	protected abstract String title();

	protected abstract void updateLineKeyView(LineKeyView view, LineKeyInformation information,
			LineKeyDisplayInformation display);

	/**
	 * OK runs extecuteOk and then dismisses. Cancel calls dialog.cancel(), which fires the cancel
	 * listener and so onCancel; a back press does the same.
	 */
	protected void showConfirmationDialog(String message) {
		// 確認ダイアログを表示
		new AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton(R.string.system_menu_navigation_ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						extecuteOk();
						dialog.dismiss();
					}
				})
				.setNegativeButton(R.string.system_menu_navigation_cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						AbstractLineKeyUiActivity.this.onCancel();
					}
				})
				.show();
	}

	/**
	 * Shared OK path for the OK button and the dialog. Each failure type thrown by onOk becomes a
	 * log entry and a short toast, and the screen stays open.
	 */
	private void extecuteOk() {
		try {
			onOk();
		} catch (IllegalArgumentException e) {
			Log.e("kt.ui.app", "サポートされていないダイヤルコードの入力が行われました。");
			Toast.makeText(this, "サポートされていないダイヤルコードの入力が行われました。", Toast.LENGTH_SHORT).show();
		} catch (DatabaseException e) {
			Log.e("kt.ui.app", "データベースアクセス中にエラーが発生しました。対象のレコードが存在しない可能性があります。");
			Toast.makeText(this, "データベースアクセス中にエラーが発生しました。対象のレコードが存在しない可能性があります。", Toast.LENGTH_SHORT).show();
		} catch (NullPointerException e) {
			Log.e("kt.ui.app", "データベースアクセス中にエラーが発生しました。対象のレコードが存在しない可能性があります。");
			Toast.makeText(this, "データベースアクセス中にエラーが発生しました。対象のレコードが存在しない可能性があります。", Toast.LENGTH_SHORT).show();
		}
	}
}
