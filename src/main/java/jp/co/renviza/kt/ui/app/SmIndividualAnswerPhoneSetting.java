/*
 * Sets up individual answer-phone settings on a line-key screen. onDatabaseBind looks up line keys
 * of type 217 and dials extension, enter and the first such key. updateLineKeyView then marks keys
 * of type 1 or 2 as usable and records their views in enabledViews, which getLamp and
 * onLineKeyClick consult to route lamp updates and forward clicks. onOk dials enter and returns to
 * the base screen, and onPause ends the call.
 */
package jp.co.renviza.kt.ui.app;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.Toast;

import java.util.Map;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.bean.LineKeyDisplayInformation;
import jp.co.renviza.kt.bean.LineKeyInformation;
import jp.co.renviza.kt.common.BasicKeyType;
import jp.co.renviza.kt.common.KeyType;
import jp.co.renviza.kt.core.KeyChangeListener;
import jp.co.renviza.kt.database.DaoFactory;
import jp.co.renviza.kt.database.DatabaseException;
import jp.co.renviza.kt.ui.widget.LineKeyView;
import jp.co.renviza.kt.util.Utils;
import jp.co.renviza.kt.util.logging.LoggerManager;

public class SmIndividualAnswerPhoneSetting extends AbstractLineKeyUiActivity {

    /**
     * Views of the usable keys, keyed by key type; until updateLineKeyView fills it, lamp lookups
     * fall back to the superclass and clicks are ignored.
     */
    private Map<KeyType, LineKeyView> enabledViews = Utils.newHashMap();

    @Override
    protected String title() {
        return getString(R.string.sm_individual_answer_phone_setting_title);
    }

    @Override
    protected void onOk() throws IllegalArgumentException, DatabaseException {
        new AbstractSystemMenuActivity.Dialer(getKt(), getDb().getDaoFactory(), this.service)
            .key(BasicKeyType.ENTER_KEY).execute();
        startActivity(ActivityStarters.base(this).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(
            Intent.FLAG_ACTIVITY_CLEAR_TOP));
        super.onOk();
    }

    @Override
    protected KeyChangeListener getLamp(KeyType keyType) {
        return !enabledViews.containsKey(keyType) ? super.getLamp(keyType) : enabledViews.get(keyType);
    }

    @Override
    protected void onLineKeyClick(KeyType lkType) {
        // Clicks on keys not recorded as usable are dropped.
        if (enabledViews.containsKey(lkType)) {
            getKt().click(lkType);
        }
    }

    @Override
    protected void onPause() {
        // Ends the call on every pause, whether or not onOk ran.
        getKt().endCall();
        super.onPause();
    }

    @Override
    protected void onDatabaseBind() {
        try {
            DaoFactory factory = getDb().getDaoFactory();
            Map<Integer, LineKeyInformation> svks = factory.getLineKeyInformationDao().findByType(217);

            // With no type-217 key the activity finishes and returns before the superclass bind
            // runs.
            if (svks.isEmpty()) {
                LoggerManager.getLogger("kt.ui.app").warning(Messages.FAIL_TO_GET_SERVICE_KEY.toString());
                // サービスキーが取れなかった場合は画面を終了する
                Toast.makeText(getApplicationContext(), getString(R.string.sm_individual_answer_phone_setting_not_found_svk),
                    Toast.LENGTH_LONG).show();
                finish();
                return;
            }

            // Takes whichever entry the map's iterator yields first, so with several type-217 keys
            // the choice follows the map's iteration order.
            new AbstractSystemMenuActivity.Dialer(getKt(), factory, this.service)
                .key(BasicKeyType.EXTENSION_KEY)
                .key(BasicKeyType.ENTER_KEY)
                .linekey(svks.values().iterator().next().getNumber())
                .execute();

        } catch (IllegalArgumentException e) {
            Log.e("kt.ui.app", "サポートされていないダイヤルコードの入力が行われました。");
            Toast.makeText(this, "サポートされていないダイヤルコードの入力が行われました。", Toast.LENGTH_SHORT)
                .show();
        } catch (DatabaseException e) {
            Log.e("kt.ui.app", "データベースアクセス中にエラーが発生しました。対象のレコードが存在しない可能性があります。");
            Toast.makeText(this, "データベースアクセス中にエラーが発生しました。対象のレコードが存在しない可能性があります。", Toast.LENGTH_SHORT).show();
        } catch (NullPointerException e) {
            // A NullPointerException is handled like a database error; in every caught case the
            // screen stays open and the superclass bind still runs.
            Log.e("kt.ui.app", "データベースアクセス中にエラーが発生しました。対象のレコードが存在しない可能性があります。");
            Toast.makeText(this, "データベースアクセス中にエラーが発生しました。対象のレコードが存在しない可能性があります。", Toast.LENGTH_SHORT).show();
        }
        super.onDatabaseBind();
    }

    @Override
    protected void updateLineKeyView(
        LineKeyView view,
        LineKeyInformation info,
        LineKeyDisplayInformation display
    ) {

        final Drawable backDrawable;
        if (info.getType() != 1 &&
            info.getType() != 2) {
            backDrawable = getResources().getDrawable(R.drawable.lk_disable);
        } else {
            backDrawable = getResources().getDrawable(R.drawable.lk_free);
            // The map key is derived from the line key number through BasicKeyType.valueOf.
            enabledViews.put(BasicKeyType.valueOf(info.getNumber()), view);
        }
        view.setOffDrawable(backDrawable);
    }

}
