/*
 * Lets the user pick one of 16 melodies for the line key passed in as the first argument,
 * previewing it before confirmation. A click reads the melody record and plays either a bundled
 * asset or a stored file, then asks for confirmation. OK stops the preview and dials special
 * number 5002 with the melody number plus 10, followed by the line key. Playback is stopped on
 * cancel, OK and pause. A playback failure shows a toast and finishes the screen without asking
 * for confirmation.
 */
package jp.co.renviza.kt.ui.app;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.bean.IncomingMelody;
import jp.co.renviza.kt.bean.LineKeyInformation;
import jp.co.renviza.kt.common.BasicKeyType;
import jp.co.renviza.kt.common.NxMusicPlayer;
import jp.co.renviza.kt.util.logging.LoggerManager;

/**
 * 着信音種別がメロディの場合の設定画面。
 */
public class LpSystemIncomingSoundMelodyActivity extends AbstractSystemMenuActivity {

    /**
     * Melodies 1–16 are sent as 11–26.
     */
    private static final int MELODY_NO_OFFSET = 10;

    private int lineKeyNo = 0;
    private int localMelodyNo = 0;
    private int sendMelodyNo = 0;
    /**
     * A single player is reused for every preview on this screen.
     */
    private NxMusicPlayer nxMediaPlayer = new NxMusicPlayer();

    @Override
	protected void initField(Iterator<?> arguments) {
	    // The first argument must be an Integer and is checked with
	    // LineKeyInformation.checkLinekeyNo before use.
	    lineKeyNo =  (Integer)arguments.next();
        LineKeyInformation.checkLinekeyNo(lineKeyNo);
        // 音楽ストリームで再生する
        nxMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	}

    @Override
    protected List<String> source() {
        ArrayList<String> itemList = new ArrayList<>();
        // メロディ1～16
        for (int i = 0; i < 16; i++) {
            // Row i shows melody i+1.
            String lk = String.format(getString(R.string.lp_system_incoming_sound_melody_no, i + 1));
            itemList.add(lk);
        }
        return itemList;
    }

    @Override
    protected String title() {
        return getString(R.string.lp_system_incoming_sound_melody_title);
    }

    @Override
    protected void onItemClick(int position) {
        localMelodyNo = position + 1;
        // Clicking position 4 gives local melody 5, which is sent as 15.
        sendMelodyNo = localMelodyNo + MELODY_NO_OFFSET;
        IncomingMelody incomingMelody = getDb().getDaoFactory().getIncomingMelodyDao().read(localMelodyNo);

        //メロディ無しの場合は再生しない
        String melodyFilePath = incomingMelody.getMelodyFilePath();
        // A melody marked none skips playback but still reaches the confirmation dialog.
        if (!incomingMelody.isNone()) {
            //preset melodyなら　/assets/melody/  以下に
            // preset_melody_[メロディ番号2桁0埋め].wavで配置されている
            if (incomingMelody.isUsePreset()) {
                AssetManager assetManager = this.getAssets();
                try {
                    // Melody 3, for example, opens "melody/preset_melody_03.wav".
                    String melodyPath = String.format("melody/preset_melody_%02d.wav", localMelodyNo);
                    AssetFileDescriptor melodyAssetFile = assetManager.openFd(melodyPath);
                    nxMediaPlayer.setDataSource(melodyAssetFile);
                    nxMediaPlayer.play();
                } catch (IOException e) {
                    LoggerManager.getLogger("kt.ui.app").warning(Messages.FAIL_TO_PLAY_MELODY.toString());
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.toast_message_fail_to_play_melody), Toast.LENGTH_LONG).show();
                    // Returning here skips the confirmation, so nothing is sent for this choice.
                    finish();
                    return;
                }
            } else {
                //メロディファイルを再生
                if (melodyFilePath.length() > 0) {
                    try {
                        nxMediaPlayer.setDataSource(melodyFilePath);
                        nxMediaPlayer.play();
                    } catch (IOException e) {
                        LoggerManager.getLogger("kt.ui.app").warning(Messages.FAIL_TO_PLAY_MELODY.toString());
                        Toast.makeText(getApplicationContext(), getString(R.string.toast_message_fail_to_play_melody), Toast.LENGTH_LONG).show();
                        finish();
                        return;
                    }
                }
            }
        }

        showConfirmationDialog(getString(R.string.register_confirmation_text));
    }

    @Override
    protected void onCancel() {
        // Cancel only stops the preview. The chosen numbers stay until the next click.
        nxMediaPlayer.stop();
    }

    @Override
    protected void onOk() {
        // 内線＋セット＋特番＋[メロディNo]＋セット＋[LKNo]＋セット
        nxMediaPlayer.stop();
        // With sendMelodyNo 15, the sequence is extension, enter, 5002, "15", enter, the line key,
        // enter.
        dialing().key(BasicKeyType.EXTENSION_KEY)
                .key(BasicKeyType.ENTER_KEY)
                .specialDial(5002)
                .dial(String.format("%02d", sendMelodyNo))
                .key(BasicKeyType.ENTER_KEY)
                .linekey(lineKeyNo)
                .key(BasicKeyType.ENTER_KEY)
                .execute();
        // super.onOk runs only when no quick-button cooperation is registered, after the base
        // activity has been started.
        if (!registerQuickButtonCooperationModeIf()) {
            Intent starter = service.getBaseActivity();
            starter.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(starter);
            super.onOk();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the preview when the screen is left, so it does not keep sounding in the
        // background.
        nxMediaPlayer.stop();
    }

}
