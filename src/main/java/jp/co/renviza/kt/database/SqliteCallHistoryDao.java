/*
 * Stores incoming and outgoing call history in two SQLite tables, choosing the table from the type
 * in each record's Id and using the table ROWID as that Id's numeric value. Dial numbers and
 * caller names pass through CipherAes on every insert and update, and are decoded on every read,
 * so those columns hold only encoded text while dates, types and call IDs stay plain. The
 * duplicate-aware and rotation methods first search for a matching row using freshly encoded
 * values, then delegate to update or create, or reuse the oldest row instead of adding one. All
 * methods share the single connection passed to the constructor.
 */
package jp.co.renviza.kt.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.co.renviza.kt.bean.CallHistory;
import jp.co.renviza.kt.bean.CallHistory.Id;
import jp.co.renviza.kt.bean.CallHistory.Type;
import jp.co.renviza.kt.util.Utils;

/**
 * {@link CallHistory}のDAO実装クラス.
 */
class SqliteCallHistoryDao implements CallHistoryDao {
    /** 着信履歴・架電履歴のテーブル名. */
    DbName dbName = new DbName();

    // 着信履歴テーブルの項目名
    /** 着信履歴テーブル名. */
    protected String incomingHistoryTable = "incoming_history";

    // 架電履歴テーブルの項目名
    /** 架電履歴テーブル名. */
    protected String outgoingHistoryTable = "outgoing_history";


    /**
     * CPHD を暗号化・復号化するモジュール.
     * <p>
     * AES を用いた暗号化のモジュールです。
     * 以下の関数を用います。
     * </p>
     * <ul>
     * <li>cipherAesEncode(String src) : CPHD の暗号化を行う関数</li>
     * <li>cipherAesDecode(String src) : CPHD の復号化を行う関数</li>
     * </ul>
     */
    CipherAes cipherAes = new CipherAes();

    /** ＤＢアクセスに使用するコネクション. */
    public SQLiteDatabase sqLiteDatabase;


    /**
     * コンストラクタ.
     *
     * @param sqLiteDatabase ＤＢアクセスに使用するコネクション
     */
    public SqliteCallHistoryDao(SQLiteDatabase sqLiteDatabase) {
        this.sqLiteDatabase = sqLiteDatabase;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Id create(CallHistory object) {
        Id id;
        int rowNumber;
        switch (object.getHistoryId().getType()) {
        case INCOMING:
            // 着信履歴登録
            rowNumber = (int) sqLiteDatabase.insert(incomingHistoryTable, "", newIncomingContentValues(object));
            // insert returns a long ROWID, narrowed to int here; a failed insert returns -1, so
            // the Id then holds -1 instead of a real row.
            id = Id.valueOf(Type.INCOMING, rowNumber);
            break;
        case OUTGOING:
            // 架電履歴登録
            rowNumber = (int) sqLiteDatabase.insert(outgoingHistoryTable, "", newOutgoingContentValues(object));
            id = Id.valueOf(Type.OUTGOING, rowNumber);
            break;
        default:
            // Types other than INCOMING and OUTGOING write nothing and get a NONE Id with value 0.
            id = CallHistory.Id.valueOf(CallHistory.Type.NONE, 0);
            break;
        }
        return id;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Id createDuplicationOverwrite(CallHistory object) {
        Id id;
        String dialEncode;
        Cursor cursor;
        // 着信履歴上書き判定
        switch (object.getHistoryId().getType()) {
            case INCOMING:
                // The dial is encoded before searching because the column stores encoded text, so
                // this equality match depends on cipherAesEncode giving the same output for the
                // same input.
                dialEncode = cipherAes.cipherAesEncode(object.getDial());
                // 着信履歴重複検索
                cursor = sqLiteDatabase.query(incomingHistoryTable, new String[] { "ROWID", },
                                              "(incoming_history_time_and_date= ? AND incoming_history_notice_dial= ?) OR (incoming_history_call_id<> 0 AND incoming_history_call_id= ?)",
                                              new String[] { object.getDate(), dialEncode, String.valueOf(object.getCallId()) }, null, null, null);

                // A row matches when both the date and the encoded dial equal the new record's, or
                // when the stored call ID is nonzero and equals the new one, so a call ID of 0
                // never matches through the second branch. moveToNext from the initial position
                // lands on the first match, and only that row is overwritten even if several
                // match.
                if (cursor.moveToNext()) {
                    // 存在するレコードを取得
                    int rowId = cursor.getInt(0);
                    // The caller's Id object is changed in place so that update targets the found
                    // ROWID; after return the passed record carries the stored row's id.
                    object.getHistoryId().setValue(rowId);
                    // 上書き
                    update(object);
                    id = Id.valueOf(Type.INCOMING, rowId);
                } else {
                    // 新規登録
                    id = create(object);
                }
                cursor.close();
                break;
            case OUTGOING:
                // The outgoing table has no call ID column, so a duplicate here is only a row with
                // the same date and the same encoded dial, which newOutgoingContentValues stores
                // in outgoing_history_party_type.
                dialEncode = cipherAes.cipherAesEncode(object.getDial());
                // 架電履歴重複検索
                cursor = sqLiteDatabase.query(outgoingHistoryTable, new String[] { "ROWID", },
                                              "outgoing_history_time_and_date= ? AND outgoing_history_party_type= ?",
                                              new String[] { object.getDate(), dialEncode, }, null, null, null);

                if (cursor.moveToNext()) {
                    // 存在するレコードを取得
                    int rowId = cursor.getInt(0);
                    object.getHistoryId().setValue(rowId);
                    // 上書き
                    update(object);
                    id = Id.valueOf(Type.OUTGOING, rowId);
                } else {
                    // 新規登録
                    id = create(object);
                }
                cursor.close();
                break;
            default:
                id = CallHistory.Id.valueOf(CallHistory.Type.NONE, 0);
                break;
        }
        return id;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CallHistory read(Id pk) {
        // 着信履歴Bean作成
        CallHistory history = newCallHistory();

        // 主キーをセット
        history.setHistoryId(Id.valueOf(pk.getType(), pk.getValue()));
        // The bean gets an Id built from pk's type and value before the lookup starts, so it
        // carries the requested key whichever branch runs.
        history.setHistoryType(pk.getType());

        // Declared outside the try so the finally block can close whichever table's cursor was
        // opened; it stays null for NONE and any other unhandled type.
        Cursor cursor = null;
        try {
            String dialEncode;
            String nameEncode;

            switch (pk.getType()) {
            case INCOMING:
                // 着信履歴データ取得
                cursor = sqLiteDatabase.query(incomingHistoryTable, null, "ROWID = ?", new String[] { String.valueOf(pk.getValue()), }, null, null, null);
                // Columns are read by position (0 data type, 1 encoded dial, 2 encoded name, 3
                // response type, 4 date, 5 call ID), so this code relies on the table's column
                // order.
                if (cursor.moveToFirst()) {
                    // データ種別
                    history.setDataType(cursor.getInt(0));
                    // 架電番号
                    dialEncode = cursor.getString(1);
                    dialEncode = cipherAes.cipherAesDecode(dialEncode);
                    history.setDial(dialEncode);
                    // 発信者情報
                    nameEncode = cursor.getString(2);
                    nameEncode = cipherAes.cipherAesDecode(nameEncode);
                    history.setName(nameEncode);
                    // 応答種別
                    history.setResponseType(cursor.getInt(3));
                    // 日時
                    history.setDate(cursor.getString(4));
                    // Call ID
                    history.setCallId(cursor.getInt(5));
                } else {
                    // A ROWID with no row raises RecordNotFoundException; the finally block still
                    // closes the cursor.
                    throw new RecordNotFoundException();
                }
                break;
            case OUTGOING:
                // 架電履歴データ取得
                cursor = sqLiteDatabase.query(outgoingHistoryTable, null, "ROWID = ?", new String[] { String.valueOf(pk.getValue()), }, null, null, null);
                // Outgoing rows are read by position as 0 line type stored as data type, 1 encoded
                // dial, 2 encoded name, 3 date; response type and call ID stay unset on the bean.
                if (cursor.moveToFirst()) {
                    // データ種別
                    history.setDataType(cursor.getInt(0));
                    // 架電番号
                    dialEncode = cursor.getString(1);
                    dialEncode = cipherAes.cipherAesDecode(dialEncode);
                    history.setDial(dialEncode);
                    // 発信者情報
                    nameEncode = cursor.getString(2);
                    nameEncode = cipherAes.cipherAesDecode(nameEncode);
                    history.setName(nameEncode);
                    // 日時
                    history.setDate(cursor.getString(3));
                } else {
                    throw new RecordNotFoundException();
                }
                break;
            case NONE:
                // A NONE Id is rejected with an exception, whereas create and update return
                // without touching the tables for it.
                throw new IllegalArgumentException();
            default:
                // Any other type returns the bean with only its Id and history type set.
                break;
            }
        } finally {
            if (Utils.isNotNull(cursor)) {
                // カーソルを閉じる
                cursor.close();
            }
        }

        return history;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void update(CallHistory object) {
        // The Id value is the ROWID to rewrite; every incoming or outgoing column is replaced,
        // with the dial and name re-encoded, and a ROWID with no row changes nothing without
        // raising an error.
        String rowId = String.valueOf(object.getHistoryId().getValue());

        switch (object.getHistoryId().getType()) {
        case INCOMING:
            // 着信履歴更新
            sqLiteDatabase.update(incomingHistoryTable, newIncomingContentValues(object), "ROWID = ?", new String[] { rowId, });
            break;
        case OUTGOING:
            // 架電履歴更新
            sqLiteDatabase.update(outgoingHistoryTable, newOutgoingContentValues(object), "ROWID = ?", new String[] { rowId, });
            break;
        default:
            break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void delete(CallHistory object) {
        String incomQuery;
        String outgoQuery;
        // Deletes the row whose ROWID equals the record's Id value; types other than INCOMING and
        // OUTGOING delete nothing.
        switch (object.getHistoryId().getType()) {
        case INCOMING:
            // クエリー生成
            incomQuery = "DELETE FROM " + incomingHistoryTable + " WHERE ROWID = '" + object.getHistoryId().getValue() + "';";
            // クエリーを実行
            sqLiteDatabase.execSQL(incomQuery);
            break;
        case OUTGOING:
            // クエリー生成
            outgoQuery = "DELETE FROM " + outgoingHistoryTable + " WHERE ROWID = '" + object.getHistoryId().getValue() + "';";
            // クエリーを実行
            sqLiteDatabase.execSQL(outgoQuery);
            break;
        default:
            break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<? extends CallHistory> findIncomingHistory() {
        // 着信履歴Bean格納List
        ArrayList<CallHistory> incomingList = new ArrayList<CallHistory>();
        // Newest first by the stored date text, with rows sharing a date ordered by higher ROWID
        // first; ROWID is appended after the table's columns so it lands at index 6.
        String query = "SELECT *, ROWID FROM " + incomingHistoryTable + " ORDER BY incoming_history_time_and_date DESC, ROWID DESC;";
        Cursor cursor = sqLiteDatabase.rawQuery(query, null);
        try {
            String dialEncode;
            String nameEncode;
            // 着信履歴Beanに着信履歴情報を格納
            cursor.moveToFirst();
            // On an empty table moveToFirst fails and the cursor is already after the last row, so
            // the loop is skipped and an empty list is returned.
            while (!cursor.isAfterLast()) {
                CallHistory callHis = newCallHistory();

                // CPHD の復号
                dialEncode = cursor.getString(1); // 架電番号
                dialEncode = cipherAes.cipherAesDecode(dialEncode);
                nameEncode = cursor.getString(2); // 発信者情報
                nameEncode = cipherAes.cipherAesDecode(nameEncode);

                callHis.setDataType(cursor.getInt(0));
                callHis.setDial(dialEncode);
                callHis.setName(nameEncode);
                callHis.setResponseType(cursor.getInt(3));
                callHis.setDate(cursor.getString(4));
                callHis.setHistoryType(Type.INCOMING);
                callHis.setCallId(cursor.getInt(5));
                // Index 6 is the appended ROWID, which becomes the Id value that read, update and
                // delete later use.
                callHis.setHistoryId(Id.valueOf(Type.INCOMING, cursor.getInt(6)));
                // 着信履歴Bean格納List
                incomingList.add(callHis);
                cursor.moveToNext();
            }
            return incomingList;
        } finally {
            // Closed in finally so the cursor is released even if building a bean throws partway
            // through the rows.
            cursor.close();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<? extends CallHistory> findOutgoingHistory() {
        // 架電履歴Bean格納リスト
        ArrayList<CallHistory> outgoingList = new ArrayList<CallHistory>();
        // Same ordering as the incoming list; the outgoing table's four columns put the appended
        // ROWID at index 4.
        String sqlquery = "SELECT *, ROWID FROM " + outgoingHistoryTable
            + " ORDER BY outgoing_history_time_and_date DESC, ROWID DESC;";
        Cursor cursor = sqLiteDatabase.rawQuery(sqlquery, null);
        try {
            String dialEncode;
            String nameEncode;
            // 架電履歴Beanに架電履歴情報を格納
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                CallHistory callHis = newCallHistory();

                // CPHD の復号
                dialEncode = cursor.getString(1); // 架電番号
                dialEncode = cipherAes.cipherAesDecode(dialEncode);
                nameEncode = cursor.getString(2); // 発信者情報
                nameEncode = cipherAes.cipherAesDecode(nameEncode);

                // 各カラムの値を架電履歴Beanに格納
                callHis.setDataType(cursor.getInt(0));
                callHis.setDial(dialEncode);
                callHis.setName(nameEncode);
                // Outgoing rows have no response type or call ID, so index 3 is the date and those
                // bean fields keep their defaults.
                callHis.setDate(cursor.getString(3));
                callHis.setHistoryType(Type.OUTGOING);
                callHis.setHistoryId(Id.valueOf(Type.OUTGOING, cursor.getInt(4)));
                // 架電履歴Bean格納List
                outgoingList.add(callHis);
                cursor.moveToNext();
            }
            return outgoingList;
        } finally {
            cursor.close();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int countIncomingHistory() {
        // COUNT(*) always yields exactly one row, so moveToFirst succeeds and an empty table gives
        // 0.
        String query = "SELECT COUNT(*) FROM " + incomingHistoryTable + ";";
        Cursor cursor = sqLiteDatabase.rawQuery(query, null);

        try {
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            cursor.close();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int countIncomingHistoryPerMode(boolean isKtMode) {
        // The mode flag is not used; the result is the same total as countIncomingHistory.
        return countIncomingHistory();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int countOutgoingHistory() {
        String query = "SELECT COUNT(*) FROM " + outgoingHistoryTable + ";";
        Cursor cursor = sqLiteDatabase.rawQuery(query, null);

        try {
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            cursor.close();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int countOutgoingHistoryPerMode(boolean isKtMode) {
        // As with incoming, the flag is not used and the full outgoing count is returned.
        return countOutgoingHistory();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateOldestIncomingHistory(CallHistory history) {
        // Stores a record without growing a non-empty table: a duplicate, matched exactly as in
        // createDuplicationOverwrite, is overwritten; otherwise the row with the earliest date
        // text is overwritten in place.
        String dialEncode = cipherAes.cipherAesEncode(history.getDial());
        // 着信履歴重複検索
        Cursor cursor = sqLiteDatabase.query(incomingHistoryTable, new String[] { "ROWID", },
                                             "(incoming_history_time_and_date= ? AND incoming_history_notice_dial= ?) OR (incoming_history_call_id<> 0 AND incoming_history_call_id= ?)",
                                             new String[] { history.getDate(), dialEncode, String.valueOf(history.getCallId()) }, null, null, null);

        // update and create choose the table from history's Id type, so the caller must pass an
        // INCOMING Id for the record to land in the incoming table.
        if (cursor.moveToNext()) {
            // 存在するレコードを取得
            int rowId = cursor.getInt(0);
            // Only this branch sets the caller's Id to the stored ROWID; the oldest-row branch
            // leaves it unchanged.
            history.getHistoryId().setValue(rowId);
            // 上書き
            update(history);
            cursor.close();
        } else {
            cursor.close();
            // 着信履歴テーブル内の最も古いレコード取得用クエリ
            String query = "SELECT ROWID FROM " + incomingHistoryTable + " ORDER BY incoming_history_time_and_date ASC;";
            // Ascending date order puts the oldest row first; among equal dates this query
            // specifies no order.
            cursor = sqLiteDatabase.rawQuery(query, null);
            try {
                if (cursor.moveToFirst()) {
                    int rowId = cursor.getInt(0);
                    // The oldest row keeps its ROWID but every column takes the new record's
                    // values, so the row count stays the same.
                    sqLiteDatabase.update(incomingHistoryTable, newIncomingContentValues(history), "ROWID = ?", new String[] { String.valueOf(rowId), });
                } else {
                    cursor.close();
                    // Only an empty table reaches create, so the first record is inserted
                    // normally.
                    create(history);
                }
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateOldestOutgoingHistory(CallHistory history) {
        // Mirrors the incoming version: a duplicate is a row with the same date and encoded dial;
        // otherwise the oldest outgoing row is overwritten, and only an empty table gets a new
        // insert. history's Id type must be OUTGOING for update and create to use this table.
        String dialEncode = cipherAes.cipherAesEncode(history.getDial());
        // 架電履歴重複検索
        Cursor cursor = sqLiteDatabase.query(outgoingHistoryTable, new String[] { "ROWID", },
                                             "outgoing_history_time_and_date= ? AND outgoing_history_party_type= ?",
                                             new String[] { history.getDate(), dialEncode, }, null, null, null);

        if (cursor.moveToNext()) {
            // 存在するレコードを取得
            int rowId = cursor.getInt(0);
            history.getHistoryId().setValue(rowId);
            // 上書き
            update(history);
            cursor.close();
        } else {
            cursor.close();
            // 架電履歴テーブル内の最も古いレコード取得用クエリ
            String query = "SELECT ROWID FROM " + outgoingHistoryTable + " ORDER BY outgoing_history_time_and_date ASC;";
            cursor = sqLiteDatabase.rawQuery(query, null);
            try {
                if (cursor.moveToFirst()) {
                    int rowId = cursor.getInt(0);
                    sqLiteDatabase.update(outgoingHistoryTable, newOutgoingContentValues(history), "ROWID = ?", new String[] { String.valueOf(rowId), });
                } else {
                    cursor.close();
                    create(history);
                }
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * 着信履歴データマップ生成.
     *
     * @param history 着信履歴情報
     * @return 着信履歴データマップ（Key 項目名、Value 項目データ）
     */
    private ContentValues newIncomingContentValues(CallHistory history) {
        // Encoding here covers every write path, so inserts, updates and rotations all store dial
        // and name encoded, while the date stays plain text for ordering and duplicate checks.
        String dialEncode = cipherAes.cipherAesEncode(history.getDial());
        String nameEncode = cipherAes.cipherAesEncode(history.getName());

        ContentValues values = new ContentValues();
        values.put("incoming_history_data_type", history.getDataType());
        values.put("incoming_history_notice_dial", dialEncode);
        values.put("incoming_history_caller_name", nameEncode);
        values.put("incoming_history_answering_type", history.getResponseType());
        values.put("incoming_history_time_and_date", history.getDate());
        // Storing the call ID lets the duplicate search match on it; a value of 0 is treated there
        // as having no call ID.
        values.put("incoming_history_call_id", history.getCallId());
        return values;
    }

    /**
     * 架電履歴データマップ生成.
     *
     * @param history 架電履歴情報
     * @return 架電履歴データマップ（Key 項目名、Value 項目データ）
     */
    private ContentValues newOutgoingContentValues(CallHistory history) {
        String dialEncode = cipherAes.cipherAesEncode(history.getDial());
        String nameEncode = cipherAes.cipherAesEncode(history.getName());

        ContentValues values = new ContentValues();
        // The bean's data type is stored as the line type, and the encoded dial goes into
        // outgoing_history_party_type, the column the outgoing duplicate search compares against.
        values.put("outgoing_history_line_type", history.getDataType());
        values.put("outgoing_history_party_type", dialEncode);
        values.put("outgoing_history_party_name", nameEncode);
        values.put("outgoing_history_time_and_date", history.getDate());
        return values;
    }

    /**
     * {@link CallHistory}を生成する.
     *
     * @return CallHistory
     */
    protected CallHistory newCallHistory() {
        // Protected so a subclass can return its own CallHistory subtype; read and both find
        // methods build every bean through it.
        CallHistory history = new CallHistory();
        return history;
    }
}
