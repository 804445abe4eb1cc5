/*
 * Offers a single function item that is valid only in the RINGBACK status; the activity closes
 * itself on any other status. Clicking sends the function key with special dial 4003. If
 * registerQuickButtonCooperationModeIf returns true, the activity stays open; otherwise it
 * finishes, and a failed send shows a toast first.
 */
package jp.co.renviza.kt.ui.app;

import android.widget.Toast;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.common.BasicKeyType;
import jp.co.renviza.kt.core.KtStatus;
import jp.co.renviza.kt.database.DatabaseException;

public class LpRingbackFunctionActivity extends AbstractSystemMenuActivity {

    @Override
    public void onStateChange(KtStatus status) {
        // Any status other than RINGBACK closes this menu.
        if (!EnumSet.of(KtStatus.RINGBACK).contains(status)) {
            finish();
        }
    }

    @Override
    protected List<String> source() {
        return Collections.singletonList(getString(R.string.lp_function_simple_automatic_recall));
    }

    @Override
    protected String title() {
        return getString(R.string.lp_function_title);
    }

    @Override
    protected void onItemClick(int position) {
        try {
            dialing()
                    .key(BasicKeyType.FUNCTION_KEY)
                    .specialDial(4003)
                    .execute(false);
            // A true result returns early and skips finish.
            if (registerQuickButtonCooperationModeIf()) {
                return;
            }
        } catch (IllegalArgumentException | DatabaseException | NullPointerException e) {
            Toast.makeText(this, getString(R.string.execute_failed_message), Toast.LENGTH_SHORT).show();
        }
        // Reached after a false result or after a caught failure.
        finish();
    }
}
