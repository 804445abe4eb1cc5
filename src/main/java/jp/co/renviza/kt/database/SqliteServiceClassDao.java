/*
 * Stores a single-column ServiceClass record in the service_class table through a SQLiteDatabase
 * handle supplied by the caller. createTable must run first: it creates the table and inserts one
 * default row, which in the freshly created table receives rowid 1, the row that update and delete
 * always target. read looks a row up by whatever rowid it is given and maps the one column back.
 * newContentValues and newServiceClass are the two directions of that one-column mapping.
 */
package jp.co.renviza.kt.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import jp.co.renviza.kt.bean.ServiceClass;

class SqliteServiceClassDao implements ServiceClassDao {

	/** テーブル名 */
	private static final String TABLE = "service_class";

	/** カラム名 */
	private static final String CONFERENCE_CALL = "conference_call";

	/** テーブル作成SQL */
	private static final String CREATE_TABLE_QUERY = new StringBuilder()
			.append("CREATE TABLE ").append(TABLE).append(" (")
			.append(CONFERENCE_CALL).append(" INTEGER NOT NULL")
			.append(")").toString();

	/** データベースハンドラ */
	private SQLiteDatabase database = null;

	/**
	 * コンストラクタ
	 * @param database データベースハンドラ
	 */
	SqliteServiceClassDao(SQLiteDatabase database) {
		this.database = database;
	}

	/**
	 * テーブル作成処理
	 */
	void createTable(){
		// Call once per database: the statement has no IF NOT EXISTS, so running it against an
		// existing table throws.
		this.database.execSQL(CREATE_TABLE_QUERY);
		
		ServiceClass initializeServiceClass = new ServiceClass();
		create(initializeServiceClass);
	}

	/**
	 * @see ServiceClassDao#create(ServiceClass)
	 */
	public Integer create(ServiceClass object) {
		// SQLiteDatabase.insert returns the new rowid, or -1 on failure; that long is narrowed to
		// int for the Integer return.
		long primaryKey = this.database.insert(TABLE, "",
				newContentValues(object));
		return (int) primaryKey;
	}

	/**
	 * @see ServiceClassDao#read(Integer)
	 */
	public ServiceClass read(Integer pk) {
		Cursor cursor = this.database.query(TABLE, null, "rowid = ?",
				new String[] { pk.toString() }, null, null, null);
		try {
			// Only the first row is mapped; the finally block closes the cursor on both the return
			// path and the throw path.
			if (cursor.moveToNext()) {
				return newServiceClass(cursor);
			} else {
				throw new RecordNotFoundException(TABLE);
			}
		} finally {
			cursor.close();
		}
	}

	/**
	 * @see ServiceClassDao#update(ServiceClass)
	 */
	public void update(ServiceClass object) {
		String pk = "1";// 必ず１レコードのみしか存在しないので、ROWIDは"1"。
		this.database.update(TABLE, newContentValues(object), "rowid = ?",
				new String[] { pk });
	}


	public void delete(ServiceClass object) {
		String pk = "1";// 必ず１レコードのみしか存在しないので、ROWIDは"1"。
		this.database.delete(TABLE, "rowid = ?",
				new String[] { pk });
	}

	
	/**
	 * ContentValues生成。
	 * @param serviceClass 機能クラス情報
	 * @return ContentValues
	 */
	private ContentValues newContentValues(ServiceClass serviceClass) {
		ContentValues values = new ContentValues();
		values.put(CONFERENCE_CALL, serviceClass.getConferenceCall());
		return values;
	}

	/**
	 * Cursorから機能クラス情報に詰め替え
	 * 
	 * @param cursor 取得結果
	 * @return 機能クラス情報
	 */
	private ServiceClass newServiceClass(Cursor cursor) {

		int i = 0;

		ServiceClass serviceClass = new ServiceClass();
		serviceClass.setConferenceCall(cursor.getInt(i++));

		return serviceClass;

	}
}
