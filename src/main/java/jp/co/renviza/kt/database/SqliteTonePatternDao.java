/*
 * Keeps tone patterns in tone_pattern_table, keyed by the no column, which is declared INTEGER
 * PRIMARY KEY and so doubles as SQLite's rowid. createTable builds the table and seeds rows 1 to 8
 * from freshly constructed TonePattern objects. initAll later overwrites those same eight numbers
 * with fresh objects, and updateAll applies a list of patterns one update at a time. read maps the
 * three columns back by position in declaration order.
 */
package jp.co.renviza.kt.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import jp.co.renviza.kt.bean.TonePattern;

public class SqliteTonePatternDao implements TonePatternDao {

	/**
	 * テーブル名
	 */
	private static final String TABLE = "tone_pattern_table";

	/**
	 * 番号
	 */
	private static final String NO = "no";

	/**
	 * 周波数パターン
	 */
	private static final String FREQUENCY_PATTERN = "frequency_pattern";

	/**
	 * 周波数
	 */
	private static final String FREQUENCY = "frequency";

	/**
	 * テーブル作成SQL
	 */
	private static final String CREATE_TABLE_QUERY = new StringBuilder()
		.append("CREATE TABLE ").append(TABLE).append(" (")
		// 主キー
		.append(NO).append(" INTEGER PRIMARY KEY NOT NULL, ")
		.append(FREQUENCY_PATTERN)
		.append(" INTEGER NOT NULL, ")
		.append(FREQUENCY).append(" INTEGER NOT NULL")
		.append(") ").toString();

	/**
	 * データベースハンドラ
	 */
	private SQLiteDatabase database = null;

	/**
	 * コンストラクタ
	 * @param database データベースハンドラ
	 */
	SqliteTonePatternDao(SQLiteDatabase database){
		this.database = database;
	}

	/**
	 * テーブル作成
	 */
	void createTable(){
		// Run once per database: the statement has no IF NOT EXISTS, so it throws if the table
		// already exists.
		this.database.execSQL(CREATE_TABLE_QUERY);

		// 番号1～8の初期データを作成する。
		for(int i = 1; i <= 8; i++){
			TonePattern initializeTonePattern = new TonePattern();
			initializeTonePattern.setNo(i);
			create(initializeTonePattern);
		}
	}

	/**
	 * @see TonePatternDao#create(TonePattern) 
	 */
	@Override
	public Integer create(TonePattern object) {
		// The insert result is discarded and the object's own number is returned. A failed insert,
		// for example a duplicate no, therefore still returns that number.
		this.database.insert(TABLE, "", newContentValues(object));
		return object.getNo();
	}

	/**
	 * @see TonePatternDao#read(Integer)
	 */
	public TonePattern read(Integer pk) {
		Cursor cursor = this.database.query(TABLE, null, "no = ?", new String[]{ pk.toString()}, null, null, null);
		try{
			if(cursor.moveToNext()){
				return newTonePattern(cursor);
			}
			else{
				throw new RecordNotFoundException(TABLE);
			}
		}
		finally{
			cursor.close();
		}
	}

	/**
	 * @see TonePatternDao#update(TonePattern)
	 */
	public void update(TonePattern object) {
		String pk = String.valueOf(object.getNo());
		// Matches by no; if no row has that number, SQLite updates nothing and raises no error.
		this.database.update(TABLE, newContentValues(object), "no = ?", new String[]{ pk});
	}

	/**
	 * @see TonePatternDao#delete(TonePattern)
	 */
	public void delete(TonePattern object) {
		String pk = String.valueOf(object.getNo());
		this.database.delete(TABLE, "no = ?", new String[]{ pk});
	}

	/**
	 * 全トーンパターンの更新
	 * 
	 * @param tonePatterns トーンパターンリスト
	 * @throws DatabaseException データセット失敗
	 */
	public void updateAll(List<? extends TonePattern> tonePatterns) throws DatabaseException {
		// Each pattern is updated separately in list order, with no enclosing transaction here.
		// Patterns whose no has no row change nothing.
		for(TonePattern tonePattern : tonePatterns){
			update(tonePattern);
		}
	}

	/**
	 * 全トーンパターンを初期値に戻す
	 * @throws DatabaseException データセット失敗
	 */
	@Override
	public void initAll() throws DatabaseException {
		// 番号1～8のデータを初期値で更新する。
		for(int i = 1; i <= 8; i++){
			TonePattern initializeTonePattern = new TonePattern();
			initializeTonePattern.setNo(i);
			// Only rows 1 to 8 are reset. Rows deleted earlier are not recreated, and rows with
			// other numbers stay as they are.
			update(initializeTonePattern);
		}
	}

	/**
	 * ContentValues生成
	 * @param tonePattern トーンパターン情報
	 * @return ContentValues
	 */
	private ContentValues newContentValues(TonePattern tonePattern) {
		ContentValues values = new ContentValues();
		values.put(NO, tonePattern.getNo());
		values.put(FREQUENCY_PATTERN, tonePattern.getFrequencyPattern());
		values.put(FREQUENCY, tonePattern.getFrequency());
		return values;
	}

	/**
	 * Cursorからトーンパターン情報に詰め替え
	 * 
	 * @param cursor 取得結果
	 * @return トーンパターン情報
	 */
	private TonePattern newTonePattern(Cursor cursor){

		int  i = 0;

		TonePattern tonePattern = new TonePattern();
		// Indices 0, 1 and 2 follow CREATE_TABLE_QUERY's column order: no, frequency_pattern,
		// frequency.
		tonePattern.setNo(cursor.getInt(i++));
		tonePattern.setFrequencyPattern(cursor.getInt(i++));
		tonePattern.setFrequency(cursor.getInt(i++));

		return tonePattern;

	}
}
