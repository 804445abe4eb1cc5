/*
 * Keeps the quick buttons a user places on a grid of 3 faces × 2 columns × 3 rows, and dials from
 * them according to the current KT status. Buttons are loaded from the database, stored in a list
 * and in an occupancy grid, and written back through the DAO whenever they are registered, moved,
 * updated or removed. History-type buttons are also tracked one per type, so that a second button
 * of the same history type is refused. The nested HistoryProvider caches incoming and outgoing
 * call histories, both in date order and by frequency. It reloads them after each call and
 * whenever the status becomes IDEL.
 */
package jp.co.renviza.kt.ui.app;

import java.text.AttributedString;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import jp.co.renviza.kt.bean.CallHistory;
import jp.co.renviza.kt.bean.QuickButton;
import jp.co.renviza.kt.common.BasicKeyType;
import jp.co.renviza.kt.common.QuickButtonType;
import jp.co.renviza.kt.core.Key;
import jp.co.renviza.kt.core.KtStatus;
import jp.co.renviza.kt.core.StateListener;
import jp.co.renviza.kt.core.app.AndroidKtService;
import jp.co.renviza.kt.database.CallHistoryDao;
import jp.co.renviza.kt.database.DaoFactory;
import jp.co.renviza.kt.database.QuickButtonDao;
import jp.co.renviza.kt.ui.JsonDialer;
import jp.co.renviza.kt.ui.JsonExternalDtDialer;
import jp.co.renviza.kt.ui.JsonInternalDtDialer;
import jp.co.renviza.kt.util.Utils;
import jp.co.renviza.kt.util.logging.LoggerManager;

import org.json.JSONException;

class KtCooperationProcessor implements StateListener {

    protected static final Logger LOGGER = LoggerManager.getLogger("kt.ui.app");

    /**
     * Zero-length marker for "no free cell"; callers test for length != 3 rather than comparing
     * against this reference.
     */
    private static final int[] EMPTY_CELL = new int[0];

    private List<QuickButton> quickButtons = Utils.newArrayList();

    /**
     * Holds at most one button per history type. register uses it to refuse a duplicate, and
     * unregister removes the entry for the removed button's type.
     */
    private Map<QuickButtonType, QuickButton> historyButtons = Utils.newHashMap();

    private AndroidKtService service = null;

    private HistoryProvider historyProvider = null;

    // face > col > row
    private QuickButton[][][] table = new QuickButton[3][2][3];

    /**
     * Precondition: every stored button's face, column and row, extended by its spans, must fit
     * inside the 3×2×3 grid, or addInTable throws ArrayIndexOutOfBoundsException. HistoryProvider
     * is created last, and it loads histories immediately.
     */
    KtCooperationProcessor(AndroidKtService service) {
        this.service = service;

        DaoFactory fac = this.service.getDatabase().getDaoFactory();
        QuickButtonDao dao = fac.getQuickButtonDao();

        quickButtons.addAll(dao.find());

        for (QuickButton quickButton : quickButtons) {
            addInTable(quickButton);

            // If the database holds two buttons of the same history type, the later one overwrites
            // the earlier one in historyButtons, although both stay in the list and the grid.
            if (EnumSet.of(
                    QuickButtonType.INCOMING_HISTORY_BY_DATE,
                    QuickButtonType.INCOMING_HISTORY_BY_FREQUENCY,
                    QuickButtonType.OUTGOING_HISTORY_BY_DATE,
                    QuickButtonType.OUTGOING_HISTORY_BY_FREQUENCY).contains(quickButton.getType())) {
                historyButtons.put(quickButton.getType(), quickButton);
            }
        }

        historyProvider = new HistoryProvider(service);

    }

    @Override
    public void onActivated() {
    }

    @Override
    public void onDeactivated() {
    }

    @Override
    public void onKeyChange(Key key) {
    }

    @Override
    public void onLcdChange(List<AttributedString> lcdDisplayData) {

    }

    @Override
    public void onCallOccured(CallHistory history) {
        // Any call, incoming or outgoing, reloads all four cached lists from the DAO.
        historyProvider.refreshHistories();
    }

    @Override
    public void onStateChange(KtStatus status) {
        // Only the IDEL status triggers a reload; every other status leaves the cached lists as
        // they are.
        if (EnumSet.of(KtStatus.IDEL).contains(status)) {
            historyProvider.refreshHistories();
        }
    }

    @Override
    public void thrownException(Exception exception) {
    }

    /**
     * The bounds checks run before the occupancy loop so that the loop never indexes outside the
     * array. Example: columnIndex 1 with columnSpan 2 gives 1 + 2 - 1 = 2 >= 2 and returns false.
     * Negative indices are not checked.
     */
    protected boolean canAdd(int face, int columnIndex, int columnSpan, int rowIndex, int rowSpan) {
        if (face >= table.length) {
            return false;
        }
        if (columnIndex + columnSpan - 1 >= table[face].length) {
            return false;
        }
        // Row bounds are read from the last spanned column; every column has 3 rows, so any
        // spanned column would give the same result.
        if (rowIndex + rowSpan - 1 >= table[face][columnIndex + columnSpan - 1].length) {
            return false;
        }

        // The area is free only if every cell it covers is null; a single occupied cell rejects
        // it.
        for (int i = 0; i < columnSpan; i++) {
            for (int j = 0; j < rowSpan; j++) {
                if (table[face][columnIndex + i][rowIndex + j] != null) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Scans one face column by column, and within each column row by row, returning {face, column,
     * row} for the first fit. The face must be 0–2, because table[face] is read without a bounds
     * check.
     */
    protected int[] findEmptyCell(int columnSpan, int rowSpan, int face) {
        for (int i = 0; i < table[face].length; i++) {
            for (int j = 0; j < table[face][i].length; j++) {
                if (canAdd(face, i, columnSpan, j, rowSpan)) {
                    return new int[] { face, i, j };
                }
            }
        }

        return EMPTY_CELL;
    }

    /**
     * Scans faces in order and returns the first fit. Example: with face 0 full, a 1×2 button
     * checks face 1, column 0, row 0, finds rows 0–1 free and returns {1, 0, 0}.
     */
    protected int[] findEmptyCell(int columnSpan, int rowSpan) {
        for (int i = 0; i < table.length; i++) {
            for (int j = 0; j < table[i].length; j++) {
                for (int k = 0; k < table[i][j].length; k++) {
                    if (canAdd(i, j, columnSpan, k, rowSpan)) {
                        return new int[] { i, j, k };
                    }
                }
            }
        }

        return EMPTY_CELL;
    }

    /**
     * The data type selects the JSON builder: 0 internal, 1 external, 2 pbxInternal. Any other
     * value leaves query null, so nothing is dialed. Passing INCOMING_HISTORY_BY_DATE applies the
     * history rules, so type 0 is refused while the status is WAIT_FOR_EXTERNAL_DIAL_INPUT.
     */
    void dial(int dataType, String dial) {
        try {
            if (canDial(QuickButtonType.INCOMING_HISTORY_BY_DATE, dataType)) {
                JsonDialer.Builder builder = new JsonDialer.Builder();
                String query = null;
                switch (dataType) {
                    case 0:
                        query = builder.internal(dial).toJsonString();
                        break;
                    case 1:
                        query = builder.external(dial).toJsonString();
                        break;
                    case 2:
                        query = builder.pbxInternal(dial).toJsonString();
                        break;
                    default:
                        break;
                }
                if (query != null) {
                    JsonDialer dialer = newJsonDialer(service, service.getKt().getStatus());
                    // newJsonDialer returns null for statuses outside its three cases, and this
                    // check skips dialing in that case.
                    if (Utils.isNotNull(dialer)) {
                        dialer.dial(query);
                    }
                }
            }
        } catch (JSONException e) {
            LOGGER.warning(Messages.LOG_FAIL_PARSE_DIAL_INFO.toString());
        }
    }

    /**
     * The index and button give the data type checked by canDial. The index selects a history row
     * or is ignored for favorites. What is dialed is always the button's stored dial JSON.
     */
    void dial(int index, QuickButton quickButton) {
        try {
            final KtStatus status = service.getKt().getStatus();
            final JsonDialer dialer = newJsonDialer(service, status);
            // canDial only passes in the three statuses that newJsonDialer maps to a dialer, so
            // the dialer is non-null here unless the status changes between the two reads.
            if (canDial(quickButton.getType(), getCallHistoryDataType(index, quickButton))) {
                dialer.dial(quickButton.getDials());
            }
        } catch (JSONException e) {
            LOGGER.warning(Messages.LOG_FAIL_PARSE_DIAL_INFO.toString(""));
        }
    }

    /**
     * IDEL maps to the plain dialer, the two dial-input waiting states map to their specific
     * dialers, and any other status maps to null.
     */
    protected static JsonDialer newJsonDialer(AndroidKtService service, KtStatus status) {
        return
                status.equals(KtStatus.IDEL) ? new JsonDialer(service) :
                        status.equals(KtStatus.WAIT_FOR_INTERNAL_DIAL_INPUT) ? new JsonInternalDtDialer(service) :
                                status.equals(KtStatus.WAIT_FOR_EXTERNAL_DIAL_INPUT) ? new JsonExternalDtDialer(service) : null;

    }

    /**
     * Always uses the plain JsonDialer with the given prefix. There is no canDial check and no
     * status-based choice of dialer.
     */
    void dial(String prefix, QuickButton quickButton) {
        try {
            new JsonDialer(service).dial(prefix, quickButton.getDials());
        } catch (JSONException e) {
            LoggerManager.getLogger("kt.ui.app").warning(Messages.LOG_FAIL_QUICK_BUTTON_DIAL.toString(e.getMessage())
            );
        }
    }

    /**
     * Returns the internal list itself, so callers see later registrations and removals.
     */
    List<? extends QuickButton> getQuickButtons() {
        return quickButtons;
    }

    HistoryProvider history() {
        return historyProvider;
    }

    /**
     * Returns null when no free cell fits the button's spans, or when a button of the same history
     * type already exists. The free cell is searched before the type check. The position is set
     * before addInTable, which reads face, column and row to mark the cells.
     */
    QuickButton register(QuickButton quickButton) {
        int[] emptyCell = findEmptyCell(quickButton.getColumnSpan(), quickButton.getRowSpan());

        if (emptyCell.length != 3) {
            return null;
        }

        if (historyButtons.containsKey(quickButton.getType())) {
            return null;
        }

        quickButton.setFace(emptyCell[0]);
        quickButton.setColumn(emptyCell[1]);
        quickButton.setRow(emptyCell[2]);

        QuickButton.truncateName(quickButton);

        quickButtons.add(quickButton);

        // System-setting buttons take the current account's extension number when they are
        // registered.
        if (EnumSet.of(QuickButtonType.SYSTEM_SETTING).contains(quickButton.getType())) {
            quickButton.setExtensionNo(service.getAccount().getExtensionNo());
        }
        if (EnumSet.of(
                QuickButtonType.INCOMING_HISTORY_BY_DATE,
                QuickButtonType.INCOMING_HISTORY_BY_FREQUENCY,
                QuickButtonType.OUTGOING_HISTORY_BY_DATE,
                QuickButtonType.OUTGOING_HISTORY_BY_FREQUENCY).contains(quickButton.getType())) {
            historyButtons.put(quickButton.getType(), quickButton);
        }

        addInTable(quickButton);

        // The database row is created last. If create throws, the list, the grid and
        // historyButtons have already been updated.
        getDaoFactory().getQuickButtonDao().create(quickButton);

        return quickButton;
    }


    /**
     * Always creates a 1×1 FAVORITE button in the first free cell, or returns null when the grid
     * is full. A data type other than 0, 1 or 2 adds nothing to the builder, but the button is
     * still created.
     */
    QuickButton registerByHistory(CallHistory callHistory) {
        int[] emptyCell = findEmptyCell(1, 1);
        if (emptyCell.length != 3) {
            return null;
        }

        try {
            QuickButton quickButton = new QuickButton();
            JsonDialer.Builder builder = new JsonDialer.Builder();
            switch (callHistory.getDataType()) {
                case 0:
                    builder.internal(callHistory.getDial());
                    break;
                case 1:
                    builder.external(callHistory.getDial());
                    break;
                case 2:
                    builder.pbxInternal(callHistory.getDial());
                    break;
                default:
                    break;
            }

            // If the name is blank after trimming, the dial string becomes the label.
            quickButton.setName(Utils.isNullOrEmpty(callHistory.getName().trim()) ?
                    callHistory.getDial() :
                    callHistory.getName());
            QuickButton.truncateName(quickButton);

            quickButton.setType(QuickButtonType.FAVORITE);
            quickButton.setFace(emptyCell[0]);
            quickButton.setColumn(emptyCell[1]);
            quickButton.setRow(emptyCell[2]);
            quickButton.setColumnSpan(1);
            quickButton.setRowSpan(1);
            quickButton.setDials(builder.toJsonString());

            quickButtons.add(quickButton);

            addInTable(quickButton);

            getDaoFactory().getQuickButtonDao().create(quickButton);

            return quickButton;
        } catch (JSONException e) {
            LoggerManager.getLogger("kt.ui.app").warning(
                    Messages.LOG_FAIL_MAKE_DIAL_INFO.toString(e.getMessage())
            );
        }

        return null;
    }

    /**
     * Clears the button from the list, the grid, the history map (keyed by its type) and the
     * database. The grid must be cleared using the button's current position fields.
     */
    void unregister(QuickButton quickButton) {
        quickButtons.remove(quickButton);
        removeInTable(quickButton);
        historyButtons.remove(quickButton.getType());
        getDaoFactory().getQuickButtonDao().delete(quickButton);
    }

    DaoFactory getDaoFactory() {
        return service.getDatabase().getDaoFactory();
    }

    /**
     * Persists only; the grid is not touched, so position or span changes must go through move.
     */
    void update(QuickButton quickButton) {
        QuickButtonDao dao = getDaoFactory().getQuickButtonDao();
        dao.update(quickButton);
    }

    /**
     * Old cells are cleared before the position fields are overwritten; in the reverse order, the
     * old cells would stay occupied. There is no bounds or overlap check here: cells of another
     * button in the target area are overwritten.
     */
    void move(QuickButton quickButton, int face, int columnIndex, int columnSpan, int rowIndex, int rowSpan) {
        QuickButtonDao dao = getDaoFactory().getQuickButtonDao();
        removeInTable(quickButton);

        quickButton.setFace(face);
        quickButton.setColumn(columnIndex);
        quickButton.setColumnSpan(columnSpan);
        quickButton.setRow(rowIndex);
        quickButton.setRowSpan(rowSpan);

        addInTable(quickButton);
        dao.update(quickButton);
    }

    /**
     * The base result is true only in IDEL or either dial-input waiting state. History and
     * favorite buttons are also refused for data type -1, and for type 0 while waiting for
     * external input. Example: FAVORITE with type 1 in IDEL gives true, and type 0 in
     * WAIT_FOR_EXTERNAL_DIAL_INPUT gives false. SYSTEM_SETTING has its own rule and skips the base
     * result.
     */
    boolean canDial(QuickButtonType buttonType, int callHistoryDataType) {
        KtStatus status = service.getKt().getStatus();
        boolean canDial = EnumSet.of(KtStatus.IDEL, KtStatus.WAIT_FOR_INTERNAL_DIAL_INPUT, KtStatus.WAIT_FOR_EXTERNAL_DIAL_INPUT).contains(status);
        switch (buttonType) {
            case OUTGOING_HISTORY_BY_DATE:
            case OUTGOING_HISTORY_BY_FREQUENCY:
            case INCOMING_HISTORY_BY_DATE:
            case INCOMING_HISTORY_BY_FREQUENCY:
            case FAVORITE:
                if (callHistoryDataType == 0 && status.equals(KtStatus.WAIT_FOR_EXTERNAL_DIAL_INPUT)) {
                    return false;
                } else if (callHistoryDataType == -1) {
                    return false;
                }
                break;
            case SYSTEM_SETTING:
                // Allowed only in IDEL or while waiting for internal input, and only when the
                // extension key is not held.
                return EnumSet.of(KtStatus.IDEL, KtStatus.WAIT_FOR_INTERNAL_DIAL_INPUT).contains(status) && !service.getKt().isKeyIHold(BasicKeyType.EXTENSION_KEY);
            default:
                break;
        }
        return canDial;
    }

    /**
     * Returns -1 in these cases: the index is beyond the trimmed history list, the dial type is
     * unrecognised, the dial JSON fails to parse, or the button type is neither history nor
     * favorite. Example: with rowSpan 2, only indices 0 and 1 can give a real type.
     */
    int getCallHistoryDataType(int index, QuickButton quickButton) {
        int retVal = -1;
        switch (quickButton.getType()) {
            case OUTGOING_HISTORY_BY_DATE:
            case OUTGOING_HISTORY_BY_FREQUENCY:
            case INCOMING_HISTORY_BY_DATE:
            case INCOMING_HISTORY_BY_FREQUENCY:
                List<? extends CallHistory> histories = getCallHistory(quickButton);
                if (index < histories.size()) {
                    CallHistory history = histories.get(index);
                    retVal = history.getDataType();
                }
                break;
            case FAVORITE:
                try {
                    String dialType = new JsonDialer(service).getDialType(quickButton.getDials());
                    if (dialType.equalsIgnoreCase("internal")) {
                        retVal = 0;
                    } else if (dialType.equalsIgnoreCase("external")) {
                        retVal = 1;
                    } else if (dialType.equalsIgnoreCase("pbxInternal")) {
                        retVal = 2;
                    }
                } catch (JSONException e) {
                    LOGGER.warning(Messages.LOG_FAIL_PARSE_DIAL_INFO.toString(e.getMessage()));
                }
                break;
            default:
                break;
        }
        return retVal;
    }

    /**
     * Stores the same button reference in every cell it spans. Example: face 0, column 0, row 1
     * with spans 2×2 fills (0,0,1), (0,0,2), (0,1,1) and (0,1,2).
     */
    private void addInTable(QuickButton quickButton) {
        for (int i = 0; i < quickButton.getColumnSpan(); i++) {
            for (int j = 0; j < quickButton.getRowSpan(); j++) {
                table[quickButton.getFace()][quickButton.getColumn() + i][quickButton.getRow() + j] = quickButton;
            }
        }
    }

    /**
     * Uses the button's current position fields, so it must run before those fields change.
     */
    private void removeInTable(QuickButton quickButton) {
        for (int i = 0; i < quickButton.getColumnSpan(); i++) {
            for (int j = 0; j < quickButton.getRowSpan(); j++) {
                table[quickButton.getFace()][quickButton.getColumn() + i][quickButton.getRow() + j] = null;
            }
        }
    }

    /**
     * Non-history types get an empty list. History lists are cut to rowSpan entries; the cut list
     * is a subList view of the cached list.
     */
    protected List<? extends CallHistory> getCallHistory(QuickButton quickButton) {
        List<? extends CallHistory> histories = Collections.emptyList();
        switch (quickButton.getType()) {
            case OUTGOING_HISTORY_BY_DATE:
                histories = history().outgoingByDate();
                break;
            case OUTGOING_HISTORY_BY_FREQUENCY:
                histories = history().outgoingByFrequency();
                break;
            case INCOMING_HISTORY_BY_DATE:
                histories = history().incomingByDate();
                break;
            case INCOMING_HISTORY_BY_FREQUENCY:
                histories = history().incomingByFrequency();
                break;
            default:
                break;
        }
        if (histories.size() > quickButton.getRowSpan()) {
            histories = histories.subList(0, quickButton.getRowSpan());
        }
        return histories;
    }

    /**
     * True only for a history-type button whose index falls within the trimmed list.
     */
    protected boolean isCallHistoryRegistered(int index, QuickButton quickButton) {
        boolean retVal = false;
        if (QuickButtonType.isHistory(quickButton.getType())) {
            List<? extends CallHistory> histories = getCallHistory(quickButton);
            if (index < histories.size()) {
                retVal = true;
            }
        }
        return retVal;
    }

    /**
     * refreshHistories replaces each cached list reference as a whole. A list handed out earlier
     * keeps its old contents.
     */
    static class HistoryProvider {

        private AndroidKtService service = null;

        private List<? extends CallHistory> incomingHistoriesByDate = Utils.newArrayList();

        private List<? extends CallHistory> incomingHistoriesByFrequency = Utils.newArrayList();

        private List<? extends CallHistory> outgoingHistoriesByDate = Utils.newArrayList();

        private List<? extends CallHistory> outgoingHistoriesByFrequency = Utils.newArrayList();

        /**
         * Sorts groups in descending order of size. Sizes are non-negative, so rhs - lhs cannot
         * overflow.
         */
        private Comparator<List<CallHistory>> frequency = new Comparator<List<CallHistory>>() {

            @Override
            public int compare(List<CallHistory> lhs, List<CallHistory> rhs) {
                return rhs.size() - lhs.size();
            }
        };

        /**
         * Groups entries by dial string with equals, keeping input order within each group.
         */
        static Map<String, List<CallHistory>> forDial(List<? extends CallHistory> callHistories) {
            Map<String, List<CallHistory>> rv = Utils.newHashMap();
            for (CallHistory callHistory : callHistories) {
                if (rv.containsKey(callHistory.getDial())) {
                    rv.get(callHistory.getDial()).add(callHistory);
                } else {
                    List<CallHistory> list = Utils.newArrayList();
                    list.add(callHistory);
                    rv.put(callHistory.getDial(), list);
                }
            }
            return rv;
        }

        public HistoryProvider(AndroidKtService service) {
            this.service = service;
            refreshHistories();
        }

        /**
         * Returns one entry per distinct dial: the first of its group, ordered by occurrence
         * count. Example: dials A, B, A, C, A, B give [first A, first B, C]. The sort is stable,
         * so ties keep the order of map.values().
         */
        public List<CallHistory> sortFrequency(List<? extends CallHistory> callHistories) {
            Map<String, List<CallHistory>> map = forDial(callHistories);
            List<List<CallHistory>> list = new ArrayList<>(map.values());
            Collections.sort(list, frequency);

            List<CallHistory> rv = Utils.newArrayList();

            for (List<CallHistory> list1 : list) {
                rv.add(list1.get(0));
            }

            return rv;
        }

        /**
         * Both lists are fetched before any field is assigned. The date-ordered fields hold the
         * DAO lists as returned.
         */
        protected void refreshHistories() {
            CallHistoryDao dao = service.getDatabase().getDaoFactory().getCallHistoryDao();

            List<? extends CallHistory> incomings = dao.findIncomingHistory();
            List<? extends CallHistory> outgoings = dao.findOutgoingHistory();

            incomingHistoriesByDate = incomings;
            incomingHistoriesByFrequency = sortFrequency(incomings);

            outgoingHistoriesByDate = outgoings;
            outgoingHistoriesByFrequency = sortFrequency(outgoings);
        }

        List<? extends CallHistory> incomingByDate() {
            return incomingHistoriesByDate;
        }

        List<? extends CallHistory> incomingByFrequency() {
            return incomingHistoriesByFrequency;
        }

        List<? extends CallHistory> outgoingByDate() {
            return outgoingHistoriesByDate;
        }

        List<? extends CallHistory> outgoingByFrequency() {
            return outgoingHistoriesByFrequency;
        }
    }

}
