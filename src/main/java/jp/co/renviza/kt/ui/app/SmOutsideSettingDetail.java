/*
 * Collects a source and a destination extension number through two edit dialogs and registers them
 * by dialing. The state field records which dialog is open, so onOk and onCancel can tell a
 * dialog's buttons from the screen's own. A dialog OK stores the entered text, and the screen OK
 * dials once both numbers are present or shows a toast otherwise.
 */
package jp.co.renviza.kt.ui.app;

import android.content.Intent;
import android.widget.Toast;

import java.util.Arrays;
import java.util.List;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.common.BasicKeyType;
import jp.co.renviza.kt.database.DatabaseException;
import jp.co.renviza.kt.util.Utils;

public class SmOutsideSettingDetail extends AbstractSystemMenuActivity {

    /**
     * SOURCE or DESTINATION while the matching dialog is open, NONE otherwise.
     */
    private State state = State.NONE;

    /**
     * Empty until entered, which blocks registration.
     */
    private String source = "";

    private String destination = "";

    @Override
    protected boolean isEnabledNavigationMenu() {
        return true;
    }

    @Override
    protected List<String> source() {
        return Arrays.asList(
            new String[] {
                getString(R.string.sm_system_transfer_source_extension_no),
                getString(R.string.sm_system_tranfer_destination_extension_no)
            }
        );
    }

    @Override
    protected void onItemClick(int position) {
        switch (position) {
            case 0:
                this.state = State.SOURCE;
                showEditableDialog(getString(R.string.sm_system_transfer_source_extension_no), 3);
                break;
            case 1:
                this.state = State.DESTINATION;
                showEditableDialog(getString(R.string.sm_system_tranfer_destination_extension_no), 3);
                break;
            default:
                this.state = State.NONE;
        }
    }

    @Override
    protected void onCancel() {
        // Only a cancel with no dialog open reaches the superclass; cancelling a dialog just
        // closes it and keeps values already stored.
        if (this.state.equals(State.NONE)) {
            super.onCancel();
        }
        this.state = State.NONE;
    }

    @Override
    protected void onOk() throws IllegalArgumentException, DatabaseException {
        if (this.state.equals(State.SOURCE)) {
            this.source = getDialogEditText();
            this.state = State.NONE;
        } else if (this.state.equals(State.DESTINATION)) {
            this.destination = getDialogEditText();
            this.state = State.NONE;
        } else if (!Utils.isNullOrEmpty(this.source) &&
            !Utils.isNullOrEmpty(this.destination)) {
            // Dial order: extension, enter, code 5084, source digits, destination digits, "*0",
            // enter.
            dialing().key(BasicKeyType.EXTENSION_KEY).key(BasicKeyType.ENTER_KEY)
                .specialDial(5084)
                .dial(this.source)
                .dial(this.destination)
                .dial("*0")
                .key(BasicKeyType.ENTER_KEY)
                .execute();
            startActivity(
                ActivityStarters.base(this)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            );
        } else {
            // Shown while either number is still empty; nothing is dialed.
            Toast.makeText(
                this,
                R.string.information_not_enough_message,
                Toast.LENGTH_LONG
            ).show();
        }
    }

    @Override
    protected String title() {
        return getString(R.string.sm_system_absence_call_outside_setting_title);
    }

    enum State {
        NONE, SOURCE, DESTINATION;
    }

}
