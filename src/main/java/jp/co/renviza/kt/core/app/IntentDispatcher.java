/*
 * Rewrites dial-type intents so that, while the service is in cooperation mode, they open
 * KtCooperationDialingActivity instead of their original target. The mode is read from the
 * AndroidKtService on every call rather than cached, so a mode change applies to the next intent.
 */
package jp.co.renviza.kt.core.app;

import android.app.Activity;
import android.content.Intent;

import jp.co.renviza.kt.ui.app.AndroidKtActivityImpl;
import jp.co.renviza.kt.ui.app.KtCooperationDialingActivity;
import jp.co.renviza.kt.util.Utils;

public class IntentDispatcher {
    private AndroidKtService service = null;

    public IntentDispatcher(AndroidKtService s) {
        service = s;
    }

    /**
     * 連携モードの場合に、発信系の Intent を KtCooperationDialingActivity 向けに作り直して返す。
     * 振り分け対象でない場合や、渡された Intent が null の場合は null を返す。
     */
    public Intent getDispatchIntent(Activity a, Intent org) {
        Intent newIntent = null;

        if (!Utils.isNull(org)) {
            String orgAction = org.getAction();

            // 連携モードでなく、KT のアクティビティからの場合は振り分けない
            AndroidKtService.Mode ktMode = service.getMode();
            // Outside cooperation mode, an intent from a KT activity returns null here. From any
            // other activity it also ends as null, because the cooperation check below fails.
            if (!AndroidKtService.Mode.COOPERATION_MODE.equals(ktMode) && (a instanceof AndroidKtActivityImpl)) {
                return null;
            }

            // Only CALL_PRIVILEGED and ACTION_DIAL are redirected; for example, ACTION_VIEW in
            // cooperation mode yields null.
            if (AndroidKtService.Mode.COOPERATION_MODE.equals(ktMode)
                    && (Utils.isEqual(orgAction, "android.intent.action.CALL_PRIVILEGED") || Utils.isEqual(orgAction,
                            Intent.ACTION_DIAL))) {
                // KT の連携ダイアル画面に発信を要求
                newIntent = new Intent(org);
                newIntent.setClass(a, KtCooperationDialingActivity.class);
            }
        }
        return newIntent;
    }

}
