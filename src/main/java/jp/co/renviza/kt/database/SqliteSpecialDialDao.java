/*
 * Maps SpecialDial objects to rows of the special_dial table, using the analysis-type column as
 * the key for read, update and delete instead of the rowid. Writes go through newContentValues,
 * which names three columns explicitly. read and find instead pull columns 0 to 2 by position from
 * all-column queries, so both depend on the table storing analysis type, number and parameter in
 * that order. create returns the insert row id, find returns every row, and deleteAll empties the
 * table.
 */
package jp.co.renviza.kt.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import jp.co.renviza.kt.bean.SpecialDial;
import jp.co.renviza.kt.util.Utils;

class SqliteSpecialDialDao implements SpecialDialDao {

    DbName dbName = new DbName();

    public SQLiteDatabase sqLiteDatabase;

    public SqliteSpecialDialDao(SQLiteDatabase sqLiteDatabase) {
        this.sqLiteDatabase = sqLiteDatabase;
    }

    /**
     * 新規追加
     * @param object 新規追加用データ
     * @return 正常に登録された場合=行ID、異常時は=-1
     */
    @Override
    public Integer create(SpecialDial object) {
        long ret = 0;
        final String tableName = "special_dial";

        ContentValues values = newContentValues(object);
        // As the javadoc above states, -1 reports a failed insert; the long row id is narrowed to
        // int for the return.
        ret = sqLiteDatabase.insert(tableName, "", values);
        return (int)ret;
    } 

    /**
     * 参照処理
     * @param pk 解析種別
     * @return 取得結果
     */
    public SpecialDial read(Integer pk) {
        SpecialDial specialDial;
        final String tableName = "special_dial";
        final StringBuilder sql = new StringBuilder();
        sql.append("SELECT * FROM ");
        sql.append(tableName);
        sql.append(" WHERE ");
        sql.append("special_dial_dial_analisys_result");
        sql.append(" = ");
        // The Integer key is appended as text, so pk 5 gives "... WHERE
        // special_dial_dial_analisys_result = 5;". A null pk appends "null", which matches no row
        // and leads to RecordNotFoundException.
        sql.append(pk);
        sql.append(";");

        Cursor cursor = null;
        cursor = sqLiteDatabase.rawQuery(sql.toString(), null);
        try {
            // If several rows share the analysis type, only the first one returned is mapped.
            boolean exist = cursor.moveToFirst();
            if (exist == false)
                throw new RecordNotFoundException("special_dial");

            specialDial = new SpecialDial();

            specialDial.setAnalyzeType(cursor.getInt(0));
            specialDial.setNumber(cursor.getString(1));
            specialDial.setParameter(cursor.getInt(2));
        } finally {
            cursor.close();
        }

        return specialDial;
    }

    /**
     * 更新処理
     * @param object 更新用データ
     */
    @Override
    public void update(SpecialDial object) {
        final String tableName = "special_dial";

        String whereclause = "special_dial_dial_analisys_result = ?";
        String[] whereargs = new String[1];

        // The key comes from the object itself, and newContentValues rewrites the key column with
        // that same value, so update cannot change a row's analysis type. When no row matches,
        // nothing is updated.
        whereargs[0] = String.valueOf(object.getAnalyzeType());
        ContentValues values = newContentValues(object);
        sqLiteDatabase.update(tableName, values, whereclause, whereargs);
    } 

    /**
     * 削除処理
     * @param object 削除対象データ
     */
    @Override
    public void delete(SpecialDial object) {
        final String tableName = "special_dial";

        String[] whereargs = new String[1];
        final String whereclause = "special_dial_dial_analisys_result = ?";

        whereargs[0] = String.valueOf(object.getAnalyzeType());
        sqLiteDatabase.delete(tableName, whereclause, whereargs);
    } 
    
    @Override
    public List<? extends SpecialDial> find() {
        
        String tableName = "special_dial";

        String where = null;
        String whereArgs[] = null;
        String groupBy = null;
        String orderBy = null;
        String having = null;

        // All-null arguments select every column of every row with no ORDER BY, so list order is
        // whatever SQLite returns; an empty table yields an empty list.
        Cursor cursor = sqLiteDatabase.query(tableName, null, where, whereArgs,
                groupBy, having, orderBy);

        List<SpecialDial> specialDialList = Utils.newArrayList();
        SpecialDial specialDial = null;
        try {
            while (cursor.moveToNext()){
                specialDial = new SpecialDial();

                specialDial.setAnalyzeType(cursor.getInt(0));
                specialDial.setNumber(cursor.getString(1));
                specialDial.setParameter(cursor.getInt(2));

                specialDialList.add(specialDial);
            }
        } finally {
            cursor.close();
        }
        return specialDialList;
    }

    @Override
    public void deleteAll() {
        final String tableName = "special_dial";
        // A null where clause deletes every row.
        sqLiteDatabase.delete(tableName,null , null);
    }


    private ContentValues newContentValues(SpecialDial specialDial) {
        ContentValues values = new ContentValues();
        values.put("special_dial_dial_analisys_result", specialDial.getAnalyzeType());
        values.put("special_dial_dial_number", specialDial.getNumber());
        values.put("special_dial_dial_parameter", specialDial.getParameter());
        return values;
    }
    
}
