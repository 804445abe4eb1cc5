/*
 * Lets the user choose how one of sixteen incoming melody slots plays: the preset melody, a user
 * file, or no melody. onCreate checks the slot number from the launching intent and fills a
 * three-row list. onDatabaseBind loads that slot's IncomingMelody record through the DAO.
 * onItemClick either hands the slot number to the user-file screen or, after a yes/no dialog,
 * rewrites the record, removes any copied melody file and returns to the incoming melody screen.
 * The record and DAO fields are shared between these callbacks, so an item click relies on
 * onDatabaseBind having run first.
 */
package jp.co.renviza.kt.ui.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.bean.IncomingMelody;
import jp.co.renviza.kt.core.KtStatus;
import jp.co.renviza.kt.database.IncomingMelodyDao;
import jp.co.renviza.kt.ui.widget.DbPopupDialog;
import jp.co.renviza.kt.util.Utils;
import jp.co.renviza.kt.util.logging.LoggerManager;

public class IncomingParticularMelodyActivity extends AbstractAndroidKtActivity
                                              implements AdapterView.OnItemClickListener {

    /**
     * Row positions in the list. They follow the order the names are added in onCreate, so
     * reordering those adds would change which action a row triggers.
     */
    private static final int INCOMING_MELODY_PATTERN_PRESET = 0;
    private static final int INCOMING_MELODY_PATTERN_USER = 1;
    private static final int INCOMING_MELODY_PATTERN_NO_MELODY = 2;

    /**
     * Extra key for the slot number. This class puts it when starting IncomingUserMelodyActivity,
     * and that screen reads the same key.
     */
    static final String INTENT_EXTRA_KEY_MELODY_NO = "intent.extra.key.melody.no";

    /**
     * Slot number, 1 to 16 once onCreate accepts it, and 0 before that.
     */
    private int melodyNo = 0;

    IncomingMelodyDao incomingMelodyDao = null;

    DbPopupDialog dbPopup = null;

    IncomingMelody incomingMelody = null;

    /**
     * When the core reports OFFERING, this settings screen gives way to the service's base
     * activity and closes itself.
     */
    @Override
    public void onStateChange(final KtStatus status) {
        if (Utils.isEqual(status, KtStatus.OFFERING)) {
            this.startActivity(service.getBaseActivity());
            this.finish();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setContentView(R.layout.setting_incoming_melody_particular);

        final ArrayList<String> settingContentNames = new ArrayList<String>();
        settingContentNames.add(this.getString(R.string.incoming_melody_pattern_preset));
        settingContentNames.add(this.getString(R.string.incoming_melody_pattern_user));
        settingContentNames.add(this.getString(R.string.incoming_melody_pattern_no_melody));

        final Intent startArguments = this.getIntent();
        if (Utils.isNull(startArguments)) {
            LoggerManager.getLogger("kt.ui.app").warning(Messages.FAIL_TO_GET_INTENT.toString());
            this.finish();
            return;
        }
        // A missing extra yields 0, which the range check below rejects along with anything above
        // 16, so later code can assume a valid slot.
        melodyNo = startArguments.getIntExtra(INTENT_EXTRA_KEY_MELODY_NO, 0);
        if (melodyNo < 1 || melodyNo > 16) {
            LoggerManager.getLogger("kt.ui.app").warning(Messages.INVALID_INCOMING_MELODY_NO.toString());
            this.finish();
            return;
        }

        final TextView titleTextView = (TextView)this.findViewById(R.id.setting_incoming_melody_particular_textview);
        // The slot number is the format argument of the title string, so slot 5 puts 5 into the
        // incoming_melody_pattern_title text.
        final String title = String.format(this.getString(R.string.incoming_melody_pattern_title), melodyNo);
        titleTextView.setText(title);

        final ArrayAdapter<String> adapter = 
            new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, settingContentNames);
        final ListView settingsListView = (ListView)this.findViewById(R.id.setting_incoming_melody_particular_listview);
        settingsListView.setAdapter(adapter);
        settingsListView.setOnItemClickListener(this);
    }

    @Override
    protected void onDatabaseBind() {
        super.onDatabaseBind();

        incomingMelodyDao = this.getDb().getDaoFactory().getIncomingMelodyDao();

        // Reads the record for the checked slot; both dialog callbacks edit and write back this
        // same object.
        incomingMelody = incomingMelodyDao.read(melodyNo);

        this.dbPopup = new DbPopupDialog();
    }

    @Override
    public void onItemClick(final AdapterView<?> listView, final View view, final int position, final long id) {
        // position is the row index; any position other than the three constants falls to the
        // default branch and does nothing.
        switch (position) {
        case INCOMING_MELODY_PATTERN_PRESET: {
            // The record is changed only inside this dialog callback, so nothing is written when
            // the row is tapped.
            final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    IncomingParticularMelodyActivity.this.incomingMelody.setUsePreset(true);
                    IncomingParticularMelodyActivity.this.incomingMelody.setNone(false);
                    final String melodyFilePath = IncomingParticularMelodyActivity.this.incomingMelody.getMelodyFilePath();
                    // A user melody copied earlier is deleted before its path is cleared, so
                    // switching to the preset leaves no copy behind; an empty path means there is
                    // no file to delete.
                    if (melodyFilePath.length() > 0) {
                        new File(melodyFilePath).delete();
                    }
                    IncomingParticularMelodyActivity.this.incomingMelody.setMelodyFilePath("");
                    // usePreset true, none false and an empty path are written in one update, so
                    // the stored path no longer names the deleted file.
                    IncomingParticularMelodyActivity.this.incomingMelodyDao.update(IncomingParticularMelodyActivity.this.incomingMelody);
                    final Intent starter = ActivityStarters.incomingMelody(IncomingParticularMelodyActivity.this);
                    // FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing instance of
                    // the target in the task, so the user returns to the melody list instead of
                    // stacking a new copy on top of this screen.
                    starter.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    IncomingParticularMelodyActivity.this.startActivity(starter);
                    IncomingParticularMelodyActivity.this.finish();
                }
            };
            this.dbPopup.yesNoDialog(this, this.getString(R.string.register_confirmation_text), listener);
            break;
        }
        case INCOMING_MELODY_PATTERN_USER: {
            // This screen is not finished here. The user-file screen reads the slot number from
            // the extra and returns to the melody list itself.
            final Intent starter = ActivityStarters.incomingUserMelody(this);
            starter.putExtra(INTENT_EXTRA_KEY_MELODY_NO, melodyNo);
            this.startActivity(starter);
            break;
        }
        case INCOMING_MELODY_PATTERN_NO_MELODY: {
            final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    // Same steps as the preset branch, but with none set and usePreset cleared, so
                    // the two flags are not both true after either branch.
                    IncomingParticularMelodyActivity.this.incomingMelody.setNone(true);
                    IncomingParticularMelodyActivity.this.incomingMelody.setUsePreset(false);
                    final String melodyFilePath = IncomingParticularMelodyActivity.this.incomingMelody.getMelodyFilePath();
                    if (melodyFilePath.length() > 0) {
                        new File(melodyFilePath).delete();
                    }
                    IncomingParticularMelodyActivity.this.incomingMelody.setMelodyFilePath("");
                    IncomingParticularMelodyActivity.this.incomingMelodyDao.update(IncomingParticularMelodyActivity.this.incomingMelody);
                    final Intent starter = ActivityStarters.incomingMelody(IncomingParticularMelodyActivity.this);
                    starter.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    IncomingParticularMelodyActivity.this.startActivity(starter);
                    IncomingParticularMelodyActivity.this.finish();
                }
            };
            this.dbPopup.yesNoDialog(this, this.getString(R.string.register_confirmation_text), listener);
            break;
        }
        default: {

            break;
        }
        }

    }

}
