package jp.co.renviza.kt.ui.app;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.telephony.PhoneNumberUtils;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.SlidingDrawer;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.bean.DisplayInformation;
import jp.co.renviza.kt.bean.LineKeyDisplayInformation;
import jp.co.renviza.kt.bean.LineKeyGroupInformation;
import jp.co.renviza.kt.bean.LineKeyInformation;
import jp.co.renviza.kt.bean.WebAddressInformation;
import jp.co.renviza.kt.common.BasicKeyType;
import jp.co.renviza.kt.common.KeyType;
import jp.co.renviza.kt.core.KeyChangeListener;
import jp.co.renviza.kt.core.KtStatus;
import jp.co.renviza.kt.core.LcdChangeListener;
import jp.co.renviza.kt.core.OutgoingRegulationException;
import jp.co.renviza.kt.core.app.RegulatedAndroidKt;
import jp.co.renviza.kt.database.DaoFactory;
import jp.co.renviza.kt.net.UrlBuilder;
import jp.co.renviza.kt.ui.LedTimerTask;
import jp.co.renviza.kt.ui.LineKeyName;
import jp.co.renviza.kt.ui.widget.CautionPopupWindow;
import jp.co.renviza.kt.ui.widget.HoldButton;
import jp.co.renviza.kt.ui.widget.Lcd;
import jp.co.renviza.kt.ui.widget.LineKeyView;
import jp.co.renviza.kt.ui.widget.ViewFlipperOnTouchListener;
import jp.co.renviza.kt.ui.widget.WallpaperManager;
import jp.co.renviza.kt.util.AndroidUtils;
import jp.co.renviza.kt.util.RegexInputFilter;
import jp.co.renviza.kt.util.Utils;

/**
 * KT-mode base screen: the LCD, 3 faces of 8 line keys, a sliding dial pad and the call buttons.
 * Every key operation goes to the PBX through the service's regulated kt. Options-menu items are
 * handled by MenuHandler, except the function item during an LP ringback.
 */
public class AndroidKtActivityImpl extends AbstractAndroidKtActivity {

	private static final int FLIP_THRESHOLD = 100;
	private static final int FACE_SIZE = 3;
	private static final int KEYS_PER_FACE = 8;
	/**
	 * Key ids of one face (layout line_keys), in position order 1 to 8.
	 */
	private static final int[] LK_IDS = { R.id.line_key_001, R.id.line_key_002, R.id.line_key_003,
			R.id.line_key_004, R.id.line_key_005, R.id.line_key_006, R.id.line_key_007, R.id.line_key_008 };

	/**
	 * Line-key kinds that carry calls: IK, SK/SKG, EK/NK, EKG and the three DK kinds.
	 */
	private static final Set<Integer> VISIBLED_TRUNK_KIND;
	/**
	 * Every other named kind, except unspecified (0) and park (5), which is shown by itself.
	 */
	private static final Set<Integer> VISIBLED_SVK_KIND;
	static {
		Set<Integer> trunks = Utils.newHashSet();
		for (LineKeyName name : EnumSet.of(LineKeyName.IK, LineKeyName.SKSKG, LineKeyName.EKNG, LineKeyName.EKG,
				LineKeyName.DKWON, LineKeyName.DKWOON, LineKeyName.DKG)) {
			trunks.add(name.getKey());
		}
		Set<Integer> svks = Utils.newHashSet();
		for (LineKeyName name : EnumSet.complementOf(EnumSet.of(LineKeyName.UNSPECIFIED, LineKeyName.PHPHG))) {
			if (!trunks.contains(name.getKey())) {
				svks.add(name.getKey());
			}
		}
		VISIBLED_TRUNK_KIND = Collections.unmodifiableSet(trunks);
		VISIBLED_SVK_KIND = Collections.unmodifiableSet(svks);
	}

	private static final Map<Integer, MenuHandler> MENU_HANDLERS = Utils.mapping(MenuHandler.values());

	EditText dialEdit = null;

	/**
	 * True while a one-touch registration started by OneTouchIndividualSettingActivity is being
	 * recorded. MenuHandler.RECORDING ends it.
	 */
	boolean isRecording = false;

	int oneTouchRegistNumber = 0;

	KtStatus status = KtStatus.IDEL;

	private Lcd lcd = null;
	private HoldButton holdButton = null;
	private ToggleButton muteButton = null;
	private ToggleButton speakerButton = null;
	private View onHookButton = null;
	private View callHistoryButton = null;
	private SlidingDrawer dialPad = null;
	private CautionPopupWindow cautionPopupWindow = null;

	/**
	 * Views by location, (face - 1) * 8 + position, 1 to 24.
	 */
	private Map<Integer, LineKeyView> lineKeyViews = Utils.newLinkedHashMap();
	/**
	 * Views by key, rebuilt from the stored faces and positions at every database bind.
	 */
	private Map<KeyType, LineKeyView> lineKeys = Utils.newHashMap();

	private Timer timer = null;

	/**
	 * The intent that started or re-started the screen, read once the service is bound.
	 */
	private Intent pendingIntent = null;

	private boolean isConferenceOrally = false;

	private boolean isSecureLockCallHistory = false;

	/**
	 * Time of the last operation isOperable accepted; none yet at first.
	 */
	private long operatedTime = Long.MIN_VALUE;

	/**
	 * Only the connected states count: the hold button is always shown then, and the function
	 * menus are open.
	 */
	public static boolean isDisplayConnected(final KtStatus status) {
		return EnumSet.of(KtStatus.CONNECTED, KtStatus.CONFERENCE).contains(status);
	}

	/**
	 * During a ringback an LP main equipment (ME type 0) offers its own function menu.
	 */
	private boolean isLpRingback() {
		return Utils.isEqual(KtStatus.RINGBACK, status) && Utils.isNotNull(service) && service.getMeType() == 0;
	}

	public static Set<Integer> getVisibledSvkKind() {
		return VISIBLED_SVK_KIND;
	}

	public static Set<Integer> getVisibledTrunkKind() {
		return VISIBLED_TRUNK_KIND;
	}

	/**
	 * An operation is accepted once KT_OPERABLE_TIME milliseconds have passed since the last one
	 * accepted, and an accepted call counts as that operation.
	 */
	boolean isOperable() {
		long now = SystemClock.elapsedRealtime();
		if (now < operatedTime + Constants.KT_OPERABLE_TIME.toLong()) {
			return false;
		}
		operatedTime = now;
		return true;
	}

	/**
	 * After an orally conference begins the third party is called from the dial pad, and the
	 * conference can be cancelled until the kt is idle again.
	 */
	void startConferenceOrally() {
		isConferenceOrally = true;
		dialPad.open();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Digits come only from the on-screen dial pad.
		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.kt);

		lcd = AndroidUtils.viewOf(this, R.id.lcd);
		dialPad = AndroidUtils.viewOf(this, R.id.dial_pad_sliding);

		ViewFlipper flipper = AndroidUtils.viewOf(this, R.id.kt_center_view_flipper);
		Animation[] previousAnimations = AbstractLineKeyUiActivity.flipAnimations(this, R.anim.fade_in_from_left,
				R.anim.fade_out_to_right);
		Animation[] nextAnimations = AbstractLineKeyUiActivity.flipAnimations(this, R.anim.fade_in_from_right,
				R.anim.fade_out_to_left);
		ViewFlipperOnTouchListener flipperOnTouchListener = new ViewFlipperOnTouchListener(flipper, FLIP_THRESHOLD,
				previousAnimations, nextAnimations, null, FACE_SIZE);
		int location = 1;
		for (int face = 0; face < FACE_SIZE; face++) {
			// The face layouts carry the line_keys_group_at_* ids, which the touch listener keeps
			// for the whole swipe, so a swipe that starts between keys still flips.
			View group = flipper.getChildAt(face);
			group.setOnTouchListener(flipperOnTouchListener);
			for (int id : LK_IDS) {
				LineKeyView view = AndroidUtils.viewOf(group, id);
				view.setOnTouchListener(flipperOnTouchListener);
				lineKeyViews.put(location++, view);
			}
		}

		dialEdit = AndroidUtils.viewOf(this, R.id.dial_edit_text);
		dialEdit.setInputType(InputType.TYPE_NULL);
		dialEdit.setFilters(new InputFilter[] { new RegexInputFilter("[0-9\\*#]*") });
		for (final KeyEntry entry : KtCooperationDialingActivity.DIAL_ENTRIES) {
			AndroidUtils.viewOf(this, entry.firstId, entry.ids).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					onTenKeyClick(entry);
				}
			});
		}
		View deleteButton = findViewById(R.id.dial_delete_button);
		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				int position = dialEdit.getSelectionStart();
				if (position > 0) {
					dialEdit.getText().delete(position - 1, position);
				}
			}
		});
		deleteButton.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(final View v) {
				dialEdit.setText("");
				return true;
			}
		});

		holdButton = AndroidUtils.viewOf(this, R.id.hold_button);
		holdButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// While connected the hold key holds the call. Otherwise the button shows only for
				// an extension call held here, and the extension key takes it back.
				click(isDisplayConnected(status) ? BasicKeyType.HOLD_KEY : BasicKeyType.EXTENSION_KEY);
			}
		});
		muteButton = AndroidUtils.viewOf(this, R.id.mute_button);
		muteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				regulatedKt().setAudioMute(muteButton.isChecked());
			}
		});
		speakerButton = AndroidUtils.viewOf(this, R.id.imageButton1);
		speakerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				service.setSpeaker(speakerButton.isChecked());
			}
		});
		findViewById(R.id.enter_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				click(BasicKeyType.ENTER_KEY);
			}
		});
		findViewById(R.id.off_hook_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				onOffhook();
			}
		});
		onHookButton = findViewById(R.id.on_hook_button);
		onHookButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				regulatedKt().onhook();
			}
		});
		callHistoryButton = findViewById(R.id.call_history_button);
		callHistoryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				startActivity(new Intent().setClassName("jp.co.renviza.kt",
						"jp.co.renviza.kt.ui.app.CallHistoryActivity"));
			}
		});
		findViewById(R.id.server_address_book_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				onWebAddressBookClick();
			}
		});

		cautionPopupWindow = new CautionPopupWindow(this);
		cautionPopupWindow.setText(getString(R.string.caution_onhook_confirmation_message));

		onIntent(getIntent());
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		onIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A cancelled Timer cannot be reused, so each resume creates a new one.
		timer = new Timer();
		LedTimerTask task = new LedTimerTask();
		for (LineKeyView view : lineKeyViews.values()) {
			task.add(view);
		}
		task.add(holdButton);
		timer.schedule(task, 0, 125L);
	}

	@Override
	protected void onPause() {
		timer.cancel();
		timer = null;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		cautionPopupWindow.dismiss();
		super.onDestroy();
	}

	@Override
	protected void onKtBind() {
		super.onKtBind();
		if (Utils.isNotNull(pendingIntent)) {
			Intent intent = pendingIntent;
			pendingIntent = null;
			// In cooperation mode a dial intent belongs to the cooperation dialing screen.
			Intent dispatchIntent = service.getDispatcher().getDispatchIntent(this, intent);
			if (Utils.isNotNull(dispatchIntent)) {
				startActivity(dispatchIntent);
				finish();
			} else if (Utils.isEqual(intent.getAction(), "android.intent.action.CALL_PRIVILEGED")
					|| Utils.isEqual(intent.getAction(), Intent.ACTION_DIAL)) {
				// The number is put in the dial pad; off-hook places the call.
				String dial = Utils.emptyIfNull(PhoneNumberUtils.getNumberFromIntent(intent, this));
				dialEdit.setText(dial.replaceAll("[^0-9\\*#]", ""));
				dialEdit.setSelection(dialEdit.length());
				dialPad.open();
			}
		}
	}

	@Override
	protected void onDatabaseBind() {
		super.onDatabaseBind();
		DaoFactory factory = getDb().getDaoFactory();

		DisplayInformation displayInformation = factory.getDisplayInformationDao().read(1);
		TextColorUpdator updator = TextColorUpdator.getUpdator(displayInformation.getCharacterColor());
		ViewGroup root = AndroidUtils.viewOf(this, R.id.root_layout);
		updator.update(root);
		updator.updateLcd(lcd);
		updator.updateDialEditor(findViewById(R.id.dial_edit));
		if (displayInformation.isWallpaper()) {
			WallpaperManager wallpaperManager = WallpaperManager.getWallpaperManager();
			try {
				wallpaperManager.lock();
				AndroidUtils.showBackgroudImg(this, root, wallpaperManager.getWallpaper(getApplicationContext()));
			} finally {
				wallpaperManager.unlock();
			}
		} else {
			AndroidUtils.showBackgroudImg(this, root, null);
		}

		isSecureLockCallHistory = factory.getSecurityConfigurationDao().read(1).isSecureLockCallHistory();
		updateCallHistoryButton();

		List<LineKeyInformation> informations = Utils.newArrayList();
		List<LineKeyDisplayInformation> displays = Utils.newArrayList();
		for (int no = 1; no <= FACE_SIZE * KEYS_PER_FACE; no++) {
			informations.add(factory.getLineKeyInformationDao().read(no));
			displays.add(factory.getLineKeyDisplayInformationDao().read(no));
		}
		// With sorting on, the visible kinds take the first locations; the stored records are not
		// changed.
		LineKeyGroupInformation.sort(factory.getLineKeyGroupInformationDao().read(1), informations, displays);

		lineKeys.clear();
		for (int i = 0; i < informations.size(); i++) {
			LineKeyInformation information = informations.get(i);
			LineKeyDisplayInformation display = displays.get(i);
			LineKeyView view = lineKeyViews.get((display.getFace() - 1) * KEYS_PER_FACE + display.getPosition());

			updator.updateLineKeyView(view);

			final KeyType lkType = BasicKeyType.valueOf(information.getNumber());
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					click(lkType);
				}
			});
			lineKeys.put(lkType, view);

			// The display name comes first, then the information name, then the initial name.
			String dispName = display.getName();
			String infoName = information.getName();
			view.setText(!Utils.isNullOrEmpty(dispName) ? dispName : !Utils.isNullOrEmpty(infoName) ? infoName
					: LineKeyDisplayInformation.getInitialLkName(information.getNumber()));
			view.setOffDrawable(getResources().getDrawable(offDrawableOf(information.getType())));
			view.invalidate();
		}
	}

	/**
	 * Line keys go to their views and the extension key to the hold button.
	 */
	@Override
	protected KeyChangeListener getLamp(final KeyType keyType) {
		if (lineKeys.containsKey(keyType)) {
			return lineKeys.get(keyType);
		} else if (Utils.isEqual(BasicKeyType.EXTENSION_KEY, keyType)) {
			return holdButton;
		}
		return super.getLamp(keyType);
	}

	@Override
	protected LcdChangeListener getLcd() {
		return lcd;
	}

	@Override
	public void onStateChange(final KtStatus status) {
		this.status = status;
		holdButton.setStatus(status);
		if (Utils.isEqual(KtStatus.IDEL, status)) {
			// The service turns the speaker and the mute off at IDEL.
			isConferenceOrally = false;
			muteButton.setChecked(false);
			speakerButton.setChecked(false);
		}
		// The other party has hung up: the reminder stays above the on-hook button until the
		// state changes.
		if (Utils.isEqual(KtStatus.DISCONNECTED, status)) {
			cautionPopupWindow.showPopupAboveView(onHookButton);
		} else {
			cautionPopupWindow.dismiss();
		}
		invalidateOptionsMenu();
	}

	@Override
	public void onActivated() {
		super.onActivated();
		updateCallHistoryButton();
		invalidateOptionsMenu();
	}

	@Override
	public void onDeactivated() {
		super.onDeactivated();
		updateCallHistoryButton();
		invalidateOptionsMenu();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		boolean isIdle = EnumSet.of(KtStatus.IDEL, KtStatus.WAIT_FOR_INTERNAL_DIAL_INPUT,
				KtStatus.WAIT_FOR_EXTERNAL_DIAL_INPUT).contains(status);
		boolean isOnhook = Utils.isEqual(KtStatus.IDEL, status);
		menu.findItem(R.id.menu_meeting).setVisible(
				isActivate() && Utils.isEqual(KtStatus.CONNECTED, status) && !isConferenceOrally);
		menu.findItem(R.id.menu_meeting_cancel).setVisible(
				Utils.isEqual(KtStatus.CONFERENCE, status) || isConferenceOrally);
		menu.findItem(R.id.menu_one_touch).setVisible(isActivate() && isOnhook && !isRecording);
		menu.findItem(R.id.menu_prefix).setVisible(isOnhook);
		menu.findItem(R.id.menu_recording_end).setVisible(isRecording);
		menu.findItem(R.id.menu_feature).setVisible(isDisplayConnected(status) || isLpRingback());
		menu.findItem(R.id.menu_pict_clear).setVisible(isActivate() && isIdle);
		menu.findItem(R.id.menu_answerphone_monitor).setVisible(isActivate() && isOnhook);
		menu.findItem(R.id.menu_system_setting).setVisible(isActivate() && isIdle && !isRecording);
		menu.findItem(R.id.menu_terminal_setting).setVisible(isIdle && !isRecording);
		menu.findItem(R.id.menu_kt_mode_change).setVisible(isIdle && !isRecording);
		menu.findItem(R.id.menu_finish).setVisible(true);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		MenuHandler handler = MENU_HANDLERS.get(item.getItemId());
		if (item.getItemId() == R.id.menu_feature && isLpRingback()) {
			startActivity(ActivityStarters.lpRingbackFunction(this));
		} else if (Utils.isNotNull(handler)) {
			handler.handle(this);
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * On hook the digits are collected in the dial edit and sent by off-hook. Otherwise each digit
	 * goes to the kt at once.
	 */
	protected void onTenKeyClick(final KeyEntry entry) {
		if (Utils.isEqual(KtStatus.IDEL, status)) {
			int position = dialEdit.getSelectionStart();
			dialEdit.getText().insert(position, String.valueOf(entry.code));
			dialEdit.setSelection(position + 1);
		} else {
			click(entry.keyType);
		}
	}

	/**
	 * On hook with digits in the dial edit this calls that number; otherwise it only goes off hook
	 * (answering an incoming call, or taking a dial tone).
	 */
	protected void onOffhook() {
		String dial = dialEdit.getText().toString();
		RegulatedAndroidKt kt = regulatedKt();
		if (!Utils.isEqual(KtStatus.IDEL, status) || Utils.isNullOrEmpty(dial)) {
			kt.offhook();
		} else if (!isActivate()) {
			Toast.makeText(this, R.string.toast_message_fail_to_outgoing_due_to_inactivation, Toast.LENGTH_SHORT)
					.show();
		} else {
			// outgoing(String) takes the line with the off-hook key itself, then dials.
			kt.outgoing(dial);
			dialEdit.setText("");
		}
	}

	protected void onWebAddressBookClick() {
		WebAddressInformation webInfo = getDb().getDaoFactory().getWebAddressInformationDao().read(1);
		String s = isActivate() ? WebAddressInformation.getLanUrl(webInfo) : WebAddressInformation.get3gUrl(webInfo);
		String url = UrlBuilder.url(s).pair("id", webInfo.getUserId()).pair("pass", webInfo.getPassword()).toString();
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE));
	}

	private RegulatedAndroidKt regulatedKt() {
		return service.getRegulatedAndroidKt();
	}

	private void click(final KeyType keyType) {
		try {
			regulatedKt().click(keyType);
		} catch (OutgoingRegulationException e) {
			showRegulationNotifyDialog(e);
		}
	}

	private void showRegulationNotifyDialog(final OutgoingRegulationException e) {
		new AlertDialog.Builder(this).setTitle(getString(R.string.regulated_dialg_title))
				.setMessage(getString(R.string.regulated_dialg_message)).show();
	}

	/**
	 * Started with the extras of OneTouchIndividualSettingActivity, the screen records the key
	 * operations for that registry number; the kt has already begun recording.
	 */
	private void onIntent(final Intent intent) {
		if (intent.getIntExtra(OneTouchIndividualSettingActivity.INTENT_KEY_RQ_CODE,
				0) == OneTouchIndividualSettingActivity.INTENT_RQ_CODE_REGIST) {
			isRecording = true;
			oneTouchRegistNumber = intent.getIntExtra(OneTouchIndividualSettingActivity.INTENT_KEY_REGIST_NUMBER, 0);
			invalidateOptionsMenu();
		}
		pendingIntent = intent;
	}

	/**
	 * With the call history locked, the button is hidden while the kt is not active.
	 */
	private void updateCallHistoryButton() {
		callHistoryButton.setVisibility(isActivate() || !isSecureLockCallHistory ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * The same images as the line-key setting screen: park, service keys, trunk keys, and the
	 * rest disabled.
	 */
	private static int offDrawableOf(final int type) {
		if (type == LineKeyName.PHPHG.getKey()) {
			return R.drawable.park;
		} else if (VISIBLED_SVK_KIND.contains(type)) {
			return R.drawable.service;
		} else if (VISIBLED_TRUNK_KIND.contains(type)) {
			return R.drawable.lk_free;
		}
		return R.drawable.lk_disable;
	}

}
