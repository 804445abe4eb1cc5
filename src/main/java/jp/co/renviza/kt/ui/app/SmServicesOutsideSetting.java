/*
 * Registers one of three outside-service choices by dialing its list position after special code
 * 3077. A list click stores the position and opens a confirmation; onOk dials it, returns to the
 * base screen and resets the position.
 */
package jp.co.renviza.kt.ui.app;

import android.content.Intent;

import java.util.Arrays;
import java.util.List;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.common.BasicKeyType;
import jp.co.renviza.kt.database.DatabaseException;

public class SmServicesOutsideSetting extends AbstractSystemMenuActivity {

    /**
     * -1 means nothing chosen; otherwise 0, 1 or 2, dialed as a single digit.
     */
    private int position = -1;

    @Override
    protected List<String> source() {
        return Arrays.asList(
            new String[]{
                getString(R.string.sm_system_services_outside_setting_nonsetting),
                getString(R.string.sm_system_services_outside_setting_call_forwarding),
                getString(R.string.sm_system_services_outside_setting_answerphone)
            }
        );
    }

    @Override
    protected String title() {
        return getString(R.string.sm_system_services_outside_setting_title);
    }

    @Override
    protected void onItemClick(int position) {
        this.position = position;
        showConfirmationDialog(getString(R.string.register_confirmation_text));
    }

    @Override
    protected void onOk() throws IllegalArgumentException, DatabaseException {
        // Without a selection OK does nothing, not even the superclass handler.
        if (this.position != -1) {
            dialing().key(BasicKeyType.EXTENSION_KEY)
                .specialDial(3077)
                .dial(String.valueOf(this.position))
                .key(BasicKeyType.ENTER_KEY)
                .execute();
            startActivity(
                ActivityStarters.base(this)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            );
            this.position = -1;
            super.onOk();
        }
    }

    /**
     * Replaces the superclass cancel with no action, so the stored position is kept.
     */
    @Override
    protected void onCancel() {
        // キャンセル時は何もしない
    }

}
