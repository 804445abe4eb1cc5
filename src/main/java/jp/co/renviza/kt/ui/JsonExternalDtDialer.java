/*
 * Dials external and PBX-internal entries as individual key presses instead of outgoing calls, and
 * strips a leading "**" from external numbers. Internal entries are only logged and never dialed.
 */
package jp.co.renviza.kt.ui;

import jp.co.renviza.kt.core.AndroidKt;
import jp.co.renviza.kt.core.app.AndroidKtService;

public class JsonExternalDtDialer extends JsonDialer {

    public JsonExternalDtDialer(AndroidKtService service) {
        super(service);
    }

    @Override
    protected void onExternal(Object value) {
        AndroidKt kt = service.getKt();
        String dials = String.class.cast(value);
        // For example "**123" is stepped as "123", while "*123" is kept as is.
        if (dials.startsWith("**")) {
            dials = dials.substring(2);
        }
        stepDial(kt, dials);
    }

    @Override
    protected void onInternal(Object value) {

        LOGGER.warning(Messages.GUARD_INTERNAL_OUTGOING_IN_EXTERNAL_DT.toString(String.class
                .cast(value)));
    }

    @Override
    protected void onPbxInternal(Object value) {
        AndroidKt kt = service.getKt();
        stepDial(kt, String.class.cast(value));
    }

}
