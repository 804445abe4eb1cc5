/*
 * Keeps extension-number accounts in the cooperated_kt_account table, keyed by extension number,
 * with passwords encoded by CipherAes on write and decoded on read. create caps the rows belonging
 * to other extensions by evicting the oldest one by timestamp, then stamps the record with the
 * current time and inserts it with conflict replacement. read and find turn rows back into beans
 * through one helper that reads the first three columns by position.
 */
package jp.co.renviza.kt.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.renviza.kt.bean.CooperatedKtAccount;
import jp.co.renviza.kt.util.Utils;

/**
 * {@link CooperatedKtAccount}のDAO実装クラス.
 */
class SqliteCooperatedKtAccountDao implements CooperatedKtAccountDao {
    /**
     * Zero-padded fields in year-to-second order make the text sort chronologically, which the
     * queries ordering by cooperated_kt_timestamp depend on.
     */
    private final String TIMESTAMP_FORMAT = "yyyy/MM/dd HH:mm:ss";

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
    public SqliteCooperatedKtAccountDao(SQLiteDatabase sqLiteDatabase) {
        this.sqLiteDatabase = sqLiteDatabase;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String create(CooperatedKtAccount object) {
        Cursor cursor;
        SimpleDateFormat sdf;
        Date date;

        // 登録済みアカウント数取得用クエリ
        String query = "SELECT ROWID FROM cooperated_kt_account WHERE cooperated_kt_extension_number <> ? ORDER BY cooperated_kt_timestamp ASC;";
        // Counts only rows for other extensions, so re-registering an existing extension does not
        // by itself trigger eviction.
        cursor = sqLiteDatabase.rawQuery(query, new String[] { object.getExtensionNo(), });

        try {
            // 他の内線番号のレコードが5つ以上存在している場合
            if (cursor.getCount() >= 5) {
                // 最も古いレコードを削除
                if (cursor.moveToFirst()) {
                    // At most one row is removed per call: with five other extensions stored the
                    // oldest goes, leaving four plus the new record; with six, five others remain.
                    int rowId = cursor.getInt(0);
                    sqLiteDatabase.delete("cooperated_kt_account", "ROWID = ?", new String[] { String.valueOf(rowId), });
                }
            }
        } finally {
            cursor.close();
        }

        // 現在の時刻を取得
        sdf = new SimpleDateFormat(TIMESTAMP_FORMAT);
        date = new Date();
        // The caller's bean is stamped in place with the current time in the default time zone.
        // The insert then uses CONFLICT_REPLACE, so a row clashing with a table constraint is
        // replaced instead of failing.
        object.setTimeStamp(sdf.format(date));

        // 最新のレコードを登録
        sqLiteDatabase.insertWithOnConflict("cooperated_kt_account", "", newContentValues(object), SQLiteDatabase.CONFLICT_REPLACE);
        return object.getExtensionNo();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CooperatedKtAccount read(String pk) {
        Cursor cursor = null;
        CooperatedKtAccount account;

        try {
            // レコードを取得
            cursor = sqLiteDatabase.query("cooperated_kt_account", null, "cooperated_kt_extension_number = ?", new String[] { pk, }, null, null, null);
            if (cursor.moveToFirst()) {
                account = newCooperatedKtAccount(cursor);
            } else {
                // No row for the extension raises RecordNotFoundException, after which the finally
                // block closes the cursor.
                throw new RecordNotFoundException();
            }
        } finally {
            if (Utils.isNotNull(cursor)) {
                // カーソルをクローズ
                cursor.close();
            }
        }

        return account;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void update(CooperatedKtAccount object) {
        // The timestamp is written as the bean holds it, not refreshed, so an update changes the
        // eviction order only if the caller set a new one.
        sqLiteDatabase.update("cooperated_kt_account", newContentValues(object), "cooperated_kt_extension_number = ?",
                              new String[] { object.getExtensionNo(), });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void delete(CooperatedKtAccount object) {
        // クエリー生成
        String query = "DELETE FROM cooperated_kt_account WHERE cooperated_kt_extension_number = ?;";
        // クエリーを実行
        sqLiteDatabase.execSQL(query, new Object[] { object.getExtensionNo(), });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<? extends CooperatedKtAccount> find() {
        // 連携済み内線番号格納List
        ArrayList<CooperatedKtAccount> accountList = new ArrayList<CooperatedKtAccount>();
        CooperatedKtAccount account;

        // クエリー生成
        String query = "SELECT *, ROWID FROM cooperated_kt_account ORDER BY cooperated_kt_timestamp DESC, ROWID DESC;";
        // Newest timestamp first, with ties by higher ROWID; the appended ROWID column is not read
        // by the bean helper.
        Cursor cursor = sqLiteDatabase.rawQuery(query, null);

        try {
            // 連携済み内線番号Beanに内線情報を格納
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                account = newCooperatedKtAccount(cursor);
                accountList.add(account);
                cursor.moveToNext();
            }
            return accountList;
        } finally {
            cursor.close();
        }
    }

    /**
     * 内線番号連携情報データマップ生成.
     *
     * @param configurataion 内線番号連携情報
     * @return 内線番号連携情報データマップ（Key 項目名、Value 項目データ）
     */
    private ContentValues newContentValues(CooperatedKtAccount configurataion) {
        // パスワードを暗号化
        String password = cipherAes.cipherAesEncode(configurataion.getPassword());

        ContentValues values = new ContentValues();
        values.put("cooperated_kt_extension_number", configurataion.getExtensionNo());
        values.put("cooperated_kt_password", password);
        values.put("cooperated_kt_timestamp", configurataion.getTimeStamp());
        return values;
    }

    /**
     * Cursorの値からCooperatedKtAccountを作成する.
     *
     * @param cursor Cursor
     * @return CooperatedKtAccount
     */
    private CooperatedKtAccount newCooperatedKtAccount(Cursor cursor) {
        CooperatedKtAccount account = new CooperatedKtAccount();
        // Positions 0 to 2 are extension, encoded password and timestamp, which relies on the
        // table's column order; find's appended ROWID sits after them and is ignored.
        account.setExtensionNo(cursor.getString(0));
        String password = cipherAes.cipherAesDecode(cursor.getString(1));
        account.setPassword(password);
        account.setTimeStamp(cursor.getString(2));
        return account;
    }
}
