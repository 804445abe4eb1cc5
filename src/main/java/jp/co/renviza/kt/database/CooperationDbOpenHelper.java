/*
 * Builds the cooperation schema and seeds its default rows on the SQLite database managed by the
 * base open helper. onCreate runs the base creation first. It then calls onUpgrade from version 1
 * to 2, so a fresh database and one upgraded from below version 2 follow the same path. That path
 * creates five tables with raw SQL. It then writes one configuration row and four quick-button
 * rows through DAOs from a factory built on the same handle, and lastly has the line-key group DAO
 * create its own table.
 */
package jp.co.renviza.kt.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.logging.Logger;

import jp.co.renviza.kt.bean.CooperationConfiguration;
import jp.co.renviza.kt.bean.QuickButton;
import jp.co.renviza.kt.common.QuickButtonType;
import jp.co.renviza.kt.util.logging.LoggerManager;

class CooperationDbOpenHelper extends DbOpenHelper {

    private static final Logger LOGGER = LoggerManager.getLogger("kt.database");
    /**
     * Version that introduces the cooperation tables. onUpgrade acts only when a move crosses it:
     * 1 to 3 runs the setup, but 2 to 3 does nothing.
     */
    public static final int REQURIED_DB_VERSION_MIN = 2;

    /**
     * Assigned the handle given to onUpgrade just before the tables are built, and stays null
     * until a crossing upgrade runs.
     */
    public
         SQLiteDatabase sqlitedatabase;

    /**
     * Set once by the constructor and used only to build the DAO factory inside onUpgrade.
     */
    private Context context = null;

    /**
     * Constructor.
     * 
     * @param context
     *            context
     * @param name
     *            name
     * @param factory
     *            factory
     * @param version
     *            version
     */
    public CooperationDbOpenHelper(final Context context, final String name, final SQLiteDatabase.CursorFactory factory, final int version) {
        super(context, name, factory, version);
        this.context = context;

    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        super.onCreate(db);
        // Replays the migration from version 1, so a fresh install gets the same tables and
        // default rows as an upgraded one.
        this.onUpgrade(db, REQURIED_DB_VERSION_MIN - 1, REQURIED_DB_VERSION_MIN);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        if (oldVersion < REQURIED_DB_VERSION_MIN && newVersion >= REQURIED_DB_VERSION_MIN) {
            SqliteCooperationDaoFactory sqliteDaoFactory = new SqliteCooperationDaoFactory(db, this.context);
            sqlitedatabase = db;
            // The tables must exist before the DAO create calls below insert into them.
            sqliteCooperationTableCreateQuery(sqlitedatabase);

            CooperationConfigurationDao cooperationconfigurationDao = sqliteDaoFactory.getCooperationConfigurationDao();
            // Seeds a single configuration row with terminal number 0 and prefix selection
            // switched off.
            cooperationconfigurationDao.create((initialValue(new CooperationConfiguration())));
            QuickButtonDao quickButtonDao = sqliteDaoFactory.getQuickButtonDao();
            // Four default quick buttons
            for (int no = 0; no < 4; no++) {
                // no runs from 0 to 3, so only the four fixed cases of initialValue are used and
                // its NONE branch is never reached from here.
                quickButtonDao.create(initialValue(new QuickButton(), no));
            }

            // Runs after the other inserts, and its table comes from the DAO rather than from the
            // SQL below.
            sqliteDaoFactory.getLineKeyGroupInformationDao().createTable();

            LOGGER.info(Messages.DATABASE_UPLOAD_V1_TO_V2.toString());

        }
    }

    /**
     * The four slots form a two-by-two grid. Column 0 holds incoming history by date in row 0 and
     * by frequency in row 1, and column 1 holds the outgoing pair. Any other no gets type NONE and
     * keeps the bean's existing column and row.
     */
    private static QuickButton initialValue(final QuickButton bean, final int no) {
        bean.setName("");
        switch (no) {
        case 0:
            bean.setType(QuickButtonType.INCOMING_HISTORY_BY_DATE);
            bean.setColumn(0);
            bean.setRow(0);
            break;
        case 1:
            bean.setType(QuickButtonType.INCOMING_HISTORY_BY_FREQUENCY);
            bean.setColumn(0);
            bean.setRow(1);
            break;
        case 2:
            bean.setType(QuickButtonType.OUTGOING_HISTORY_BY_DATE);
            bean.setColumn(1);
            bean.setRow(0);
            break;
        case 3:
            bean.setType(QuickButtonType.OUTGOING_HISTORY_BY_FREQUENCY);
            bean.setColumn(1);
            bean.setRow(1);
            break;
        default:
            bean.setType(QuickButtonType.NONE);
            break;
        }
        // Every slot shares one-cell spans, face 0 and empty name and dials.
        bean.setDials("");
        bean.setColumnSpan(1);
        bean.setRowSpan(1);
        bean.setFace(0);
        return bean;
    }

    /**
     * Fills the configuration bean with the values seeded once when the tables are created.
     */
    private static CooperationConfiguration initialValue(final CooperationConfiguration bean) {
        bean.setTen(0);
        bean.setDeviceType(222);
        bean.setPrefixSelectable(false);
        return bean;
    }

    /**
     * None of the five statements uses IF NOT EXISTS, so if any of these tables already exists,
     * execSQL throws and the steps after it are skipped.
     */
    private void sqliteCooperationTableCreateQuery(final SQLiteDatabase pDatabase) {
        String sqliteCreateCooperationTable = "CREATE TABLE " + DbName.COOPERATION_CONFIGURATION_TABLE + " (" +
                DbName.COOPERATION_TERMINAL_NUMBER + " INTEGER NOT NULL," +
                DbName.COOPERATION_DEVICE_TYPE + " INTEGER NOT NULL," +
                DbName.IS_PREFIX_SELECTABLE + " INTEGER NOT NULL" +
                ");";

        pDatabase.execSQL(sqliteCreateCooperationTable);

        // The extension number is the primary key, so the table holds at most one account row per
        // extension.
        sqliteCreateCooperationTable =
                "CREATE TABLE " + DbName.COOPERATED_KT_ACCOUNT_TABLE + " (" +
                        DbName.COOPERATED_KT_EXTENSION_NUMBER + " TEXT PRIMARY KEY NOT NULL," +
                        DbName.COOPERATED_KT_PASSWORD + " TEXT NOT NULL," +
                        DbName.COOPERATED_KT_TIMESTAMP + " TEXT NOT NULL" +
                        ");";
        pDatabase.execSQL(sqliteCreateCooperationTable);

        sqliteCreateCooperationTable =
                "CREATE TABLE " + DbName.QUICK_BUTTON_TABLE + " (" +
                        DbName.QUICK_BUTTON_NAME + " TEXT NOT NULL," +
                        DbName.QUICK_BUTTON_TYPE + " TEXT NOT NULL," +
                        DbName.QUICK_BUTTON_DIALS + " TEXT NOT NULL," +
                        DbName.QUICK_BUTTON_COLUMN_SPAN + " INTEGER NOT NULL," +
                        DbName.QUICK_BUTTON_ROW_SPAN + " INTEGER NOT NULL," +
                        DbName.QUICK_BUTTON_LAYOUT_FACE + " INTEGER NOT NULL," +
                        DbName.QUICK_BUTTON_LAYOUT_COLUMN + " INTEGER NOT NULL," +
                        DbName.QUICK_BUTTON_LAYOUT_ROW + " INTEGER NOT NULL," +
                        DbName.QUICK_BUTTON_EXTENSION_NO + " TEXT NOT NULL" +
                        ");";

        pDatabase.execSQL(sqliteCreateCooperationTable);

        String sqliteCreateCooperationHistoryTable =
                "CREATE TABLE " + DbName.COOPERATION_INCOMING_HISTORY_TABLE + " (" +
                        DbName.INCOMING_HISTORY_DATA_TYPE + " INTEGER NOT NULL," +
                        DbName.INCOMING_HISTORY_NOTICE_DIAL + " TEXT NOT NULL," +
                        DbName.INCOMING_HISTORY_CALLER_NAME + " TEXT NOT NULL, " +
                        DbName.INCOMING_HISTORY_ANSWERING_TYPE + " INTEGER NOT NULL," +
                        DbName.INCOMING_HISTORY_TIME_AND_DATE + " TEXT NOT NULL," +
                        DbName.INCOMING_HISTORY_CALL_ID + " INTEGER NOT NULL" +
                        ");";

        pDatabase.execSQL(sqliteCreateCooperationHistoryTable);

        // Unlike the incoming table, this one has no call id column.
        sqliteCreateCooperationHistoryTable =
                "CREATE TABLE " + DbName.COOPERATION_OUTGOING_HISTORY_TABLE + " (" +
                        DbName.OUTGOING_HISTORY_LINE_TYPE + " INTEGER NOT NULL," +
                        DbName.OUTGOING_HISTORY_PARTY_TYPE + " TEXT NOT NULL," +
                        DbName.OUTGOING_HISTORY_PARTY_NAME + " TEXT NOT NULL, " +
                        DbName.OUTGOING_HISTORY_TIME_AND_DATE + " TEXT NOT NULL" + ");";

        pDatabase.execSQL(sqliteCreateCooperationHistoryTable);

    }
}
