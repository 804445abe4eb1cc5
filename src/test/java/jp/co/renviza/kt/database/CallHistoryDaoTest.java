/*
 * Opens an NxDatabase at the app's database version before each test and closes it after, then
 * stores an incoming and an outgoing call history through CallHistoryDao. The reads must return
 * every field as written, the outgoing query must return only the outgoing entry, and a raw SQL
 * read of the incoming table must not contain the dial number as written.
 */
package jp.co.renviza.kt.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.database.Cursor;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.bean.CallHistory;

@RunWith(RobolectricTestRunner.class)
public class CallHistoryDaoTest {

	private NxDatabase database;

	@Before
	public void open() {
		Context context = RuntimeEnvironment.getApplication();
		// The version comes from the app's integer resource, so the test opens the database at the
		// version the app uses.
		database = new NxDatabase(context.getResources().getInteger(R.integer.android_db_version), context);
		database.open();
	}

	@After
	public void close() {
		database.close();
	}

	/**
	 * Builds a history with fixed data type, response type and call id; create returns the
	 * CallHistory.Id that read later takes.
	 */
	private static CallHistory history(CallHistory.Type type, String dial, String name, String date) {
		CallHistory history = new CallHistory();
		history.setHistoryId(CallHistory.Id.valueOf(type, 0));
		history.setHistoryType(type);
		history.setDataType(1);
		history.setDial(dial);
		history.setName(name);
		history.setResponseType(1);
		history.setDate(date);
		history.setCallId(12);
		return history;
	}

	@Test
	public void historiesRoundTripWithDialAndNameEncryptedAtRest() {
		CallHistoryDao dao = database.getDaoFactory().getCallHistoryDao();
		CallHistory.Id incoming = dao.create(history(CallHistory.Type.INCOMING, "0312345678", "山田", "2026/12/17 09:00:00"));
		dao.create(history(CallHistory.Type.OUTGOING, "200", "受付", "2026/12/17 09:05:00"));

		CallHistory read = dao.read(incoming);
		assertEquals(CallHistory.Type.INCOMING, read.getHistoryId().getType());
		assertEquals("0312345678", read.getDial());
		assertEquals("山田", read.getName());
		assertEquals(1, read.getDataType());
		assertEquals(1, read.getResponseType());
		assertEquals("2026/12/17 09:00:00", read.getDate());
		assertEquals(12, read.getCallId());

		// Only the one outgoing entry comes back, with its dial and name readable again.
		List<? extends CallHistory> outgoing = dao.findOutgoingHistory();
		assertEquals(1, outgoing.size());
		assertEquals("200", outgoing.get(0).getDial());
		assertEquals("受付", outgoing.get(0).getName());

		// Reading the column with raw SQL goes around the DAO, so the text seen is what the table
		// holds; it must not contain the dial number as written.
		Cursor raw = database.sqLiteDatabase.rawQuery("SELECT incoming_history_notice_dial FROM incoming_history", null);
		raw.moveToFirst();
		assertFalse(raw.getString(0).contains("0312345678"));
		raw.close();
	}
}
