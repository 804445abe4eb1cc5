/*
 * Shows a four-item function menu while the display counts as connected, and closes itself as soon
 * as it no longer does. Item 0 sends the hook key, items 1 and 2 both send the enter key, and item
 * 3 opens the system version confirmation screen. A failure of any item shows a short toast. The
 * activity finishes after each click.
 */
package jp.co.renviza.kt.ui.app;

import android.widget.Toast;

import java.util.Arrays;
import java.util.List;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.common.BasicKeyType;
import jp.co.renviza.kt.core.KtStatus;
import jp.co.renviza.kt.database.DatabaseException;

public class LpConnectedFunctionActivity extends AbstractSystemMenuActivity {

    @Override
    public void onStateChange(KtStatus status) {
        if (!AndroidKtActivityImpl.isDisplayConnected(status)) {
            finish();
        }
    }

    @Override
    protected List<String> source() {
        // The order of this list defines the positions that onItemClick switches on.
        return Arrays.asList(
                getString(R.string.lp_function_hooking),
                getString(R.string.lp_function_interrupt_phone_calls_and_voice_mail),
                getString(R.string.lp_function_interrupt_external_transfer_call),
                getString(R.string.lp_system_menu_system_version_confirmation_text)
        );
    }

    @Override
    protected String title() {
        return getString(R.string.lp_function_title);
    }

    @Override
    protected void onItemClick(int position) {
        switch (position) {
            case 0:
                try {
                    dialing()
                            .key(BasicKeyType.HOOK_KEY)
                            .execute(false);
                } catch (IllegalArgumentException | DatabaseException e) {
                    Toast.makeText(this, getString(R.string.execute_failed_message), Toast.LENGTH_SHORT).show();
                }
                break;
            case 1:
                try {
                    // Items 1 and 2 send the identical key sequence.
                    dialing()
                            .key(BasicKeyType.ENTER_KEY)
                            .execute(false);
                } catch (IllegalArgumentException | DatabaseException e) {
                    Toast.makeText(this, getString(R.string.execute_failed_message), Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:
                try {
                    dialing()
                            .key(BasicKeyType.ENTER_KEY)
                            .execute(false);
                } catch (IllegalArgumentException | DatabaseException e) {
                    Toast.makeText(this, getString(R.string.execute_failed_message), Toast.LENGTH_SHORT).show();
                }
                break;
            case 3:
                try {
                    // The break inside try exits the switch on success; on failure the catch shows
                    // the toast and the later break ends the case.
                    startActivity(ActivityStarters.lpSystemVersionConfirm(this));
                    break;
                } catch (IllegalArgumentException | DatabaseException e) {
                    Toast.makeText(this, getString(R.string.execute_failed_message), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
        // Runs after every position, including failures and unknown positions, so the menu always
        // closes after a click.
        finish();
    }
}
