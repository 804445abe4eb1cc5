/*
 * Replays a JSON dial script on the phone held by an AndroidKtService, and builds such scripts. A
 * script has the shape {"dial":[{"type":..,"value":..},...]}. Builder appends one object per call.
 * dial(String) parses the array and hands each object, in order, to dial(JSONObject), which picks
 * an on* handler by type. Subclasses override the on* handlers to change how external, internal
 * and PBX-internal numbers are sent, and reuse stepDial to press keys one at a time.
 */
package jp.co.renviza.kt.ui;

import java.util.List;
import java.util.logging.Logger;

import jp.co.renviza.kt.bean.SpecialDial;
import jp.co.renviza.kt.command.alpha.OrgInstrcution;
import jp.co.renviza.kt.common.BasicKeyType;
import jp.co.renviza.kt.common.KeyType;
import jp.co.renviza.kt.core.AndroidKt;
import jp.co.renviza.kt.core.app.AndroidKtService;
import jp.co.renviza.kt.database.DatabaseException;
import jp.co.renviza.kt.util.logging.LoggerManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonDialer {

    /**
     * Collects dial entries in call order. toJsonString can be called at any time; it serializes
     * every entry added so far and does not clear them.
     */
    public static class Builder {
        private JSONArray dials = new JSONArray();

        public Builder() throws JSONException {
            dials = new JSONArray();
        }

        /**
         * Adds one "key" entry for each key that BasicKeyType.dialValues returns. A string it
         * rejects surfaces as JSONException, and entries added by earlier calls stay in the
         * builder.
         */
        public Builder dial(String dial) throws JSONException {
            List<BasicKeyType> list;
            try {
                list = BasicKeyType.dialValues(dial);
            } catch (IllegalArgumentException e) {
                throw new JSONException(e.getMessage());
            }
            for (KeyType type : list) {
                key(type);
            }
            return this;
        }

        public Builder external(String dial) throws JSONException {
            return put(TYPE_EXTERNAL, dial);
        }

        public Builder internal(String dial) throws JSONException {
            return put(TYPE_INTERNAL, dial);
        }

        public Builder key(KeyType key) throws JSONException {
            return put(TYPE_KEY, key);
        }

        /**
         * The int is stored as a JSON number, which onLineKey reads back through Number.intValue.
         */
        public Builder linekey(int lineKeyType) throws JSONException {
            return put(TYPE_LINE_KEY, lineKeyType);
        }

        public Builder pbxInternal(String dial) throws JSONException {
            return put(TYPE_PBX_INTERNAL, dial);
        }

        /**
         * The function number is looked up later in the special dial table by onSpecialDial.
         */
        public Builder specialDial(int function) throws JSONException {
            return put(TYPE_SPECIAL_DIAL, function);
        }

        public String toJsonString() throws JSONException {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(KEY_DIAL, dials);
            return jsonObject.toString();
        }

        protected Builder put(String type, Object value) throws JSONException {
            JSONObject obj = new JSONObject();
            obj.put(KEY_TYPE, type);
            obj.put(KEY_VALUE, value);
            dials.put(obj);
            return this;
        }
    }

    private static final String KEY_DIAL = "dial";
    private static final String KEY_TYPE = "type";
    private static final String KEY_VALUE = "value";
    public static final String TYPE_EXTERNAL = "external";
    public static final String TYPE_INTERNAL = "internal";

    public static final String TYPE_KEY = "key";
    public static final String TYPE_LINE_KEY = "lineKey";

    public static final String TYPE_PBX_INTERNAL = "pbxInternal";
    public static final String TYPE_SPECIAL_DIAL = "specialDial";

    protected static final Logger LOGGER = LoggerManager.getLogger("kt.ui");

    /**
     * Presses each key parsed from the dial string, in string order, on the given phone.
     * Subclasses call it to dial key by key instead of calling outgoing.
     */
    static void stepDial(AndroidKt kt, String dials) {
        List<? extends KeyType> dialTypes = BasicKeyType.dialValues(dials);
        for (int i = 0; i < dialTypes.size(); i++) {
            kt.click(dialTypes.get(i));
        }
    }

    protected AndroidKtService service = null;

    public JsonDialer(AndroidKtService service) {
        this.service = service;
    }

    /**
     * Entries run in array order and are not rolled back, so keys pressed by earlier entries stay
     * pressed if a later entry fails. DatabaseException is unchecked, which is why it is caught
     * around the loop; it is logged and rethrown as JSONException carrying the whole query.
     */
    public void dial(String query) throws JSONException {
        JSONArray dial = new JSONObject(query).getJSONArray(KEY_DIAL);
        if (dial == null) {
            throw new JSONException(query);
        }
        try {
            for (int i = 0; i < dial.length(); i++) {
                dial(dial.getJSONObject(i));
            }
        } catch (DatabaseException e) {
            LOGGER.warning(Messages.FAIL_TO_GET_SPECIAL_DIAL.toString(e.getMessage()));
            throw new JSONException(query);
        }
    }

    /**
     * The prefix keys are pressed before the query is even parsed, so a malformed query is
     * detected only after the prefix has been sent.
     */
    public void dial(String prefix, String query) throws JSONException {
        for (KeyType key : BasicKeyType.dialValues(prefix)) {
            service.getKt().click(key);
        }
        dial(query);
    }

    /**
     * Type names are matched ignoring case, and an entry of an unknown type is skipped without
     * error. IllegalArgumentException, such as one from BasicKeyType.valueOf, becomes
     * JSONException.
     */
    protected void dial(JSONObject jsonObject) throws JSONException {
        String type = jsonObject.getString(KEY_TYPE);
        Object value = jsonObject.get(KEY_VALUE);
        if (type == null || value == null) {
            throw new JSONException("invalid dial format...");
        }
        try {
            if (type.equalsIgnoreCase(TYPE_INTERNAL)) {
                onInternal(value);
            } else if (type.equalsIgnoreCase(TYPE_EXTERNAL)) {
                onExternal(value);
            } else if (type.equalsIgnoreCase(TYPE_PBX_INTERNAL)) {
                onPbxInternal(value);
            } else if (type.equalsIgnoreCase(TYPE_LINE_KEY)) {
                onLineKey(value);
            } else if (type.equalsIgnoreCase(TYPE_SPECIAL_DIAL)) {
                onSpecialDial(value);
            } else if (type.equalsIgnoreCase(TYPE_KEY)) {
                onKey(value);
            }
        } catch (IllegalArgumentException e) {// 想定外
            throw new JSONException(e.getMessage());
        }
    }

    /**
     * Reports only the type of the first entry and runs nothing. An empty array is rejected with
     * JSONException.
     */
    public String getDialType(String query) throws JSONException {
        JSONArray dial = new JSONObject(query).getJSONArray(KEY_DIAL);
        if (dial == null) {
            throw new JSONException(query);
        }
        if (dial.length() == 0) {
            throw new JSONException(query);
        }
        return dial.getJSONObject(0).getString(KEY_TYPE);
    }

    protected void onExternal(Object value) {
        String dial = String.class.cast(value);
        service.getKt().outgoing(dial, OrgInstrcution.Type.EXTERNAL);
    }

    protected void onInternal(Object value) {
        String dial = String.class.cast(value);
        service.getKt().outgoing(dial, OrgInstrcution.Type.INTERNAL);
    }

    /**
     * The value is a key name given to BasicKeyType.valueOf. Only keys that isLineKey accepts get
     * the pause, so other keys are pressed back to back.
     */
    protected void onKey(Object value) {
        KeyType key = BasicKeyType.valueOf(String.class.cast(value));
        service.getKt().click(key);
        if (BasicKeyType.isLineKey((BasicKeyType) key)) {
            try {
                Thread.sleep(900);// ラインキー押下後に待機
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * intValue truncates the number, so 3.7 is passed to BasicKeyType.valueOf as 3. The pause
     * follows every press.
     */
    protected void onLineKey(Object value) {
        int lkNo = Number.class.cast(value).intValue();
        KeyType key = BasicKeyType.valueOf(lkNo);
        service.getKt().click(key);
        try {
            Thread.sleep(900);// ラインキー押下後に待機
        } catch (InterruptedException e) {
        }
    }

    protected void onPbxInternal(Object value) {
        String dial = String.class.cast(value);
        service.getKt().outgoing(dial, OrgInstrcution.Type.PBX_INTERNAL);
    }

    /**
     * Reads the record for the function number and presses each key of its stored number. A failed
     * read presses nothing for this entry and ends the whole script through the catch in
     * dial(String).
     */
    protected void onSpecialDial(Object value) {
        int function = Number.class.cast(value).intValue();
        SpecialDial sp = service.getDatabase().getDaoFactory().getSpecialDialDao().read(function);
        List<? extends KeyType> keys = BasicKeyType.dialValues(sp.getNumber());
        for (KeyType key : keys) {
            service.getKt().click(key);
        }
    }
}
