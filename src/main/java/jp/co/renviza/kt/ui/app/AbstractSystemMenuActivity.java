/*
 * Base screen for system-menu activities: it shows a title, a list filled from source() and an
 * optional OK/Cancel bar, and passes item clicks, OK and cancel to hooks that subclasses override.
 * Arguments travel between these screens as one serialized ArrayList under a single intent extra,
 * which onCreate hands to initField in order; bad arguments close the screen. Key sequences are
 * built through the lazily created Dialer from dialing(). In cooperation mode that dialer is a
 * DialerForQuickButton, which only records keys, and registerQuickButtonCooperationModeIf then
 * lets the user save the recording as a quick button or run it.
 */
package jp.co.renviza.kt.ui.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.bean.QuickButton;
import jp.co.renviza.kt.bean.SpecialDial;
import jp.co.renviza.kt.common.BasicKeyType;
import jp.co.renviza.kt.common.KeyType;
import jp.co.renviza.kt.common.QuickButtonType;
import jp.co.renviza.kt.core.AndroidKt;
import jp.co.renviza.kt.core.KtStatus;
import jp.co.renviza.kt.core.app.AndroidKtService;
import jp.co.renviza.kt.database.DaoFactory;
import jp.co.renviza.kt.database.DatabaseException;
import jp.co.renviza.kt.ui.JsonDialer;
import jp.co.renviza.kt.util.Utils;
import jp.co.renviza.kt.util.logging.LoggerManager;

import org.json.JSONException;

public abstract class AbstractSystemMenuActivity extends
		AbstractAndroidKtActivity {

	/**
	 * For subclasses to check dial input: one or more digits, '*' or '#', so "*12#" matches while
	 * "" and "12a" do not.
	 */
	protected static final String DIAL_REGEX = "[0-9*#]+";

	private static final String INTENT_EXTRA_KEY_NAME = "EXTRA_START_INFO";

	private LinearLayout navigationLinearLayout = null;
	private Button okButton = null;
	private Button cancelButton = null;

	private ListView systemListView = null;
	private TextView titleTextView = null;

	/**
	 * Read from choiceMode() once in onCreate, so that onDatabaseBind later picks a row layout
	 * that matches the list's mode.
	 */
	private int choiceMode = ListView.CHOICE_MODE_NONE;

	/**
	 * Created lazily by dialing() and kept until a quick-button dialog button sets it back to
	 * null.
	 */
	private Dialer dialer = null;

	/**
	 * Holds the editable dialog's text only while that dialog's OK handler runs onOk; at all other
	 * times it is empty.
	 */
	private String dialogEditText = "";

	protected abstract List<String> source();

	protected abstract String title();

	/**
	 * Positions index into source(); the array only holds checks when the list is in single or
	 * multiple choice mode.
	 */
	protected SparseBooleanArray getCheckedItemPositions() {
		return systemListView.getCheckedItemPositions();
	}

	protected String getDialogEditText() {
		return dialogEditText;
	}

	/**
	 * Subclasses return true to show the OK/Cancel bar; by default it is GONE, so onOk runs only
	 * through the dialogs.
	 */
	protected boolean isEnabledNavigationMenu() {
		return false;
	}

	protected int choiceMode() {
		return ListView.CHOICE_MODE_NONE;
	}

	/**
	 * Both multiple modes share the checkbox row; any other value throws, which would surface from
	 * onDatabaseBind.
	 */
	protected int listItemLayout(int choiceMode) throws IllegalArgumentException {
		if (choiceMode == ListView.CHOICE_MODE_NONE) {
			return android.R.layout.simple_list_item_1;
		} else if (choiceMode == ListView.CHOICE_MODE_SINGLE) {
			return android.R.layout.simple_list_item_single_choice;
		} else if (choiceMode == ListView.CHOICE_MODE_MULTIPLE) {
			return android.R.layout.simple_list_item_multiple_choice;
		} else if (choiceMode == ListView.CHOICE_MODE_MULTIPLE_MODAL) {
			return android.R.layout.simple_list_item_multiple_choice;
		} else {
			throw new IllegalArgumentException();
		}
	}

	protected void onItemClick(int position) {
	}

	/**
	 * Subclasses signal bad input or a failed lookup by throwing; extecuteOk turns these into a
	 * log line and a toast.
	 */
	protected void onOk() throws IllegalArgumentException, DatabaseException {
		finish();
	}

	protected void onCancel() {
		finish();
	}

	/**
	 * Every OK path goes through here; each of the three caught exceptions logs a fixed message
	 * and shows a short toast, and this method itself does not finish the screen.
	 */
	private void extecuteOk() {
		try {
			onOk();
		} catch (IllegalArgumentException e) {
			Log.e("kt.ui.app",
					"\u30b5\u30dd\u30fc\u30c8\u3055\u308c\u3066\u3044\u306a\u3044\u30c0\u30a4\u30e4\u30eb\u30b3\u30fc\u30c9\u306e\u5165\u529b\u304c\u884c\u308f\u308c\u307e\u3057\u305f\u3002");
			Toast.makeText(this,
					"\u30b5\u30dd\u30fc\u30c8\u3055\u308c\u3066\u3044\u306a\u3044\u30c0\u30a4\u30e4\u30eb\u30b3\u30fc\u30c9\u306e\u5165\u529b\u304c\u884c\u308f\u308c\u307e\u3057\u305f\u3002",
					Toast.LENGTH_SHORT).show();
		} catch (DatabaseException e) {
			Log.e("kt.ui.app",
					"\u30c7\u30fc\u30bf\u30d9\u30fc\u30b9\u30a2\u30af\u30bb\u30b9\u4e2d\u306b\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u307e\u3057\u305f\u3002\u5bfe\u8c61\u306e\u30ec\u30b3\u30fc\u30c9\u304c\u5b58\u5728\u3057\u306a\u3044\u53ef\u80fd\u6027\u304c\u3042\u308a\u307e\u3059\u3002");
			Toast.makeText(this,
					"\u30c7\u30fc\u30bf\u30d9\u30fc\u30b9\u30a2\u30af\u30bb\u30b9\u4e2d\u306b\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u307e\u3057\u305f\u3002\u5bfe\u8c61\u306e\u30ec\u30b3\u30fc\u30c9\u304c\u5b58\u5728\u3057\u306a\u3044\u53ef\u80fd\u6027\u304c\u3042\u308a\u307e\u3059\u3002",
					Toast.LENGTH_SHORT).show();
		} catch (NullPointerException e) {
			Log.e("kt.ui.app",
					"\u30c7\u30fc\u30bf\u30d9\u30fc\u30b9\u30a2\u30af\u30bb\u30b9\u4e2d\u306b\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u307e\u3057\u305f\u3002\u5bfe\u8c61\u306e\u30ec\u30b3\u30fc\u30c9\u304c\u5b58\u5728\u3057\u306a\u3044\u53ef\u80fd\u6027\u304c\u3042\u308a\u307e\u3059\u3002");
			Toast.makeText(this,
					"\u30c7\u30fc\u30bf\u30d9\u30fc\u30b9\u30a2\u30af\u30bb\u30b9\u4e2d\u306b\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u307e\u3057\u305f\u3002\u5bfe\u8c61\u306e\u30ec\u30b3\u30fc\u30c9\u304c\u5b58\u5728\u3057\u306a\u3044\u53ef\u80fd\u6027\u304c\u3042\u308a\u307e\u3059\u3002",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onStateChange(KtStatus status) {
		// An OFFERING status abandons the menu: the base activity is started and this one
		// finishes.
		if (Utils.isEqual(status, KtStatus.OFFERING)) {
			Intent intent = service.getBaseActivity();
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById lookups below, or they return null.
		super.setContentView(R.layout.system_menu);

		titleTextView = (TextView) findViewById(R.id.system_menu_title_textview);
		systemListView = (ListView) findViewById(R.id.system_menu_listview);
		navigationLinearLayout = (LinearLayout) findViewById(R.id.system_menu_navigation_linearlayout);
		okButton = (Button) findViewById(R.id.system_menu_navigation_ok_button);
		cancelButton = (Button) findViewById(R.id.system_menu_navigation_cancel_button);
		dialogEditText = "";

		titleTextView.setText(title());

		// Queried once; the value is applied to the list here and reused for the adapter's row
		// layout.
		choiceMode = choiceMode();

		systemListView.setChoiceMode(choiceMode);
		systemListView
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(
							android.widget.AdapterView<?> parent, View view,
							int position, long id) {
						AbstractSystemMenuActivity.this.onItemClick(position);
					}
				});

		// GONE rather than INVISIBLE, so a hidden bar takes no space.
		int visible = isEnabledNavigationMenu() ? View.VISIBLE : View.GONE;
		navigationLinearLayout.setVisibility(visible);

		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				extecuteOk();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onCancel();
			}
		});

		// A missing intent or extra becomes an empty list, so initField always gets an iterator.
		// Any of the three caught exceptions finishes the screen, for example when a subclass
		// calls next() on an empty iterator.
		try {
			Intent intent = getIntent();
			List<?> argumentList = null;

			if (Utils.isNotNull(intent)) {
				// A non-ArrayList extra raises ClassCastException here, which the catch below
				// handles.
				argumentList = (ArrayList<?>) intent
						.getSerializableExtra(INTENT_EXTRA_KEY_NAME);
			}

			argumentList = Utils.replaceIfNull(argumentList,
					Collections.emptyList());

			initField(argumentList.iterator());
		} catch (IllegalArgumentException | ClassCastException
				| NoSuchElementException e) {
			finish();
		}
	}

	/**
	 * Called with the arguments in the order the sender passed them to startActivity(Intent,
	 * Serializable...); the default reads nothing.
	 */
	protected void initField(Iterator<?> arguments)
			throws IllegalArgumentException, ClassCastException,
			NoSuchElementException {
	}

	@Override
	protected void onDatabaseBind() {
		super.onDatabaseBind();
		// The adapter is built here, after super.onDatabaseBind, rather than in onCreate, so
		// source() runs once the database is bound.
		ListAdapter listAdapter = new ArrayAdapter<String>(this,
				listItemLayout(choiceMode), source());
		systemListView.setAdapter(listAdapter);
	}

	/**
	 * OK runs the shared onOk path. Cancel or back cancels the dialog, and its cancel listener
	 * calls onCancel, which by default finishes the screen.
	 */
	protected void showConfirmationDialog(String message) {
		new AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton(R.string.system_menu_navigation_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								extecuteOk();
								dialog.dismiss();
							}
						})
				.setNegativeButton(R.string.system_menu_navigation_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						})
				.setOnCancelListener(
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								AbstractSystemMenuActivity.this.onCancel();
							}
						}).show();
	}

	/**
	 * Informational only: OK just closes the dialog and no hook is called.
	 */
	protected void showCautionDialog(String message) {
		new AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton(R.string.system_menu_navigation_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						})
				.setOnCancelListener(
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								dialog.cancel();
							}
						}).show();
	}

	protected void showEditableDialog(String message, int inputType) {
		showEditableDialog(message, inputType, false);
	}

	/**
	 * Same buttons as the confirmation dialog, but the typed text is made available to onOk.
	 */
	protected void showEditableDialog(String message, int inputType,
			boolean isKeyboardFocused) {

		final EditText editor = new EditText(this);
		editor.setInputType(inputType);

		final AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setMessage(message)
				.setView(editor)
				.setPositiveButton(R.string.system_menu_navigation_ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The text is set before extecuteOk so onOk can read it via
								// getDialogEditText, then cleared so later OK paths see "".
								dialogEditText = editor.getText().toString();
								extecuteOk();
								dialogEditText = "";
								dialog.dismiss();
							}
						})
				.setNegativeButton(R.string.system_menu_navigation_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						})
				.setOnCancelListener(
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								AbstractSystemMenuActivity.this.onCancel();
							}
						}).create();

		// When requested, the soft keyboard is forced visible as soon as the editor gains focus.
		if (isKeyboardFocused) {
			editor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						alertDialog.getWindow().setSoftInputMode(
								WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}
				}
			});
		}

		alertDialog.show();
	}

	/**
	 * Packs the arguments in order under the extra key onCreate reads. For example,
	 * startActivity(intent, 3, "abc") makes the target's initField iterator yield 3 and then
	 * "abc".
	 */
	protected void startActivity(Intent intent, Serializable... arguments) {
		ArrayList<Serializable> argumentList = new ArrayList<>(
				arguments.length);
		Collections.addAll(argumentList, arguments);

		intent.putExtra(INTENT_EXTRA_KEY_NAME, argumentList);

		startActivity(intent);
	}

	/**
	 * Cooperation mode gets the recording dialer; a JSONException from its builder is rethrown as
	 * IllegalArgumentException.
	 */
	Dialer dialing() {
		if (this.dialer != null) {
			return dialer;
		}

		if (service.getMode().equals(AndroidKtService.Mode.COOPERATION_MODE)) {
			try {
				dialer = new DialerForQuickButton(getKt(), getDb().getDaoFactory(), service);
			} catch (JSONException e) {
				throw new IllegalArgumentException(e);
			}
		} else {
			dialer = new Dialer(getKt(), getDb().getDaoFactory(), service);
		}

		return dialer;
	}

	/**
	 * Calls chain to append keys; execute sends them to kt in order and then clears the list, so
	 * the same instance can build the next sequence.
	 */
	static class Dialer {
		protected List<KeyType> keys = new ArrayList<KeyType>();

		protected AndroidKt kt = null;
		protected DaoFactory daoFactory = null;
		protected AndroidKtService service = null;

		Dialer(AndroidKt kt, DaoFactory daoFactory, AndroidKtService service) {
			this.kt = kt;
			this.daoFactory = daoFactory;
			this.service = service;
		}

		Dialer dial(String dial) throws IllegalArgumentException {
			// A dial string becomes its key sequence; this is declared to throw
			// IllegalArgumentException for input that dialValues rejects.
			keys.addAll(BasicKeyType.dialValues(dial));
			return this;
		}

		Dialer linekey(int no) {
			keys.add(BasicKeyType.valueOf(no));
			return this;
		}

		Dialer specialDial(int function) throws IllegalArgumentException {
			// Looks up the stored special-dial record for the function and dials its number.
			SpecialDial specialDial = daoFactory.getSpecialDialDao().read(function);
			dial(specialDial.getNumber());
			return this;
		}

		Dialer key(KeyType key) {
			keys.add(key);
			return this;
		}

		void execute() {
			execute(true);
		}

		/**
		 * The speaker is switched on before any key is sent, and only when a service is present.
		 */
		void execute(boolean speakerOn) {
			if (Utils.isNotNull(service) && speakerOn) {
				service.setSpeaker(true);
			}

			for (KeyType key : keys) {
				kt.click(key);
			}

			keys.clear();
		}
	}

	/**
	 * Collects the keys instead of sending them at once, so that they can be
	 * registered as a quick button or executed later with doExecute.
	 */
	static class DialerForQuickButton extends Dialer {
		protected JsonDialer.Builder builder = null;
		protected boolean speakerOn = true;
		/**
		 * Keys are recorded in this inner Dialer; the overrides never fill the inherited keys
		 * list.
		 */
		private Dialer dialer = null;
		private long waitTimeMillis = 0;

		DialerForQuickButton(AndroidKt kt, DaoFactory daoFactory, AndroidKtService service) throws JSONException {
			super(kt, daoFactory, service);
			dialer = new Dialer(kt, daoFactory, service);
			builder = new JsonDialer.Builder();
		}

		/**
		 * Each recording method appends to both the inner dialer and the JSON builder and returns
		 * this, so a chain keeps recording.
		 */
		Dialer dial(String dial) throws IllegalArgumentException {
			try {
				dialer.dial(dial);
				builder.dial(dial);
				return this;
			} catch(JSONException e) {
				throw new IllegalArgumentException(e);
			}
		}

		/**
		 * Sends nothing; keys are sent only when doExecute is called.
		 */
		void execute() {
			this.speakerOn |= true;
		}

		void execute(boolean speakerOn) {
			this.speakerOn |= speakerOn;
		}

		/**
		 * Waits before each key, so three keys with 200 ms take about 600 ms. On interrupt the
		 * flag is restored and sending continues, and the inner list is then cleared.
		 */
		void doExecute(long waitTimeMillis) {
			if (Utils.isNotNull(service) && speakerOn) {
				service.setSpeaker(true);
			}

			for (KeyType key : dialer.keys) {
				try {
					Thread.sleep(waitTimeMillis);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				kt.click(key);
			}

			dialer.keys.clear();
		}

		Dialer linekey(int no) {
			try {
				dialer.linekey(no);
				// The builder gets the line number converted to its key type.
				builder.key(BasicKeyType.valueOf(no));
				return this;
			} catch(JSONException e) {
				throw new IllegalArgumentException(e);
			}
		}

		Dialer specialDial(int function) throws IllegalArgumentException {
			try {
				dialer.specialDial(function);
				builder.specialDial(function);
				return this;
			} catch(JSONException e) {
				throw new IllegalArgumentException(e);
			}
		}

		Dialer key(KeyType key) {
			try {
				dialer.key(key);
				builder.key(key);
				return this;
			} catch(JSONException e) {
				throw new IllegalArgumentException(e);
			}
		}
	}

	/**
	 * No delay between keys when the user chooses to execute.
	 */
	protected boolean registerQuickButtonCooperationModeIf() {
		return registerQuickButtonCooperationModeIf(0);
	}

	protected boolean registerQuickButtonCooperationModeIf(final long executeWaitMillis) {
		// Returns false unless cooperation mode is on and dialing() has already created a dialer,
		// so the caller can continue normally.
		if (!(service.getMode().equals(AndroidKtService.Mode.COOPERATION_MODE) && dialer != null)) {
			return false;
		}

		// Not cancelable, so the user must either register or execute.
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.register_quick_button).setMessage(R.string.quick_button_register_system_setting_message);
		builder.setPositiveButton(R.string.quick_button_register_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
		            	KtCooperationProcessor processor = new KtCooperationProcessor(service);
		            	QuickButton quickButton = new QuickButton();
		            	try {
			            	quickButton.setName(getString(R.string.quick_button_system_setting_default_name));
			            	// The cast holds because in cooperation mode dialing() only creates
			            	// DialerForQuickButton.
			            	quickButton.setDials(DialerForQuickButton.class.cast(dialer).builder.toJsonString());
			            	quickButton.setColumnSpan(1);
			            	quickButton.setRowSpan(1);
			            	quickButton.setType(QuickButtonType.SYSTEM_SETTING);
			            	// A null result from register is shown as a lack-of-space toast.
			            	if(processor.register(quickButton) == null) {
			            		Toast.makeText(AbstractSystemMenuActivity.this, R.string.quick_button_register_error_enough_space, Toast.LENGTH_SHORT).show();
			            	}
						} catch(JSONException e) {
							LoggerManager.getLogger("kt.ui.app").warning(Messages.LOG_FAIL_REGISTER_SYSTEM_QUICK_BUTTON.toString(e.getMessage()));
						}
		            	// Both buttons clear the dialer, so the next dialing() starts a fresh
		            	// recording, and both return to the cooperation screen.
		            	dialer = null;
		            	startActivity(new Intent(AbstractSystemMenuActivity.this, KtCooperationActivity.class));
	                    finish();
					}
				});
		builder.setNegativeButton(R.string.quick_button_system_setting_execute,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Sends the recorded keys, waiting executeWaitMillis before each one.
						DialerForQuickButton.class.cast(dialer).doExecute(executeWaitMillis);
		            	dialog.dismiss();
	                	dialer = null;
		            	startActivity(new Intent(AbstractSystemMenuActivity.this, KtCooperationActivity.class));
	                    finish();
					}
		});
		builder.setCancelable(false);
		builder.show();
		return true;
	}

	@Override
	public void onDeactivated() {
		super.onDeactivated();
		Intent intent = service.getBaseActivity();
		startActivity(intent);
	}

}
