package jp.co.renviza.kt.ui.app;

import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.TestTerminal;
import jp.co.renviza.kt.bean.CooperatedKtAccount;
import jp.co.renviza.kt.bean.CooperationConfiguration;
import jp.co.renviza.kt.core.app.AndroidKtService;
import jp.co.renviza.kt.database.DaoFactory;
import jp.co.renviza.kt.stub.PbxStub;
import jp.co.renviza.kt.ui.widget.Lcd;

/**
 * Steps shared by the cooperation-mode tests: the stand-ins, the screens a test opens (closed
 * before the service, as the system would), linking with the account the system-data stand-in accepts.
 */
class CooperationHarness extends ExternalResource {

	final TestTerminal terminal;
	AndroidKtService service;
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	CooperationHarness() {
		terminal = new TestTerminal();
	}

	/** Creates the service with this cooperation TEN and prefix choice (cooperation_configuration). */
	AndroidKtService create(int cooperationTen, boolean prefixSelectable) throws IOException {
		service = terminal.create();
		DaoFactory dao = service.getDatabase().getDaoFactory();
		CooperationConfiguration conf = dao.getCooperationConfigurationDao().read(1);
		conf.setTen(cooperationTen);
		conf.setPrefixSelectable(prefixSelectable);
		dao.getCooperationConfigurationDao().update(conf);
		return service;
	}

	/** Starts in KT mode, changes to cooperation mode with the stand-in's account and waits for the link. */
	AndroidKtService link(boolean prefixSelectable) throws Exception {
		create(2, prefixSelectable);
		terminal.start();
		service.changeCooperationMode(account(terminal.web.getId(), terminal.web.getPass()));
		TestTerminal.await("the link", () -> service.getKt().isActivate());
		return service;
	}

	/** As TestTerminal.launch; screens that finished are closed first. */
	<T extends Activity> T open(Class<T> type, Intent intent) {
		for (ActivityController<?> finished : new ArrayList<ActivityController<?>>(screens)) {
			if (finished.get().isFinishing()) {
				finished.pause().stop().destroy();
				screens.remove(finished);
			}
		}
		ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
		screens.add(screen);
		TestTerminal.idle();
		return screen.get();
	}

	KtCooperationActivity workspace() {
		return open(KtCooperationActivity.class, service.getBaseActivity());
	}

	/** Waits for an alpha-bus command sent at index from or later. */
	PbxStub.Command awaitAlpha(int from, int alphaCode) throws Exception {
		PbxStub.Command[] found = new PbxStub.Command[1];
		TestTerminal.await("alpha " + Integer.toHexString(alphaCode), () -> {
			List<PbxStub.Command> all = terminal.pbx.getReceived();
			for (int i = from; i < all.size() && found[0] == null; i++) {
				found[0] = all.get(i).getAlphaCode() == alphaCode ? all.get(i) : null;
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** Alpha parameters of an outgoing instruction (0x36): type, 0, dial codes (0 = 0x0A). */
	static byte[] outgoing(int type, String dial) {
		byte[] parameters = new byte[2 + dial.length()];
		parameters[0] = (byte) type;
		for (int i = 0; i < dial.length(); i++) {
			parameters[2 + i] = (byte) (dial.charAt(i) == '0' ? 0x0A : dial.charAt(i) - '0');
		}
		return parameters;
	}

	static CooperatedKtAccount account(String extension, String password) {
		CooperatedKtAccount account = new CooperatedKtAccount();
		account.setExtensionNo(extension);
		account.setPassword(password);
		return account;
	}

	/** The shown dialog holding the workspace's LCD (the activating dialog), or null. */
	static Dialog activatingDialog() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog.findViewById(R.id.lcd_dialog) != null) {
				return dialog;
			}
		}
		return null;
	}

	/** The shown alert dialog with this title, or null. */
	static AlertDialog shownDialog(String title) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog instanceof AlertDialog
					&& title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
				return (AlertDialog) dialog;
			}
		}
		return null;
	}

	static String lcdLine(Dialog dialog, int line) {
		return ((TextView) ((Lcd) dialog.findViewById(R.id.lcd_dialog)).getChildAt(line)).getText().toString();
	}

	@Override
	protected void after() {
		for (ActivityController<?> screen : screens) {
			screen.pause().stop().destroy();
		}
		terminal.close();
	}
}
