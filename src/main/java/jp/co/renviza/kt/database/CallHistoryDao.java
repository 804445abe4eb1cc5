/*
 * DAO for call-history records keyed by CallHistory.Id, with lookups and counts split by incoming
 * and outgoing direction and by mode, oldest-row replacement, and an insert that overwrites a
 * duplicate.
 */
package jp.co.renviza.kt.database;

import java.util.List;

import jp.co.renviza.kt.bean.CallHistory;

public interface CallHistoryDao extends Dao<CallHistory, CallHistory.Id> {
	List<? extends CallHistory> findIncomingHistory();
	List<? extends CallHistory> findOutgoingHistory();
	int countIncomingHistory();
	int countOutgoingHistory();
	int countIncomingHistoryPerMode(boolean modeFlag);
	int countOutgoingHistoryPerMode(boolean modeFlag);
	void updateOldestOutgoingHistory(CallHistory history);
	void updateOldestIncomingHistory(CallHistory history);
	CallHistory.Id createDuplicationOverwrite(CallHistory history);
}
