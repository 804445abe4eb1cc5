/*
 * Lists the files in the shared public Music directory and copies the one the user picks into
 * app-private storage as the melody for one slot. onCreate checks the slot number and builds both
 * the format table and the file name list. onDatabaseBind loads that slot's record. onItemClick
 * checks the file's extension against IncomingMelodyFormat. After a yes/no dialog it copies the
 * file, deletes the slot's previous file when its path differs, and stores the new path.
 * fileNames, musicFileDirectory, incomingMelody and the DAO are shared across these callbacks.
 */
package jp.co.renviza.kt.ui.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Map;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.bean.IncomingMelody;
import jp.co.renviza.kt.core.KtStatus;
import jp.co.renviza.kt.database.IncomingMelodyDao;
import jp.co.renviza.kt.ui.widget.DbPopupDialog;
import jp.co.renviza.kt.util.Mappable;
import jp.co.renviza.kt.util.Utils;
import jp.co.renviza.kt.util.logging.LoggerManager;

public class IncomingUserMelodyActivity extends AbstractAndroidKtActivity implements AdapterView.OnItemClickListener {

    /**
     * Destination name: the slot number, then the extension without its dot. For example, slot 3
     * with an .mp3 source gives user_incoming_melody_3.mp3.
     */
    private static final String USER_INCOMING_MELODY_FILE_PATTERN = "user_incoming_melody_%d.%s";

    private Map<Integer, IncomingMelodyFormat> melodyFormats = null;

    private File musicFileDirectory = null;

    private int melodyNo = 0;

    /**
     * Names shown in the list, at the same indexes as musicFiles, so one list position indexes
     * both arrays.
     */
    private String[] fileNames = null;

    private IncomingMelodyDao incomingMelodyDao = null;

    private DbPopupDialog dbPopup = new DbPopupDialog();

    private IncomingMelody incomingMelody = null;

    private File[] musicFiles = null;

    /**
     * Accepted melody formats. Each pairs an integer key, returned by getKey for Mappable, with a
     * file extension that includes the leading dot; the selection check compares only the
     * extensions.
     */
    public static enum IncomingMelodyFormat implements Mappable<Integer> {
        THREEGPP(1, ".3gp"),
        MPEG4_MP4(2, ".mp4"),
        ACC(4, ".aac"),
        FLAC(5, ".flac"),
        MP3(6, ".mp3"),
        MIDI_MID(7, ".mid"),
        OGG(14, ".ogg"),
        WAVE(15, ".wav"),
        ;
        
        private final String extension;
        private final int keyId;

        private IncomingMelodyFormat(final int keyId, final String extension) {
            this.extension = extension;

            this.keyId = keyId;
        }

        @Override
        public Integer getKey() {
            return this.keyId;
        }

        public String getExtension() {
            return this.extension;
        }
    }

    @Override
    public void onStateChange(final KtStatus status) {
        if (Utils.isEqual(status, KtStatus.OFFERING)) {
            this.startActivity(this.service.getBaseActivity());
            this.finish();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setContentView(R.layout.setting_incoming_melody_user);

        final Intent startArguments = this.getIntent();
        // A missing intent, or a slot number outside 1 to 16 (including the default 0 for a
        // missing extra), ends the screen before any file listing.
        if (Utils.isNotNull(startArguments)) {
            this.melodyNo = startArguments.getIntExtra(IncomingParticularMelodyActivity.INTENT_EXTRA_KEY_MELODY_NO, 0);
            if (this.melodyNo < 1 || this.melodyNo > 16) {
                LoggerManager.getLogger("kt.ui.app").warning(Messages.INVALID_INCOMING_MELODY_NO.toString());
                this.finish();
                return;
            }
        } else {
            LoggerManager.getLogger("kt.ui.app").warning(Messages.INVALID_INCOMING_MELODY_NO.toString());
            this.finish();
            return;
        }

        this.melodyFormats = Utils.mapping(IncomingMelodyFormat.values());
        // The copy step also uses this directory, and it stops without copying if the directory is
        // null.
        this.musicFileDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        if (Utils.isNotNull(this.musicFileDirectory)) {
            this.musicFiles = this.musicFileDirectory.listFiles();
            // listFiles returns null when the directory cannot be listed; replaceIfNull puts an
            // empty array in its place so the loop below runs zero times.
            this.musicFiles = Utils.replaceIfNull(this.musicFiles, new File[0]);

            this.fileNames = new String[this.musicFiles.length];
            for (int i = 0; i < this.musicFiles.length; i++) {
                this.fileNames[i] = this.musicFiles[i].getName();
            }
        }

        // Covers the case where the Music directory was null and the loop above never ran, so the
        // adapter gets an empty list rather than null.
        this.fileNames = Utils.replaceIfNull(this.fileNames, new String[0]);
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, this.fileNames);
        final ListView listView = (ListView)this.findViewById(R.id.setting_user_incoming_melody_listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void onDatabaseBind() {
        super.onDatabaseBind();

        this.incomingMelodyDao = this.getDb().getDaoFactory().getIncomingMelodyDao();

        this.incomingMelody = this.incomingMelodyDao.read(this.melodyNo);
    }

    @Override
    public void onItemClick(final AdapterView<?> listView, final View view, final int position, final long id) {
        final String srcFileName = this.fileNames[position];
        // lastIndexOf keeps only the final suffix, so "a.tar.mp3" yields "mp3", while a name with
        // no dot is rejected.
        final int point = srcFileName.lastIndexOf(".");
        if (point == -1) {
            LoggerManager.getLogger("kt.ui.app").warning(Messages.FILE_FORMAT_ERROR.toString());
            this.showCautionDialog(this.getString(R.string.dialog_message_unsupported_melody_file));
            return;
        }
        // The destination name and the format check below both use the lowercased extension.
        final String extension = srcFileName.substring(point + 1).toLowerCase();

        boolean isSupportedExtenstion = false;
        // Scans all format values comparing extensions only; "SONG.WAV" becomes "wav", and ".wav"
        // matches WAVE.
        for (final IncomingMelodyFormat format : this.melodyFormats.values()) {
            if (("." + extension).equals(format.getExtension())) {
                isSupportedExtenstion = true;
                break;
            }
        }

        if (!isSupportedExtenstion) {
            LoggerManager.getLogger("kt.ui.app").warning(Messages.FILE_FORMAT_ERROR.toString());
            this.showCautionDialog(this.getString(R.string.dialog_message_unsupported_melody_file));
            return;
        }

        final String dstFileName = String.format(USER_INCOMING_MELODY_FILE_PATTERN, this.melodyNo, extension);

        // The copy runs inside the dialog callback, using the source and destination names
        // captured from this click.
        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                FileInputStream srcIn = null;
                FileChannel srcChannel = null;
                FileOutputStream dstOut = null;
                FileChannel dstChannel = null;

                try {
                    // Returning here still runs the finally block, but it skips the navigation
                    // after it, so the screen stays open.
                    if (Utils.isNull(IncomingUserMelodyActivity.this.musicFileDirectory)) {
                        LoggerManager.getLogger("kt.ui.app").warning(Messages.NOT_FOUND_EXTERNAL_STRAGE.toString());
                        return;
                    }

                    srcIn = new FileInputStream(new File(IncomingUserMelodyActivity.this.musicFileDirectory, srcFileName));
                    srcChannel = srcIn.getChannel();
                    // openFileOutput creates or overwrites the named file in the app's private
                    // files directory, opened with MODE_WORLD_READABLE so other processes can read
                    // it.
                    dstOut = IncomingUserMelodyActivity.this.openFileOutput(dstFileName, Context.MODE_WORLD_READABLE);
                    dstChannel = dstOut.getChannel();

                    // Copies the source's full size, starting at offset 0, directly between the
                    // two channels.
                    srcChannel.transferTo(0L, srcChannel.size(), dstChannel);
                    // Each stream is closed in turn and its variable set to null, so the finally
                    // block handles only what a failure left open.
                    dstChannel.close();
                    dstChannel = null;
                    dstOut.close();
                    dstOut = null;
                    srcChannel.close();
                    srcChannel = null;
                    srcIn.close();
                    srcIn = null;

                    final File dstFile = IncomingUserMelodyActivity.this.getFileStreamPath(dstFileName);
                    final String dstFilePath = dstFile.getAbsolutePath();

                    // The old path is compared with the new file. Choosing the same format again
                    // for a slot writes to the same name, and that file is kept. Switching from
                    // user_incoming_melody_3.wav to user_incoming_melody_3.mp3 deletes the old
                    // .wav.
                    final String oldFilePath = IncomingUserMelodyActivity.this.incomingMelody.getMelodyFilePath();
                    final File oldFile = new File(oldFilePath);
                    if (!Utils.isEqual(dstFile, oldFile)) {
                        oldFile.delete();
                    }

                    // usePreset and none are cleared so the record now selects the copied user
                    // file.
                    IncomingUserMelodyActivity.this.incomingMelody.setMelodyFilePath(dstFilePath);
                    IncomingUserMelodyActivity.this.incomingMelody.setUsePreset(false);
                    IncomingUserMelodyActivity.this.incomingMelody.setNone(false);
                    IncomingUserMelodyActivity.this.incomingMelodyDao.update(IncomingUserMelodyActivity.this.incomingMelody);

                } catch (final IOException ex) {
                    // A failed copy is logged and reported in a long toast, and control still
                    // reaches the navigation below.
                    LoggerManager.getLogger("kt.ui.app").warning(Messages.FAIL_TO_COPY_FILE.toString());
                    Toast.makeText(
                        IncomingUserMelodyActivity.this.getApplicationContext(),
                        IncomingUserMelodyActivity.this.getString(R.string.toast_message_incoming_melody_setting_fail),
                        Toast.LENGTH_LONG
                    ).show();
                } finally {
                    Utils.closeQuietly(dstChannel);
                    Utils.closeQuietly(dstOut);
                    Utils.closeQuietly(srcChannel);
                    Utils.closeQuietly(srcIn);
                }
                // Reached after a successful copy or a caught IOException. CLEAR_TOP returns to
                // the melody list and drops the screens above it if that list is already in the
                // task.
                final Intent starter = ActivityStarters.incomingMelody(IncomingUserMelodyActivity.this);
                starter.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                IncomingUserMelodyActivity.this.startActivity(starter);
                IncomingUserMelodyActivity.this.finish();
            }
        };

        this.dbPopup.yesNoDialog(this, this.getString(R.string.register_confirmation_text), listener);
    }

    /**
     * Shows a message with a single OK button whose handler is empty; pressing it only dismisses
     * the dialog, as AlertDialog buttons do by default.
     */
    private void showCautionDialog(final String message) {
        new AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(R.string.system_menu_navigation_ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                }
            }).show();
    }
}
