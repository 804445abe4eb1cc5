/*
 * Routes call-history operations to one of two table pairs: the cooperation_ tables or the plain
 * incoming_history and outgoing_history tables. It does this by rewriting the inherited
 * incomingHistoryTable and outgoingHistoryTable fields just before it delegates to
 * SqliteCallHistoryDao. Single-record operations choose the pair from the runtime type of the bean
 * or Id passed in. Find and count operations query both pairs in turn and merge or add up the
 * results. The table names are instance state shared with the superclass, so every delegated call
 * depends on the switch that ran just before it.
 */
package jp.co.renviza.kt.database;

import android.database.sqlite.SQLiteDatabase;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import jp.co.renviza.kt.bean.CallHistory;
import jp.co.renviza.kt.bean.CooperationCallHistory;
import jp.co.renviza.kt.util.Utils;

/**
 * SQLite に記録された連携モード中の着信/発信履歴を操作するデータオブジェクトが実装したクラスです。
 */
class SqliteCooperationCallHistoryDao extends SqliteCallHistoryDao implements CallHistoryDao {

    // 操作対象テーブル名を決定。
    private void changeTableByCallHistory(CallHistory callHistory) {

        // A CooperationCallHistory selects the cooperation tables. Any other value falls to the
        // plain tables, including null, because instanceof is false for null.
        if (callHistory instanceof CooperationCallHistory) {
            incomingHistoryTable = "cooperation_incoming_history";
            outgoingHistoryTable = "cooperation_outgoing_history";
        } else {
            incomingHistoryTable = "incoming_history";
            outgoingHistoryTable = "outgoing_history";
        }
    }

    /**
     * The parameter type is CallHistory.Id, so every non-null id passes one of the two tests. Only
     * a null id reaches the IllegalArgumentException, and it does so before any query runs.
     */
    private void changeTableByCallHistory(CallHistory.Id id) {

        if (id instanceof CooperationCallHistory.Id) {
            incomingHistoryTable = "cooperation_incoming_history";
            outgoingHistoryTable = "cooperation_outgoing_history";
        } else if (id instanceof CallHistory.Id) {
            incomingHistoryTable = "incoming_history";
            outgoingHistoryTable = "outgoing_history";
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * True selects the plain tables and false the cooperation tables. Find and count methods use
     * this instead of the type-based switch because they must visit both pairs whatever the input.
     */
    private void changeKtTable(boolean toKt) {

        if (toKt) {
            incomingHistoryTable = "incoming_history";
            outgoingHistoryTable = "outgoing_history";
        } else {
            incomingHistoryTable = "cooperation_incoming_history";
            outgoingHistoryTable = "cooperation_outgoing_history";
        }
    }

    /**
     * コンストラクタです。
     *
     * @param sQLiteDatabase データオブジェクトがデータベース操作に使う SQLiteDatabase オブジェクト
     */
    public SqliteCooperationCallHistoryDao(SQLiteDatabase sQLiteDatabase) {

        // The superclass is built first and its table choice is then overridden, so newCallHistory
        // and any call made before another switch see the cooperation pair.
        super(sQLiteDatabase);

        // 連携モードのテーブルを選択する
        changeKtTable(false);
    }

    @Override
    public CallHistory.Id create(CallHistory callHistory) {

        // A plain CallHistory passed here is written to the plain tables, not the cooperation
        // ones; the argument's type alone decides.
        changeTableByCallHistory(callHistory);

        return super.create(callHistory);
    }

    @Override
    public CallHistory.Id createDuplicationOverwrite(CallHistory callHistory) {

        changeTableByCallHistory(callHistory);

        return super.createDuplicationOverwrite(callHistory);
    }

    @Override
    public CallHistory read(CallHistory.Id callHistoryId) {

        // Here the Id's class, not a bean, decides which table is read.
        changeTableByCallHistory(callHistoryId);

        return super.read(callHistoryId);
    }

    @Override
    public void update(CallHistory callHistory) {

        changeTableByCallHistory(callHistory);

        super.update(callHistory);
    }

    @Override
    public void delete(CallHistory callHistory) {

        changeTableByCallHistory(callHistory);

        super.delete(callHistory);
    }

    /**
     * 着信履歴を日付の降順(新しい着信履歴から)に並べたリストを返します。
     *
     * @return すべての着信履歴を含むリスト
     */
    @Override
    public List<? extends CallHistory> findIncomingHistory() {

        // KTモードの着信履歴を取得
        changeKtTable(true);
        Iterator<? extends CallHistory> ktIt = super.findIncomingHistory().iterator();

        // 連携モードの着信履歴を取得
        changeKtTable(false);
        // The cooperation query runs last, so the cooperation pair stays selected when this method
        // returns.
        Iterator<? extends CallHistory> coIt = super.findIncomingHistory().iterator();

        // ソートするためにリスト化
        List<CallHistory> sortedHistories = Utils.newArrayList();

        Iterator<? extends CallHistory> ite;
        // Cooperation entries are added before plain ones. Collections.sort is stable and the
        // reversed comparator keeps equal dates as ties, so entries with the same date stay in
        // this order, cooperation first.
        ite = coIt;
        while (ite.hasNext()) {
            CallHistory history = ite.next();
            sortedHistories.add(history);
        }
        ite = ktIt;
        while (ite.hasNext()) {
            CallHistory history = ite.next();
            sortedHistories.add(history);
        }

        // reverseOrder flips the date comparison to give newest first. For example, 10:00 compares
        // greater than 09:00, so after reversal the 10:00 entry comes first. getDate() is
        // dereferenced for every entry.
        Collections.sort(sortedHistories, Collections.reverseOrder(new Comparator<CallHistory>() {

            @Override
            public int compare(CallHistory lhs, CallHistory rhs) {

                return lhs.getDate().compareTo(rhs.getDate());
            }
        }));

        return sortedHistories;
    }

    /**
     * 発信履歴を日付の降順(新しい発信履歴から)に並べたリストを返します。
     *
     * @return すべての発信履歴を含むリスト
     */
    @Override
    public List<? extends CallHistory> findOutgoingHistory() {

        // KTモードの発信履歴を取得
        changeKtTable(true);
        Iterator<? extends CallHistory> ktIt = super.findOutgoingHistory().iterator();

        // 連携モードの発信履歴を取得
        changeKtTable(false);
        // Same merge as findIncomingHistory, applied to the outgoing tables, with the same
        // ordering and tie rule.
        Iterator<? extends CallHistory> coIt = super.findOutgoingHistory().iterator();

        // ソートするためにリスト化
        List<CallHistory> sortedHistories = Utils.newArrayList();

        Iterator<? extends CallHistory> ite;
        ite = coIt;
        while (ite.hasNext()) {
            CallHistory history = ite.next();
            sortedHistories.add(history);
        }
        ite = ktIt;
        while (ite.hasNext()) {
            CallHistory history = ite.next();
            sortedHistories.add(history);
        }

        Collections.sort(sortedHistories, Collections.reverseOrder(new Comparator<CallHistory>() {

            @Override
            public int compare(CallHistory lhs, CallHistory rhs) {

                return lhs.getDate().compareTo(rhs.getDate());
            }
        }));

        return sortedHistories;
    }

    @Override
    public int countIncomingHistory() {

        // KTモードの着信履歴件数を取得
        changeKtTable(true);
        int incomingCount = super.countIncomingHistory();

        // 連携モードの着信履歴件数を取得
        changeKtTable(false);
        // The counts of both pairs are added: 5 plain rows and 3 cooperation rows give 8.
        incomingCount += super.countIncomingHistory();

        return incomingCount;
    }

    @Override
    public int countIncomingHistoryPerMode(boolean isKTMode) {

        // 指定されたモードのテーブルを選択
        changeKtTable(isKTMode);

        // 指定されたモードの着信履歴件数を取得
        int coIncomingCount = super.countIncomingHistory();

        // 連携モードのテーブルに戻す
        changeKtTable(false);

        return coIncomingCount;
    }

    @Override
    public int countOutgoingHistory() {

        // KTモードの発信履歴件数を取得
        changeKtTable(true);
        int outgoingCount = super.countOutgoingHistory();

        // 連携モードの発信履歴件数を取得
        changeKtTable(false);
        outgoingCount += super.countOutgoingHistory();

        return outgoingCount;
    }

    @Override
    public int countOutgoingHistoryPerMode(boolean isKTMode) {

        // Same mapping as countIncomingHistoryPerMode: true reads the plain outgoing table and
        // false the cooperation one.
        changeKtTable(isKTMode);

        // 指定されたモードの発信履歴件数を取得
        int outgoingCount = super.countOutgoingHistory();

        // Restores the cooperation pair as the resting selection after the count.
        changeKtTable(false);

        return outgoingCount;
    }

    @Override
    public void updateOldestIncomingHistory(CallHistory callHistory) {

        // The argument's type decides which table's oldest row is overwritten.
        changeTableByCallHistory(callHistory);

        super.updateOldestIncomingHistory(callHistory);
    }

    @Override
    public void updateOldestOutgoingHistory(CallHistory callHistory) {

        changeTableByCallHistory(callHistory);

        super.updateOldestOutgoingHistory(callHistory);
    }

    @Override
    protected CallHistory newCallHistory() {

        // The bean type follows the last table switch. Only incomingHistoryTable is checked, which
        // is enough because every switch sets both fields together.
        if (incomingHistoryTable.equals("incoming_history")) {
            return new CallHistory();
        } else {
            return new CooperationCallHistory();
        }
    }
}
