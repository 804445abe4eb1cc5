/*
 * Dials internal entries as plain key presses. External and PBX-internal entries first press the
 * keys of special dial record 3001, wait three seconds, then press the number; external numbers
 * also lose a leading "**". If the record can't be read, a warning is logged and that entry dials
 * nothing, so the DatabaseException never reaches dial(String).
 */
package jp.co.renviza.kt.ui;

import jp.co.renviza.kt.bean.SpecialDial;
import jp.co.renviza.kt.core.AndroidKt;
import jp.co.renviza.kt.core.app.AndroidKtService;
import jp.co.renviza.kt.database.DatabaseException;

public class JsonInternalDtDialer extends JsonDialer {

    public JsonInternalDtDialer(AndroidKtService service) {
        super(service);
    }

    @Override
    protected void onExternal(Object value) {
        try {
            SpecialDial specialDial = service.getDatabase().getDaoFactory().getSpecialDialDao()
                    .read(3001);
            AndroidKt kt = service.getKt();
            stepDial(kt, specialDial.getNumber());
            // If this wait is interrupted, the catch skips the remaining steps, so the prefix has
            // been pressed but the number is not.
            Thread.sleep(3000);
            String dials = String.class.cast(value);
            if (dials.startsWith("**")) {
                dials = dials.substring(2);
            }
            stepDial(kt, dials);
        } catch (DatabaseException e) {
            LOGGER.warning(Messages.FAIL_TO_GET_SPECIAL_DIAL.toString(3001));
        } catch (InterruptedException e) {
        }
    }

    @Override
    protected void onInternal(Object value) {
        AndroidKt kt = service.getKt();
        stepDial(kt, String.class.cast(value));
    }

    @Override
    protected void onPbxInternal(Object value) {
        try {
            SpecialDial specialDial = service.getDatabase().getDaoFactory().getSpecialDialDao()
                    .read(3001);
            AndroidKt kt = service.getKt();
            stepDial(kt, specialDial.getNumber());
            Thread.sleep(3000);
            stepDial(kt, String.class.cast(value));
        } catch (DatabaseException e) {
            LOGGER.warning(Messages.FAIL_TO_GET_SPECIAL_DIAL.toString(3001));
        } catch (InterruptedException e) {
        }
    }
}
