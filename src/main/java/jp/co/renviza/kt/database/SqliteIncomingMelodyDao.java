/*
 * Manages incoming_melody_table, which has one row per melody number holding a preset flag, a none
 * flag and a file path. createTable builds the table and fills it with sixteen default rows
 * through create. Later read, update and delete calls key on the no column, and find returns every
 * row in ascending number order. Reads map columns by index, following the column order declared
 * in createTable.
 */
package jp.co.renviza.kt.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import jp.co.renviza.kt.bean.IncomingMelody;
import jp.co.renviza.kt.util.Utils;

/*
 * 着信メロディ設定を操作可能にするDao
 *
 */
class SqliteIncomingMelodyDao implements IncomingMelodyDao {

    // DBテーブル名
    private static final String INCOMING_MELODY_TABLE = "incoming_melody_table";
    private static final String NO = "no";
    private static final String IS_USE_PRESET = "is_use_preset";
    private static final String IS_NONE = "is_none";
    private static final String PATH = "path";

    private SQLiteDatabase db = null;

    SqliteIncomingMelodyDao(SQLiteDatabase db) {

        this.db = db;
    }

    /**
     * インストール時テーブル作成
     */
    void createTable() {

        // newIncomingMelody reads columns by index in this order: no, is_use_preset, is_none,
        // path. Because path is NOT NULL, a melody with a null path cannot be inserted.
        db.execSQL("CREATE TABLE "
                                   + INCOMING_MELODY_TABLE
                                   + " (no INTEGER PRIMARY KEY NOT NULL"
                                   + ", is_use_preset INTEGER NOT NULL"
                                   + ", is_none INTEGER NOT NULL"
                                   + ",path TEXT NOT NULL)");

        // Fills melody numbers 1 to 16 (i + 1), each with the default fields of a new
        // IncomingMelody. A second run fails earlier, at CREATE TABLE, because the statement has
        // no IF NOT EXISTS.
        for (int i = 0; i < 16; i++) {

            // 保持中のメロディを初期化
            IncomingMelody melody = new IncomingMelody();
            melody.setMelodyNo(i + 1);

            // DBに挿入
            create(melody);
        }
    }

    @Override
    public Integer create(IncomingMelody incomingMelody) {

        ContentValues values = newContentValues(incomingMelody);
        // The number is added only here. newContentValues leaves it out so that update changes the
        // other fields without touching the key used in its WHERE clause.
        values.put(NO, Integer.valueOf(incomingMelody.getMelodyNo()));

        // A duplicate number breaks the primary key. SQLiteDatabase.insert then returns -1 instead
        // of throwing, and the long result is narrowed to int.
        return (int) db.insert(INCOMING_MELODY_TABLE, "", values);
    }

    @Override
    public IncomingMelody read(Integer melodyNo) {

        // no is the primary key, so at most one row matches and the ordering has no visible
        // effect. A missing number raises RecordNotFoundException.
        Cursor cursor = db.query(INCOMING_MELODY_TABLE,
                                 null,
                                 NO + " = ?",
                                 new String[] {
                                     melodyNo.toString()
                                 },
                                 null,
                                 null,
                                 NO + " ASC");
        try {
            if (cursor.moveToNext()) {
                return newIncomingMelody(cursor);
            } else {
                throw new RecordNotFoundException(INCOMING_MELODY_TABLE);
            }
        } finally {
            cursor.close();
        }
    }

    @Override
    public void update(IncomingMelody incomingMelody) {

        // Matches on the bean's number. If no row has that number, nothing changes and no error is
        // raised.
        db.update(INCOMING_MELODY_TABLE, newContentValues(incomingMelody), NO + " = ?", new String[] {
            String.valueOf(incomingMelody.getMelodyNo())
        });
    }

    @Override
    public void delete(IncomingMelody incomingMelody) {

        db.delete(INCOMING_MELODY_TABLE, NO + " = ?", new String[] {
            String.valueOf(incomingMelody.getMelodyNo())
        });
    }

    @Override
    public List<? extends IncomingMelody> find() {

        List<IncomingMelody> list = Utils.newArrayList();

        // Returns all rows sorted by number; an empty table gives an empty list.
        Cursor cursor = db.query(INCOMING_MELODY_TABLE, null, null, null, null, null, NO + " ASC");

        try {
            while (cursor.moveToNext()) {
                list.add(newIncomingMelody(cursor));
            }

            return list;
        } finally {
            cursor.close();
        }
    }

    private ContentValues newContentValues(IncomingMelody incomingMelody) {

        ContentValues values = new ContentValues();

        values.put(IS_USE_PRESET, Integer.valueOf(Utils.booleanToInteger(incomingMelody.isUsePreset())));
        values.put(IS_NONE, Integer.valueOf(Utils.booleanToInteger(incomingMelody.isNone())));
        values.put(PATH, incomingMelody.getMelodyFilePath());

        return values;
    }

    private IncomingMelody newIncomingMelody(Cursor cursor) {

        IncomingMelody incomingMelody = new IncomingMelody();

        int i = 0;
        // Indexes 0 to 3 follow the column order set in createTable.
        incomingMelody.setMelodyNo(cursor.getInt(i++));
        incomingMelody.setUsePreset(Utils.integerToBoolean(cursor.getInt(i++)));
        incomingMelody.setNone(Utils.integerToBoolean(cursor.getInt(i++)));
        incomingMelody.setMelodyFilePath(cursor.getString(i++));

        return incomingMelody;
    }
}
