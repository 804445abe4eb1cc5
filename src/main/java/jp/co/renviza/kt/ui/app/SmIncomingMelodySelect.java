/*
 * Lists sixteen incoming melodies, plays a preview of the selected one and sends the choice to the
 * phone. initField takes the line key number from the previous screen, 0 meaning the extension,
 * and sets the player to the music stream. onItemClick turns the list position into a melody
 * number, reads its record, plays either a bundled preset asset or a stored file, then asks for
 * confirmation. onOk stops playback, dials a sequence that moves down once per melody before the
 * chosen one, and goes back to the base screen. onCancel only stops playback.
 */
package jp.co.renviza.kt.ui.app;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.widget.Toast;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.bean.IncomingMelody;
import jp.co.renviza.kt.common.BasicKeyType;
import jp.co.renviza.kt.common.NxMusicPlayer;
import jp.co.renviza.kt.database.DatabaseException;
import jp.co.renviza.kt.util.Utils;

/**
 * 着信メロディ選択ユースケース画面のアクティビティです。
 * ＜ユースケース＞
 * (1)着信メロディ1〜16を一覧表示します。
 * (2)選択されたメロディを再生します。
 *    再生できない場合にはトーストを表示して画面を終了します。
 * (3)<OK>ボタンが押されると着信メロディを設定する電文を送信します。
 *
 */
public class SmIncomingMelodySelect extends AbstractSystemMenuActivity {

    /**
     * 着信音設定で選択された回線鍵番号(内線の場合は0)。
     */
    private int number;

    /**
     * 再生用のMediaPlayer。
     */
    private NxMusicPlayer nxMediaPlayer = new NxMusicPlayer();

    /**
     * 選択された着信メロディNo。
     */
    private int localMelodyNo = 0;

    @Override
    protected void initField(Iterator<?> it) throws IllegalArgumentException, ClassCastException, NoSuchElementException {
        // The first extra must be an Integer. A missing value throws NoSuchElementException and
        // another type throws ClassCastException, as declared.
        number = Integer.class.cast(it.next());
        nxMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    @Override
    protected List<String> source() {
        List<String> source = Utils.newArrayList();
        // Names are formatted with 1 to 16, so list position plus one equals the melody number
        // used in onItemClick.
        for (int i = 0; i < 16; i++) {
            source.add(getString(R.string.setting_incoming_melody_name, i + 1));
        }

        return source;
    }

    @Override
    protected String title() {
        // 着信メロディの選択
        return getString(R.string.sm_system_incoming_melody_select_title);
    }

    /**
     * {@inheritDoc}
     * 一覧項目がクリックされたことを表します。
     * (1)項目位置から着信メロディを取得します。
     * (2)「未登録」に設定されている場合は再生しません。
     * (3)内蔵メロディに設定されている場合どれを再生すればいいかは項目位置から取得し再生します。
     * (4)内蔵以外のメロディに設定されている場合、ファイルパスが設定されていれば
     *    着信メロディを再生します。
     * (5)確認ダイアログを表示します。
     */
    @Override
    protected void onItemClick(int position) {
        // Position 0 becomes melody 1. This number selects both the database record and the preset
        // asset name.
        localMelodyNo = position + 1;

        IncomingMelody incomingMelody = getDb().getDaoFactory().getIncomingMelodyDao().read(localMelodyNo);
        String melodyFilePath = incomingMelody.getMelodyFilePath();

        // 「未設定」を選択時は再生しない
        if (!incomingMelody.isNone()) {
            // 「内蔵メロディ」を選択した場合、再生する項目位置から再生するアセットファイル名を生成
            if (incomingMelody.isUsePreset()) {
                AssetManager am = getAssets();
                try {
                    // 再生するアセットファイルを生成
                    String melodyPath = String.format("melody/preset_melody_%02d.wav", localMelodyNo);
                    // For melody 7 the formatted path is melody/preset_melody_07.wav. If openFd
                    // cannot open it, the IOException reaches the catch below.
                    AssetFileDescriptor melodyAssetFile = am.openFd(melodyPath);
                    nxMediaPlayer.setDataSource(melodyAssetFile);
                    nxMediaPlayer.play();
                } catch (IOException e) {
                    // アセットファイルの再生に失敗したときの処理
                    Toast.makeText(this, R.string.toast_message_fail_to_play_melody, //
                          Toast.LENGTH_LONG).show();
                    finish();
                    // Returning after finish keeps the confirmation dialog from opening on a
                    // closing screen. The same applies to the file branch below.
                    return;
                }
            } else if (melodyFilePath.length() > 0) {
                // This branch is reached only when the stored path is non-empty. An empty path
                // skips playback but still leads to the dialog.
                try {
                    // 着信メロディを再生する
                    nxMediaPlayer.setDataSource(melodyFilePath);
                    nxMediaPlayer.play();
                } catch (IOException e) {
                    // setDataSource()が失敗したときの処理
                    Toast.makeText(this, R.string.toast_message_fail_to_play_melody, //
                          Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
            }
        }

        // Reached when the melody is unset, has no file path, or started playing. Playback
        // failures have already returned.
        showConfirmationDialog(getString(R.string.register_confirmation_text));
    }

    @Override
    protected void onOk() throws IllegalArgumentException, DatabaseException {
        // 再生中の場合有無を言わずに停止
        nxMediaPlayer.stop();

        // The sequence starts with extension key, enter, special dial 5059, the key for the
        // received number, then dial key 2.
        Dialer dialer = dialing();
        dialer.key(BasicKeyType.EXTENSION_KEY).key(BasicKeyType.ENTER_KEY) //
              .specialDial(5059) //
              .key(BasicKeyType.valueOf(number)).key(BasicKeyType.DIAL_KEY_2);
        // Melody 1 adds no down presses, and melody 5 adds four. If localMelodyNo is still 0, the
        // loop adds none.
        for (int k = 0; k < localMelodyNo - 1; k++) {
            dialer.key(BasicKeyType.DOWN_ARROW_KEY);
        }
        dialer.key(BasicKeyType.ENTER_KEY).execute();

        startActivity(ActivityStarters.base(this) //
              .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) //
              .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

        super.onOk();
    }

    @Override
    protected void onCancel() {
        // 再生中の場合有無を言わずに停止
        nxMediaPlayer.stop();
    }

}
