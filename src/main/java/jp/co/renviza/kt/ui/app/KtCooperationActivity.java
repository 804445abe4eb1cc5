/*
 * Runs the cooperation-mode workspace: quick buttons spread over three pages, a bottom bar with
 * shortcuts and drag targets, and dialogs that follow the link state. When the service is bound,
 * onKtBind creates the processor and the quick-button maker and reads several settings rows. It
 * then builds one CellLayout for each stored QuickButton through MAKE_DISPATCHER and records each
 * view in the views map. Service callbacks (onStateChange, onActivated, onDeactivated,
 * onCallOccured) refresh the buttons, title, options menu and dialogs. Taps and drags on buttons
 * go to the processor, which dials, moves, registers or deletes them. processor, quickButtonMaker
 * and configuration stay null until onKtBind runs, so every handler that uses them depends on that
 * call having happened first.
 */
package jp.co.renviza.kt.ui.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.InputType;
import android.view.DragEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import java.text.AttributedString;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.bean.CallHistory;
import jp.co.renviza.kt.bean.CooperatedKtAccount;
import jp.co.renviza.kt.bean.CooperationConfiguration;
import jp.co.renviza.kt.bean.DisplayInformation;
import jp.co.renviza.kt.bean.NotificationSettingInformation;
import jp.co.renviza.kt.bean.QuickButton;
import jp.co.renviza.kt.bean.WebAddressInformation;
import jp.co.renviza.kt.common.EachModelConfig;
import jp.co.renviza.kt.common.QuickButtonType;
import jp.co.renviza.kt.core.KtStatus;
import jp.co.renviza.kt.core.LcdChangeListener;
import jp.co.renviza.kt.core.OutgoingRegulationException;
import jp.co.renviza.kt.core.app.AndroidKtService;
import jp.co.renviza.kt.core.nx.LinkageDeactivationException;
import jp.co.renviza.kt.database.CooperatedKtAccountDao;
import jp.co.renviza.kt.database.DaoFactory;
import jp.co.renviza.kt.database.DbConnection;
import jp.co.renviza.kt.media.nx.NxAudioException;
import jp.co.renviza.kt.net.UrlBuilder;
import jp.co.renviza.kt.ui.view.CellLayout;
import jp.co.renviza.kt.ui.view.DndLayout;
import jp.co.renviza.kt.ui.widget.AuthDialog;
import jp.co.renviza.kt.ui.widget.DbPopupDialog;
import jp.co.renviza.kt.ui.widget.Lcd;
import jp.co.renviza.kt.ui.widget.PrefixAddedDialog;
import jp.co.renviza.kt.ui.widget.WallpaperManager;
import jp.co.renviza.kt.ui.widget.WifiAlermDialog;
import jp.co.renviza.kt.util.AndroidUtils;
import jp.co.renviza.kt.util.Mapper;
import jp.co.renviza.kt.util.ProgressableAsyncTask;
import jp.co.renviza.kt.util.Utils;
import jp.co.renviza.kt.util.logging.LoggerManager;

public class KtCooperationActivity extends AbstractKtWorkspaceActivity {

    /**
     * Cooperation settings row 1, read in onKtBind; both onDial overloads check isPrefixSelectable
     * on it to decide whether to ask for a dial prefix before dialing.
     */
    private CooperationConfiguration configuration = null;

    /**
     * Non-cancelable dialog that covers the workspace while the link is not active. It holds the
     * Lcd view that getLcd's listener draws into, and it passes its options menu through to this
     * activity.
     */
    private ActivatingAlertDialog activatingDialog;

    /**
     * Tells the user the cooperated terminal was deactivated. The reference is kept so that
     * showing it again, or a later onActivated, can dismiss the previous instance first.
     */
    private Dialog cooperatedKtDeactivatedDialog = null;

    /**
     * Spinner built in onCreate and shown only while status is OFFERING; hide keeps the instance
     * for reuse, and onDestroy dismisses it.
     */
    private ProgressDialog offeringDialog = null;

    /**
     * Created in onCreate. onKtBind sets its warning threshold from the notification settings, and
     * each allowed quick-button tap calls showToastWeakSignalIf on it.
     */
    private WifiAlermDialog wifiAlermDialog = null;

    /**
     * Passes broadcasts for the Wi-Fi dialog's action on to that dialog; registered in onCreate
     * and unregistered in onDestroy.
     */
    private BroadcastReceiver broadcastReceiver = null;

    /**
     * Handles quick-button storage and layout, history lookup and dialing; a new instance is made
     * on each onKtBind.
     */
    private KtCooperationProcessor processor = null;

    /**
     * Builds and refreshes the CellLayout of each quick button; its click listener routes taps to
     * onQuickButtonClick.
     */
    private QuickButtonMaker quickButtonMaker = null;

    /**
     * Last status passed to onStateChange; onCreateOptionsMenu uses it to decide which items to
     * show.
     */
    private KtStatus status = KtStatus.IDEL;

    /**
     * Maps each placed quick button to its view. updateQuickButton refreshes only buttons found
     * here, and both delete paths remove the entry along with the view.
     */
    private Map<QuickButton, CellLayout> views = Utils.newHashMap();

    /**
     * Loaded in onKtBind from the security settings. When true, the history shortcut stays hidden
     * while the link is deactivated.
     */
    private boolean isSecureLockCallHistory = false;

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.kt_cooperation_menu, menu);
        // These three statuses count as idle. In any other status, OFFERING for example, only the
        // finish item stays visible.
        boolean isIdle = EnumSet.of(KtStatus.IDEL, KtStatus.WAIT_FOR_INTERNAL_DIAL_INPUT,
                KtStatus.WAIT_FOR_EXTERNAL_DIAL_INPUT).contains(status);
        menu.findItem(R.id.menu_kt_cooperation_mode_change).setVisible(isIdle);
        // System setting also needs an active link; the other idle-only items show whether or not
        // the link is active.
        menu.findItem(R.id.menu_kt_cooperation_system_setting).setVisible(isActivate() && isIdle);
        menu.findItem(R.id.menu_kt_cooperation_target_change).setVisible(isIdle);
        menu.findItem(R.id.menu_kt_cooperation_terminal_setting).setVisible(isIdle);
        menu.findItem(R.id.menu_kt_cooperation_app_finish).setVisible(true);
        return true;
    }

    @Override
    public void onMoveEnd(final DndLayout.MoveState state) {
        // After any drag all three drop targets are made visible again, whichever of them
        // onMoveStart hid.
        getBottomView().findViewById(R.id.kt_cooparation_favorite).setVisibility(View.VISIBLE);
        getBottomView().findViewById(R.id.kt_cooparation_setting).setVisibility(View.VISIBLE);
        getBottomView().findViewById(R.id.kt_cooparation_delete).setVisibility(View.VISIBLE);
        // The switcher holds the normal and reverse faces of the bar, so one showNext toggles
        // between them; the id check keeps the bar from flipping back to the reverse face.
        ViewSwitcher switcher = (ViewSwitcher) getBottomView();
        if (switcher.getCurrentView().getId() != R.id.kt_cooparation_normal) {
            switcher.showNext();
        }
        // A button removed by a drop on the delete target is not moved. Otherwise the new page and
        // the cell position and spans from the layout params are saved through the processor.
        if (!state.isRemoved) {
            QuickButton quickButton = (QuickButton) state.view.getTag();
            // Dragged views without a QuickButton tag change nothing in storage.
            if (quickButton != null) {
                DndLayout.LayoutParams params = (DndLayout.LayoutParams) state.view.getLayoutParams();
                processor.move(quickButton, currentPageIndex(), params.columnIndex, params.columnSpan, params.rowIndex,
                        params.rowSpan);
            }
        }
    }

    @Override
    public void onMoveStart(final DndLayout.MoveState state) {
        QuickButton quickButton = (QuickButton) state.view.getTag();
        // System-setting and favorite buttons can be renamed but not turned into favorites, so the
        // favorite target is hidden and the setting target shown. History buttons get the
        // opposite.
        if (EnumSet.of(QuickButtonType.SYSTEM_SETTING, QuickButtonType.FAVORITE).contains(quickButton.getType())) {
            getBottomView().findViewById(R.id.kt_cooparation_favorite).setVisibility(View.INVISIBLE);
            getBottomView().findViewById(R.id.kt_cooparation_setting).setVisibility(View.VISIBLE);
        } else {
            getBottomView().findViewById(R.id.kt_cooparation_favorite).setVisibility(View.VISIBLE);
            getBottomView().findViewById(R.id.kt_cooparation_setting).setVisibility(View.INVISIBLE);
        }
        // Delete is offered for every button type.
        getBottomView().findViewById(R.id.kt_cooparation_delete).setVisibility(View.VISIBLE);
        ViewSwitcher switcher = (ViewSwitcher) getBottomView();
        // Shows the reverse face holding the drop targets for the length of the drag.
        if (switcher.getCurrentView().getId() != R.id.kt_cooparation_reverse) {
            switcher.showNext();
        }
        getRoot().invalidate();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Looks up the handler for the item id in MENU_DISPATCHER and runs it; the superclass
        // result is still returned.
        MENU_DISPATCHER.get(item.getItemId()).dispatch(this);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStateChange(final KtStatus status) {
        // Stored before invalidateOptionsMenu runs, so the rebuilt menu reflects the new status.
        this.status = status;
        processor.onStateChange(status);
        // OFFERING shows the spinner; every other status hides it.
        if (EnumSet.of(KtStatus.OFFERING).contains(status)) {
            showOfferingDialog();
        } else {
            hideOfferingDialog();
        }
        // On return to IDEL every placed button is rebuilt, so history buttons list the latest
        // entries.
        if (EnumSet.of(KtStatus.IDEL).contains(status)) {
            for (final QuickButton btn : views.keySet()) {
                updateQuickButton(btn);
            }
        }
        getRoot().requestLayout();
        getRoot().invalidate();
        // Makes onCreateOptionsMenu run again with the new status.
        invalidateOptionsMenu();
    }

    @Override
    public void onActivated() {
        super.onActivated();
        String title = getString(R.string.kt_cooperation_activity_title);
        // The title is the activity title followed by the formatted extension number of the
        // service account.
        String info = getString(R.string.kt_cooperation_title_info, service.getAccount().getExtensionNo());
        setTitle(new StringBuilder(String.valueOf(title)).append(info).toString());
        // The button pages are visible only while the link is active; onDeactivated hides them
        // again.
        flipper.setVisibility(View.VISIBLE);
        for (final QuickButton btn : views.keySet()) {
            updateQuickButton(btn);
        }
        getBottomView().findViewById(R.id.kt_cooparation_history).setVisibility(View.VISIBLE);
        getRoot().invalidate();
        invalidateOptionsMenu();
        // The workspace becomes usable, so the blocking dialog and any open deactivation notice
        // are taken down.
        hideActivatingDialog();
        if (Utils.isNotNull(cooperatedKtDeactivatedDialog)) {
            cooperatedKtDeactivatedDialog.dismiss();
            // The field is cleared so a later showCooperatedKtDeactivatedDialog does not dismiss a
            // dialog that is already gone.
            cooperatedKtDeactivatedDialog = null;
        }
    }

    @Override
    public void onDeactivated() {
        super.onDeactivated();
        // Resets the title to the plain text, without the extension number.
        setTitle(R.string.kt_cooperation_activity_title);
        flipper.setVisibility(View.INVISIBLE);
        // While deactivated, the history shortcut stays reachable unless the secure call-history
        // lock is on.
        getBottomView().findViewById(R.id.kt_cooparation_history)
                .setVisibility(!isSecureLockCallHistory ? View.VISIBLE : View.INVISIBLE);
        getRoot().invalidate();
        invalidateOptionsMenu();
        // Covers the workspace again until the next onActivated.
        showActivatingDialog();
    }

    protected void addQuickButton(final QuickButton quickButton) {
        // Creates the view, with isUpdate false, through the make method for the button's type;
        // that method adds the view to its page and records it in views.
        MAKE_DISPATCHER.get(quickButton.getType()).dispatch(this, quickButton, false);
    }

    protected void addQuickButtonView(final QuickButton quickButton, final CellLayout view) {
        // The button's face picks the page; the view's own layout params carry its cell position
        // and spans.
        page(quickButton.getFace()).addView(view, view.getLayoutParams());
        views.put(quickButton, view);
    }

    @Override
    protected View createBottomView(final ViewGroup container) {
        // Inflated with getRoot for layout params but not attached; the caller attaches the
        // returned view.
        ViewGroup bottom = (ViewGroup) getLayoutInflater().inflate(R.layout.kt_cooperation_bottom, getRoot(), false);
        bottom.findViewById(R.id.kt_cooparation_address_book).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                onAddressBookButtonClick();
            }
        });
        bottom.findViewById(R.id.kt_cooparation_history).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                onHistoryButtonClick();
            }
        });
        // Hidden at first; onActivated or onDeactivated decides its visibility.
        bottom.findViewById(R.id.kt_cooparation_history).setVisibility(View.INVISIBLE);
        bottom.findViewById(R.id.kt_cooparation_web_address_book).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                onWebAddressBookClick();
            }
        });
        // Each drop target reacts only to ACTION_DROP and reads the MoveState from the drag's
        // local state. Returning true for every action, drag start included, keeps the view
        // receiving the rest of the drag.
        bottom.findViewById(R.id.kt_cooparation_delete).setOnDragListener(new View.OnDragListener() {

            @Override
            public boolean onDrag(final View v, final DragEvent event) {
                switch (event.getAction()) {
                case DragEvent.ACTION_DROP:
                    DndLayout.MoveState state = (DndLayout.MoveState) event.getLocalState();
                    onQuickButtonDelete(state);
                    break;
                }
                return true;
            }
        });
        // A button dropped here opens the choice of one of its histories to register as a
        // favorite.
        bottom.findViewById(R.id.kt_cooparation_favorite).setOnDragListener(new View.OnDragListener() {

            @Override
            public boolean onDrag(final View v, final DragEvent event) {
                switch (event.getAction()) {
                case DragEvent.ACTION_DROP:
                    DndLayout.MoveState state = (DndLayout.MoveState) event.getLocalState();
                    onRegisterFavorite((QuickButton) state.view.getTag());
                    break;
                }
                return true;
            }
        });
        // A button dropped here opens the rename dialog, which acts only on favorite and
        // system-setting buttons.
        bottom.findViewById(R.id.kt_cooparation_setting).setOnDragListener(new View.OnDragListener() {

            @Override
            public boolean onDrag(final View v, final DragEvent event) {
                switch (event.getAction()) {
                case DragEvent.ACTION_DROP:
                    DndLayout.MoveState state = (DndLayout.MoveState) event.getLocalState();
                    onSettingQuickButton((QuickButton) state.view.getTag());
                    break;
                }
                return true;
            }
        });
        return bottom;
    }

    protected List<? extends CallHistory> getCallHistory(final QuickButton quickButton) {
        // The histories the processor links to this button. onQuickButtonClick indexes this list
        // by the tapped cell.
        return processor.getCallHistory(quickButton);
    }

    @Override
    protected LcdChangeListener getLcd() {
        // Returns a new listener on each call; each change reads display row 1 again, so a changed
        // character colour shows up on the next update.
        return new LcdChangeListener() {

            @Override
            public void onLcdChange(final List<AttributedString> lcdDisplayData) {
                DbConnection database = getDb();
                DaoFactory factory = database.getDaoFactory();
                DisplayInformation displayInformation = factory.getDisplayInformationDao().read(1);
                TextColorUpdator updator = TextColorUpdator.getUpdator(displayInformation.getCharacterColor());
                // The Lcd sits inside the lcd_dialog layout that onCreate set as the activating
                // dialog's view, so the text appears only in that dialog.
                Lcd lcd = (Lcd) activatingDialog.findViewById(R.id.lcd_dialog);
                // Colour is applied before the new lines are passed on.
                updator.update(lcd);
                lcd.onLcdChange(lcdDisplayData);
            }
        };
    }

    @Override
    public void onCallOccured(final CallHistory history) {
        // The processor records the call first, so the refreshed buttons include it.
        processor.onCallOccured(history);
        for (final QuickButton btn : views.keySet()) {
            updateQuickButton(btn);
        }
    }

    @Override
    protected int getPageSize() {
        // Three pages; onCreate and onKtBind loop over pages 0, 1 and 2.
        return 3;
    }

    protected void hideActivatingDialog() {
        // hide keeps the dialog for reuse by showActivatingDialog. The null check covers calls
        // made before onCreate has built it.
        if (activatingDialog != null) {
            activatingDialog.hide();
        }
    }

    protected void hideOfferingDialog() {
        // hide keeps the dialog for reuse; the null check covers calls made before onCreate has
        // built it.
        if (offeringDialog != null) {
            offeringDialog.hide();
        }
    }

    protected void makeFavoriteButton(final QuickButton quickButton, final boolean isUpdate) {
        // With isUpdate the view already stored in views is refreshed in place. Otherwise a new
        // view is built on the button's page with the favorite icon and registered.
        if (isUpdate) {
            quickButtonMaker.updateDefault(quickButton, views.get(quickButton));
        } else {
            CellLayout view = quickButtonMaker.newDefaultQuickGroup(quickButton, page(quickButton.getFace()),
                    R.drawable.ic_qb_fav);
            addQuickButtonView(quickButton, view);
        }
    }

    protected void makeIncomingHistoryByDateButton(final QuickButton quickButton, final boolean isUpdate) {
        // Histories are fetched for both branches, since new and refreshed views both list them.
        List<? extends CallHistory> histories = getCallHistory(quickButton);
        if (isUpdate) {
            quickButtonMaker.updateHistoryQuickButton(quickButton, views.get(quickButton), histories);
        } else {
            CellLayout view = quickButtonMaker.newHistoryQuickButton(quickButton, page(quickButton.getFace()),
                    R.drawable.ic_qb_i_history_date, histories);
            addQuickButtonView(quickButton, view);
        }
    }

    protected void makeIncomingHistoryByFrequencyButton(final QuickButton quickButton, final boolean isUpdate) {
        // Same flow as the other history makers; only the icon given to a new view differs.
        List<? extends CallHistory> histories = getCallHistory(quickButton);
        if (isUpdate) {
            quickButtonMaker.updateHistoryQuickButton(quickButton, views.get(quickButton), histories);
        } else {
            CellLayout view = quickButtonMaker.newHistoryQuickButton(quickButton, page(quickButton.getFace()),
                    R.drawable.ic_qb_i_history_freq, histories);
            addQuickButtonView(quickButton, view);
        }
    }

    protected void makeOutgoingHistoryByDateButton(final QuickButton quickButton, final boolean isUpdate) {
        // Same flow as the other history makers; only the icon given to a new view differs.
        List<? extends CallHistory> histories = getCallHistory(quickButton);
        if (isUpdate) {
            quickButtonMaker.updateHistoryQuickButton(quickButton, views.get(quickButton), histories);
        } else {
            CellLayout view = quickButtonMaker.newHistoryQuickButton(quickButton, page(quickButton.getFace()),
                    R.drawable.ic_qb_o_history_date, histories);
            addQuickButtonView(quickButton, view);
        }
    }

    protected void makeOutgoingHistoryByFrequencyButton(final QuickButton quickButton, final boolean isUpdate) {
        // Same flow as the other history makers; only the icon given to a new view differs.
        List<? extends CallHistory> histories = getCallHistory(quickButton);
        if (isUpdate) {
            quickButtonMaker.updateHistoryQuickButton(quickButton, views.get(quickButton), histories);
        } else {
            CellLayout view = quickButtonMaker.newHistoryQuickButton(quickButton, page(quickButton.getFace()),
                    R.drawable.ic_qb_o_history_freq, histories);
            addQuickButtonView(quickButton, view);
        }
    }

    protected void makeSystemSettingButton(final QuickButton quickButton, final boolean isUpdate) {
        // Refreshes in place on update; otherwise builds a new view with the settings icon. No
        // histories are loaded for this type.
        if (isUpdate) {
            quickButtonMaker.updateDefault(quickButton, views.get(quickButton));
        } else {
            CellLayout view = quickButtonMaker.newDefaultQuickGroup(quickButton, page(quickButton.getFace()),
                    R.drawable.ic_qb_setting);
            addQuickButtonView(quickButton, view);
        }
    }

    protected KtCooperationProcessor newProcessor() {
        // Overridable factory; it is called on each onKtBind with the service bound at that time.
        return new KtCooperationProcessor(service);
    }

    protected QuickButtonMaker newQuickButtonMaker() {
        // The maker gets the listener that sends cell taps to onQuickButtonClick.
        return new QuickButtonMaker(this, newQuickButtonOnClickListener());
    }

    protected QuickButtonMaker.OnClickListener newQuickButtonOnClickListener() {
        return new QuickButtonMaker.OnClickListener() {

            @Override
            public void onClick(final int index, final QuickButton quickButton) {
                // index is the tapped cell inside the button, used to pick a history entry or
                // dial.
                onQuickButtonClick(index, quickButton);
            }
        };
    }

    protected void onAddressBookButtonClick() {
        // Opens the system contacts list through ACTION_VIEW on the contacts URI.
        startActivity(new Intent(Intent.ACTION_VIEW, ContactsContract.Contacts.CONTENT_URI));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    protected void onAppFinishClick() {
        // Unregisters from the service and stops its logic before stopping the Android service,
        // then finishes and resets logging levels.
        unregister();
        service.stop();
        stopService(new Intent(this, AndroidKtService.class));
        finish();
        LoggerManager.resetLevel();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.kt_cooperation_activity_title);
        // Built and shown at once, so the workspace stays covered until onActivated hides it.
        activatingDialog = new ActivatingAlertDialog(this);
        activatingDialog.setTitle(getResources().getString(R.string.cooperation_activating_dialog_message));
        activatingDialog.setMessage("");
        // Not cancelable: back cannot close it, and only activation hides it.
        activatingDialog.setCancelable(false);
        activatingDialog.setView(getLayoutInflater().inflate(R.layout.lcd_dialog, null));
        // The listener passed here does nothing. onShow replaces the button's own click listener,
        // so a tap opens the menu and skips the dialog's automatic dismissal on button clicks.
        activatingDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.dialog_show_menu),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                    }
                });
        activatingDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                // getButton returns the button only after the dialog is shown, which is why the
                // listener is attached here.
                activatingDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                // ActivatingAlertDialog forwards menu creation and selection to
                                // the activity, so this opens the activity's own menu over the
                                // dialog.
                                activatingDialog.openOptionsMenu();
                            }
                        });
            }
        });
        showActivatingDialog();
        offeringDialog = new ProgressDialog(this);
        offeringDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        offeringDialog.setTitle(getResources().getString(R.string.cooperation_incoming_dialog_message));
        offeringDialog.setMessage(getString(R.string.cooperation_incoming_dialog_message_detail));
        offeringDialog.setCancelable(false);
        // A long press on empty page space opens the quick-button registration dialog; the same
        // listener goes on all three pages.
        View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(final View v) {
                showQuickButtonRegisterDialog();
                return true;
            }
        };
        for (int i = 0; i < getPageSize(); i++) {
            ViewGroup page = page(i);
            page.setOnLongClickListener(onLongClickListener);
        }
        wifiAlermDialog = new WifiAlermDialog(this);
        IntentFilter intentFilter = new IntentFilter();
        // Listens only for the action the Wi-Fi dialog names.
        intentFilter.addAction(wifiAlermDialog.getAction());
        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(final Context context, final Intent intent) {
                wifiAlermDialog.onReceive(context, intent);
            }
        };
        registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered first, so no broadcast reaches the Wi-Fi dialog after it is
        // dismissed.
        unregisterReceiver(broadcastReceiver);
        wifiAlermDialog.dismiss();
        offeringDialog.dismiss();
        activatingDialog.dismiss();
        super.onDestroy();
    }

    protected void showQuickButtonRegisterDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.register_quick_button);
        // The order of the items matches the switch cases 0 to 4 below.
        String[] items = new String[] { getString(R.string.quick_button_outgoing_history_date),
                getString(R.string.quick_button_outgoing_history_freq),
                getString(R.string.quick_button_incoming_history_date),
                getString(R.string.quick_button_incoming_history_freq),
                getString(R.string.quick_button_system_setting),
        };
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                QuickButtonType buttonType = QuickButtonType.NONE;
                switch (which) {
                case 0:
                    buttonType = QuickButtonType.OUTGOING_HISTORY_BY_DATE;
                    break;
                case 1:
                    buttonType = QuickButtonType.OUTGOING_HISTORY_BY_FREQUENCY;
                    break;
                case 2:
                    buttonType = QuickButtonType.INCOMING_HISTORY_BY_DATE;
                    break;
                case 3:
                    buttonType = QuickButtonType.INCOMING_HISTORY_BY_FREQUENCY;
                    break;
                // The system-setting item opens the settings screen instead of creating a button.
                case 4:
                    onSystemSettingClick();
                    return;
                // Any other index creates nothing.
                default:
                    return;
                }
                // Final copy so the inner listener can read the chosen type.
                final QuickButtonType btnType = buttonType;
                new AlertDialog.Builder(KtCooperationActivity.this).setTitle(R.string.quick_button_select_rowspan)
                        .setItems(new String[] { "1", "2", "3", }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                // Choices 0 to 2 become row spans 1 to 3; picking "2" gives which
                                // 1 and rowSpan 2.
                                int rowSpan = which + 1;
                                // A new button starts on face 0 at column 0, row 0, one column
                                // wide, with an empty name and dials. The processor returns the
                                // button to place, and a null result is reported as lack of space.
                                QuickButton btn = new QuickButton();
                                btn.setColumn(0);
                                btn.setColumnSpan(1);
                                btn.setRow(0);
                                btn.setRowSpan(rowSpan);
                                btn.setType(btnType);
                                btn.setDials("");
                                btn.setFace(0);
                                btn.setName("");
                                btn = processor.register(btn);
                                if (btn == null) {
                                    Toast.makeText(KtCooperationActivity.this,
                                            R.string.quick_button_register_error_enough_space, Toast.LENGTH_SHORT)
                                            .show();
                                } else {
                                    addQuickButton(btn);
                                }
                            }
                        }).show();
            }
        });
        builder.show();
    }

    protected void onDial(final int dataType, final String dial) {
        // Without prefix selection the number is dialed as given; a regulation refusal shows the
        // notice dialog.
        if (!configuration.isPrefixSelectable()) {
            try {
                processor.dial(dataType, dial);
            } catch (OutgoingRegulationException e) {
                showRegulationNotifyDialog(e);
            }
        } else {
            // Otherwise the user picks a prefix, which is placed in front of the number: prefix
            // "0" and dial "312" dial "0312".
            final PrefixAddedDialog prefDialog = new PrefixAddedDialog(this,
                    PrefixAddedDialog.PrefixDialogMode.KT_COOPERATION);
            prefDialog.build(getString(R.string.kt_cooperation_outgoing_title)).setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            String pref = prefDialog.prefixOf(prefDialog.getWhich());
                            try {
                                processor.dial(dataType, new StringBuilder(String.valueOf(pref)).append(dial).toString());
                            } catch (OutgoingRegulationException e) {
                                showRegulationNotifyDialog(e);
                            }
                        }
                    }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    protected void onDial(final int index, final QuickButton quickButton) {
        // Same choice as the other overload, but the prefix goes to the processor as its own
        // argument along with the button.
        if (!configuration.isPrefixSelectable()) {
            try {
                processor.dial(index, quickButton);
            } catch (OutgoingRegulationException e) {
                showRegulationNotifyDialog(e);
            }
        } else {
            final PrefixAddedDialog prefDialog = new PrefixAddedDialog(this,
                    PrefixAddedDialog.PrefixDialogMode.KT_COOPERATION);
            prefDialog.build(getString(R.string.kt_cooperation_outgoing_title)).setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            String pref = prefDialog.prefixOf(prefDialog.getWhich());
                            try {
                                processor.dial(pref, quickButton);
                            } catch (OutgoingRegulationException e) {
                                showRegulationNotifyDialog(e);
                            }
                        }
                    }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    protected void onHistoryButtonClick() {
        // Starts the history screen by explicit package and class name.
        startActivity(new Intent().setClassName("jp.co.renviza.kt", "jp.co.renviza.kt.ui.app.CallHistoryActivity"));
    }

    @Override
    protected void onKtBind() {
        super.onKtBind();
        // A new processor and maker on each bind, so both use the service bound now.
        processor = newProcessor();
        quickButtonMaker = newQuickButtonMaker();
        NotificationSettingInformation notificationSettingInformation = getDb().getDaoFactory()
                .getNotificationSettingInformationDao().read(1);
        // Sets the Wi-Fi warning level before any button can be tapped.
        wifiAlermDialog.setThreshold(notificationSettingInformation.getWarningLevelOutsideWiFi());
        // The map and every page are cleared before the buttons are rebuilt, so a rebind does not
        // leave duplicate views.
        views.clear();
        for (int i = 0; i < getPageSize(); i++) {
            page(i).removeAllViews();
        }
        // Read before the buttons are built; onDial needs it as soon as a button is tapped.
        configuration = getDb().getDaoFactory().getCooperationConfigurationDao().read(1);
        List<? extends QuickButton> quickButtons = processor.getQuickButtons();
        for (QuickButton quickButton : quickButtons) {
            // Each stored button gets its view through addQuickButton.
            addQuickButton(quickButton);
        }
        DisplayInformation displayInformation = getDb().getDaoFactory().getDisplayInformationDao().read(1);
        if (displayInformation.isWallpaper()) {
            WallpaperManager wallpaperManager = WallpaperManager.getWallpaperManager();
            try {
                // Held while the wallpaper is read; finally unlocks it even when reading or
                // showing throws.
                wallpaperManager.lock();
                AndroidUtils.showBackgroudImg(this, getRoot(), wallpaperManager.getWallpaper(getApplicationContext()));
            } finally {
                wallpaperManager.unlock();
            }
        } else {
            // Passes null as the image when the wallpaper setting is off.
            AndroidUtils.showBackgroudImg(this, getRoot(), null);
        }
        isSecureLockCallHistory = getDb().getDaoFactory().getSecurityConfigurationDao().read(1)
                .isSecureLockCallHistory();

        // Binding can happen after the cooperated terminal was deactivated, so the notice is shown
        // here too.
        if (service.isCooperatedKtChangedToDeactivation()) {
            showCooperatedKtDeactivatedDialog();
        }
    }

    protected void onModeChangeClick() {
        // Switches the service's mode, starts the base screen and closes this one.
        service.changeKtMode();
        startActivity(ActivityStarters.base(this));
        finish();
    }

    protected void onQuickButtonClick(final int index, final QuickButton quickButton) {
        // canDial gets the button type and the data type of the history at this cell. When it
        // refuses, the dialog below explains why and nothing is dialed.
        if (!processor.canDial(quickButton.getType(), processor.getCallHistoryDataType(index, quickButton))) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The title says "not setting" for system-setting buttons and "not outgoing" for all
            // other types.
            builder.setTitle(quickButton.getType().equals(QuickButtonType.SYSTEM_SETTING) ? R.string.not_setting
                    : R.string.not_outgoing);
            if (QuickButtonType.isHistory(quickButton.getType())) {
                // For history buttons, a registered entry at this cell means the terminal is busy;
                // no entry means there is nothing to dial.
                if (processor.isCallHistoryRegistered(index, quickButton)) {
                    builder.setMessage(R.string.cooperated_kt_is_in_progress);
                } else {
                    builder.setMessage(R.string.call_history_is_not_registered);
                }
            } else {
                builder.setMessage(R.string.cooperated_kt_is_in_progress);
            }
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        } else {
            // Warns about a weak signal before the dial starts.
            wifiAlermDialog.showToastWeakSignalIf();
            List<? extends CallHistory> histories = getCallHistory(quickButton);
            // Each history type dials the entry at the tapped cell. A cell past the end of the
            // list, such as index 2 with two entries, does nothing.
            switch (quickButton.getType()) {
            case OUTGOING_HISTORY_BY_DATE:
                if (index < histories.size()) {
                    CallHistory history = histories.get(index);
                    onDial(history.getDataType(), history.getDial());
                }
                break;
            case OUTGOING_HISTORY_BY_FREQUENCY:
                if (index < histories.size()) {
                    CallHistory history = histories.get(index);
                    onDial(history.getDataType(), history.getDial());
                }
                break;
            case INCOMING_HISTORY_BY_DATE:
                if (index < histories.size()) {
                    CallHistory history = histories.get(index);
                    onDial(history.getDataType(), history.getDial());
                }
                break;
            case INCOMING_HISTORY_BY_FREQUENCY:
                if (index < histories.size()) {
                    CallHistory history = histories.get(index);
                    onDial(history.getDataType(), history.getDial());
                }
                break;
            case FAVORITE:
                // Favorites dial through the processor using the button itself.
                onDial(index, quickButton);
                break;
            case SYSTEM_SETTING:
                // System-setting buttons first check the extension and ask for confirmation.
                onSystemSettingDial(index, quickButton);
                break;
            default:
                break;
            }
        }
    }

    protected void onQuickButtonDelete(final DndLayout.MoveState state) {
        final QuickButton quickButton = (QuickButton) state.view.getTag();
        // A one-row button is deleted at once: from storage, from the layout and from views.
        if (quickButton.getRowSpan() <= 1) {
            processor.unregister(quickButton);
            state.remove();
            views.remove(quickButton);
        } else {
            // A taller button offers to remove one row or the whole button.
            String[] items = new String[] { getString(R.string.quick_button_one_delete),
                    getString(R.string.quick_button_all_delete),
            };
            new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    CellLayout quickView = (CellLayout) state.view;
                    if (which == 0) {
                        // Shrinks by one row, for example rowSpan 3 to 2; the view is rebuilt with
                        // the same histories before the change is saved.
                        quickButton.setRowSpan(quickButton.getRowSpan() - 1);
                        quickButtonMaker.updateHistoryQuickButton(quickButton, quickView, getCallHistory(quickButton));
                        processor.update(quickButton);
                    } else {
                        processor.unregister(quickButton);
                        state.remove();
                        views.remove(quickButton);
                    }
                }
            }).show();
        }
    }

    protected void onRegisterFavorite(final QuickButton quickButton) {
        final List<? extends CallHistory> histories = getCallHistory(quickButton);

        // Entries without a dial are taken out of the list itself, so the item indexes in the
        // dialog match histories.get(which) below.
        Iterator<? extends CallHistory> ite = histories.iterator();
        while (ite.hasNext()) {
            CallHistory history = ite.next();
            if (Utils.isNullOrEmpty(history.getDial())) {
                ite.remove();
            }
        }
        if (!histories.isEmpty()) {
            String[] items = new String[histories.size()];
            int index = 0;
            for (CallHistory history : histories) {
                // Each item shows the name when present, otherwise the number.
                items[index] = !Utils.isNullOrEmpty(history.getName()) ? history.getName() : history.getDial();
                index++;
            }
            new AlertDialog.Builder(this).setTitle(R.string.quick_button_register_favorite).setItems(items,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            CallHistory history = histories.get(which);
                            // The processor builds and stores a favorite from the entry; null
                            // means no room, shown as a toast.
                            QuickButton button = processor.registerByHistory(history);
                            if (button == null) {
                                Toast.makeText(KtCooperationActivity.this,
                                        R.string.quick_button_register_error_enough_space, Toast.LENGTH_SHORT).show();
                            } else {
                                addQuickButton(button);
                            }
                        }
                    }).show();
        } else {
            // Shown when the button has no history with a number.
            Toast.makeText(this, R.string.quick_button_register_error_not_exists_history, Toast.LENGTH_SHORT).show();
        }
    }

    protected void onSettingQuickButton(final QuickButton quickButton) {
        // Only favorite and system-setting buttons can be renamed; drops of other types do
        // nothing.
        if (EnumSet.of(QuickButtonType.FAVORITE, QuickButtonType.SYSTEM_SETTING).contains(quickButton.getType())) {
            final EditText editor = new EditText(this);
            editor.setText(quickButton.getName());
            editor.setInputType(InputType.TYPE_CLASS_TEXT);
            editor.setMaxLines(1);
            new AlertDialog.Builder(this).setMessage(R.string.quick_button_name_changed).setView(editor)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            String changedName = editor.getText().toString();
                            // An invalid name shows an error and leaves the button unchanged.
                            if (!QuickButton.isValidateName(changedName)) {
                                new DbPopupDialog().errorPopupDialog(KtCooperationActivity.this,
                                        R.string.text_input_error_range);
                            } else {
                                quickButton.setName(changedName);
                                // The view is refreshed before the new name is saved.
                                updateQuickButton(quickButton);
                                processor.update(quickButton);
                            }
                        }
                    }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    protected void onSystemSettingClick() {
        startActivity(ActivityStarters.lpSystemRoot(this));
    }

    protected void onSystemSettingDial(final int index, final QuickButton quickButton) {
        // A button linked to a different extension (non-empty and not equal to the account's) is
        // refused, with that extension shown in the message.
        if (!Utils.isNullOrEmpty(quickButton.getExtensionNo())
                && !service.getAccount().getExtensionNo().equals(quickButton.getExtensionNo())) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.not_running_quick_button)
                    .setMessage(
                            getResources().getString(R.string.detail_info_not_running_system_setting_quick_button,
                                    quickButton.getExtensionNo()))
                    .setPositiveButton(R.string.dialog_button_confirm, null).show();
        } else {
            // Otherwise the button name is shown for confirmation, and OK runs the dial in the
            // background.
            new AlertDialog.Builder(this).setTitle(R.string.quick_button_system_setting)
                    .setMessage(quickButton.getName())
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            doSystemSettingDial(index, quickButton);
                            dialog.dismiss();
                        }
                    }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    protected void onTerminalChangeClick() {
        final AuthDialog authDialog = new AuthDialog(this);
        // Stored accounts fill the dialog's user and password lists in matching order, so entry i
        // of each list belongs to the same account.
        final CooperatedKtAccountDao dao = getDb().getDaoFactory().getCooperatedKtAccountDao();
        final List<? extends CooperatedKtAccount> accounts = dao.find();
        List<String> users = Utils.newArrayList();
        List<String> passwords = Utils.newArrayList();
        for (final CooperatedKtAccount account : accounts) {
            users.add(account.getExtensionNo());
            passwords.add(account.getPassword());
        }
        authDialog.setTitle(getString(R.string.kt_cooperation_start));
        authDialog.setLabels(getString(R.string.extension_number_label), getString(R.string.pasword_label),
                getString(R.string.save_label));
        authDialog.setUserInfos(users, passwords);
        authDialog.show(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                final CooperatedKtAccount ca = new CooperatedKtAccount();
                ca.setExtensionNo(authDialog.getUser());
                ca.setPassword(authDialog.getPassword());
                try {
                    // A failing check shows a format error and stops, so nothing is saved and the
                    // mode is not changed.
                    CooperatedKtAccount.check(ca);
                } catch (IllegalArgumentException e) {
                    new DbPopupDialog().errorPopupDialog(KtCooperationActivity.this, R.string.text_input_error_format);
                    dialog.dismiss();
                    return;
                }
                // The account is stored only when the save box is checked; the switch happens
                // either way.
                if (authDialog.isSave()) {
                    dao.create(ca);
                }
                // Switches cooperation to the entered account.
                service.changeCooperationMode(ca);
                dialog.dismiss();
            }
        });
    }

    protected void onTerminalSettingClick() {
        startActivity(new Intent().setClassName("jp.co.renviza.kt", "jp.co.renviza.kt.ui.app.TerminalSettingActivity"));
    }

    protected void onWebAddressBookClick() {
        DaoFactory daoFactory = getDb().getDaoFactory();
        WebAddressInformation webInfo = daoFactory.getWebAddressInformationDao().read(1);
        // The LAN URL is used while the link is active, otherwise the 3G URL.
        String s = isActivate() ? WebAddressInformation.getLanUrl(webInfo) : WebAddressInformation.get3gUrl(webInfo);
        String id = webInfo.getUserId();
        String pass = webInfo.getPassword();
        String cooperationNo = service.getAccount().getExtensionNo();

        // Appends the stored user id, password and the account's extension number as query pairs.
        String url = UrlBuilder.url(s).pair("id", id).pair("pass", pass)
                .pair("cooperation_ext_number", cooperationNo).toString();
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE));
    }

    protected void showActivatingDialog() {
        // Hiding first and then showing keeps the one dialog instance, called whether or not it
        // was visible.
        hideActivatingDialog();
        activatingDialog.show();
    }

    protected void showOfferingDialog() {
        hideOfferingDialog();
        // While the spinner is up, volume keys control the model's default audio stream.
        int audioStreamType = EachModelConfig.DEFAULT_AUDIO_STREAM_TYPE.toAudioStreamType();
        offeringDialog.setVolumeControlStream(audioStreamType);
        offeringDialog.show();
    }

    protected void updateQuickButton(final QuickButton quickButton) {
        // Only buttons with a view are rebuilt; the update branches look up the existing view in
        // views.
        if (views.containsKey(quickButton)) {
            MAKE_DISPATCHER.get(quickButton.getType()).dispatch(this, quickButton, true);
        }
    }

    private void showRegulationNotifyDialog(final OutgoingRegulationException e) {
        // Fixed title and message; the dialog has no buttons.
        new AlertDialog.Builder(this).setTitle(getString(R.string.regulated_dialg_title))
                .setMessage(getString(R.string.regulated_dialg_message)).show();
    }

    private void showCooperatedKtDeactivatedDialog() {
        // An open notice is dismissed first, so only one is shown at a time.
        if (Utils.isNotNull(cooperatedKtDeactivatedDialog)) {
            cooperatedKtDeactivatedDialog.dismiss();
            cooperatedKtDeactivatedDialog = null;
        }
        // Not cancelable; the confirm button has no listener and simply closes the dialog.
        cooperatedKtDeactivatedDialog = new AlertDialog.Builder(this, R.style.Theme_kt_dialog_panel).setTitle(
                getString(R.string.cooperated_kt_deactivated_dialog_title)).setMessage(
                getString(R.string.cooperated_kt_deactivated_dialog_message)).setPositiveButton(
                getString(R.string.dialog_button_confirm), null).setCancelable(false).show();
    }

    /**
     * Static table from menu item ids to handlers. Each handler takes the activity as a parameter,
     * so the table holds no instance. The handler given to newMapper does nothing.
     */
    private static final Mapper<Integer, MenuDispatcher> MENU_DISPATCHER = Mapper
            .<Integer, MenuDispatcher>newMapper(new MenuDispatcher() {
                @Override
                public void dispatch(final KtCooperationActivity activity) {
                }
            })
            .entry(R.id.menu_kt_cooperation_mode_change, new MenuDispatcher() {
                @Override
                public void dispatch(final KtCooperationActivity activity) {
                    activity.onModeChangeClick();
                }
            })
            .entry(R.id.menu_kt_cooperation_system_setting, new MenuDispatcher() {
                @Override
                public void dispatch(final KtCooperationActivity activity) {
                    activity.onSystemSettingClick();
                }
            })
            .entry(R.id.menu_kt_cooperation_terminal_setting, new MenuDispatcher() {
                @Override
                public void dispatch(final KtCooperationActivity activity) {
                    activity.onTerminalSettingClick();
                }
            })
            .entry(R.id.menu_kt_cooperation_target_change, new MenuDispatcher() {
                @Override
                public void dispatch(final KtCooperationActivity activity) {
                    activity.onTerminalChangeClick();
                }
            })
            .entry(R.id.menu_kt_cooperation_app_finish, new MenuDispatcher() {
                @Override
                public void dispatch(final KtCooperationActivity activity) {
                    activity.onAppFinishClick();
                }
            });

    /**
     * Inner class so it can reach the activity; its options menu mirrors the activity's menu while
     * it covers the screen.
     */
    class ActivatingAlertDialog extends AlertDialog {

        protected ActivatingAlertDialog(final Context context) {
            super(context);
        }

        @Override
        public boolean onCreateOptionsMenu(final Menu menu) {
            // Built from the activity's menu, so the same status rules for visible items apply.
            return KtCooperationActivity.this.onCreateOptionsMenu(menu);
        }

        @Override
        public boolean onMenuItemSelected(final int featureId, final MenuItem item) {
            // Selection goes through the activity and ends in MENU_DISPATCHER.
            return KtCooperationActivity.this.onMenuItemSelected(featureId, item);
        }
    }

    /**
     * Static table from button type to make method; isUpdate picks between building and refreshing
     * a view. The handler given to newMapper does nothing.
     */
    private static final Mapper<QuickButtonType, ViewMakeDispatcher> MAKE_DISPATCHER = Mapper
            .<QuickButtonType, ViewMakeDispatcher>newMapper(new ViewMakeDispatcher() {

                @Override
                public void dispatch(final KtCooperationActivity activity, final QuickButton quickButton,
                        final boolean isUpdate) {
                }
            }).entry(QuickButtonType.OUTGOING_HISTORY_BY_DATE, new ViewMakeDispatcher() {

                @Override
                public void dispatch(final KtCooperationActivity activity, final QuickButton quickButton,
                        final boolean isUpdate) {
                    activity.makeOutgoingHistoryByDateButton(quickButton, isUpdate);
                }
            }).entry(QuickButtonType.OUTGOING_HISTORY_BY_FREQUENCY, new ViewMakeDispatcher() {

                @Override
                public void dispatch(final KtCooperationActivity activity, final QuickButton quickButton,
                        final boolean isUpdate) {
                    activity.makeOutgoingHistoryByFrequencyButton(quickButton, isUpdate);
                }
            }).entry(QuickButtonType.INCOMING_HISTORY_BY_DATE, new ViewMakeDispatcher() {

                @Override
                public void dispatch(final KtCooperationActivity activity, final QuickButton quickButton,
                        final boolean isUpdate) {
                    activity.makeIncomingHistoryByDateButton(quickButton, isUpdate);
                }
            }).entry(QuickButtonType.INCOMING_HISTORY_BY_FREQUENCY, new ViewMakeDispatcher() {

                @Override
                public void dispatch(final KtCooperationActivity activity, final QuickButton quickButton,
                        final boolean isUpdate) {
                    activity.makeIncomingHistoryByFrequencyButton(quickButton, isUpdate);
                }
            }).entry(QuickButtonType.FAVORITE, new ViewMakeDispatcher() {

                @Override
                public void dispatch(final KtCooperationActivity activity, final QuickButton quickButton,
                        final boolean isUpdate) {
                    activity.makeFavoriteButton(quickButton, isUpdate);
                }
            }).entry(QuickButtonType.SYSTEM_SETTING, new ViewMakeDispatcher() {

                @Override
                public void dispatch(final KtCooperationActivity activity, final QuickButton quickButton,
                        final boolean isUpdate) {
                    activity.makeSystemSettingButton(quickButton, isUpdate);
                }
            });

    interface MenuDispatcher {

        /**
         * Runs one menu action on the given activity.
         */
        void dispatch(KtCooperationActivity activity);
    }

    interface ViewMakeDispatcher {

        /**
         * Builds or refreshes the view for one button on the given activity.
         */
        void dispatch(KtCooperationActivity activity, QuickButton quickButton, boolean isUpdate);
    }

    private void doSystemSettingDial(final int index, final QuickButton quickButton) {
        // Dials off the UI thread inside a ProgressableAsyncTask; exceptions are published instead
        // of thrown, so they reach thrownException.
        ProgressableAsyncTask<Void, Void, Void> task = new ProgressableAsyncTask<Void, Void, Void>(this, handler) {
            @Override
            protected Void doInBackground(final Void... params) {
                try {
                    processor.dial(index, quickButton);
                } catch (Exception e) {
                    publishThrowable(e);
                }
                return null;
            }

            @Override
            public void thrownException(final Exception exception) {
                // A regulation refusal shows the notice dialog; any other failure is logged and
                // then given to the default handling.
                if (exception instanceof OutgoingRegulationException) {
                    showRegulationNotifyDialog(OutgoingRegulationException.class
                            .cast(exception));
                } else {
                    KtCooperationActivity.LOGGER.warning(Messages.LOG_FAIL_QUICK_BUTTON_DIAL.toString(exception.getMessage()));
                    super.thrownException(exception);
                }
            }
        };
        task.execute();
    }

    @Override
    public void thrownException(final Exception exception) {
        // The superclass handles the exception first, then two types get extra feedback.
        super.thrownException(exception);
        if (exception instanceof NxAudioException) {
            // Audio errors show their message as a long toast.
            Toast.makeText(this, exception.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }
        // A deactivation reported during linkage shows the deactivation notice, as onKtBind does.
        if (exception instanceof LinkageDeactivationException) {
            service.isCooperatedKtChangedToDeactivation();
            showCooperatedKtDeactivatedDialog();
        }
    }

}
