/*
 * Defines and migrates the SQLite schema for transaction history: a parent transactions table,
 * plus data and attachment tables that each point to it through txn_id. getInstance hands out one
 * shared helper, which the provider uses both for its open-helper hook and for its own dbHelper
 * field. onCreate builds the current schema in one pass. onUpgrade accepts only upgrades to
 * DATABASE_VERSION and adds columns step by step, starting from the old version.
 */
package gov.hk.ogcio.tellme1823.providers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Creates the database {@code TxnHistoryDbHelper#DATABASE_FILE_NAME} and three
 * tables. In addition it has the database upgrade logic.
 * 
 */
class TxnHistoryDbHelper extends SQLiteOpenHelper {

	static public final String TABLE_TXNS = "txns"; // Transaction table
	static public final String TABLE_TXN_DATA = "txn_data"; // Transaction and
															// Service
	// Request table
	static public final String TABLE_TXN_ATTHS = "txn_atths"; // Transaction
																// attachments
																// table

	private static final String DATABASE_FILE_NAME = "txn_history.db";

	/**
	 * SQLiteOpenHelper calls onUpgrade when a stored database has a lower version than this, and
	 * onUpgrade rejects any target other than this exact value.
	 */
	private static final int DATABASE_VERSION = 5;

	/**
	 * Created lazily in getInstance; because that method is synchronized, concurrent first calls
	 * cannot build two helpers.
	 */
	private static TxnHistoryDbHelper instance = null;

	TxnHistoryDbHelper(Context context) {
		super(context, DATABASE_FILE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * The helper built on the first call, together with the Context passed then, is returned to
	 * every later caller, whatever Context they pass.
	 */
	public synchronized static TxnHistoryDbHelper getInstance(Context context) {
		if (instance == null) {
			instance = new TxnHistoryDbHelper(context);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The transactions table; create_time is an INTEGER that the provider fills with
		// System.currentTimeMillis on insert, and the index below serves its newest-first sort.
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE ");
		sql.append(TABLE_TXNS);
		sql.append(" (");
		sql.append(TxnsContract._ID);
		sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		sql.append("refno");
		sql.append(" TEXT NOT NULL,");
		sql.append("submit_time");
		sql.append(" TEXT NOT NULL,");
		sql.append("create_time");
		sql.append(" INTEGER NOT NULL");
		sql.append(");");
		db.execSQL(sql.toString());

		// This index is for sorting the transactions in descending create time
		// order.
		db.execSQL("CREATE INDEX IF NOT EXISTS txns_idx_1 on " + TABLE_TXNS
				+ "(" + "create_time" + " DESC);");

		// Each data row belongs to one transaction through txn_id; name, email, phone, latitude,
		// longitude and privacy may be null, and isEncrypt defaults to false.
		sql = new StringBuilder();
		sql.append("CREATE TABLE ");
		sql.append(TABLE_TXN_DATA);
		sql.append(" (");
		sql.append(TxnDataContract._ID);
		sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		sql.append("txn_id");
		sql.append(" INTEGER NOT NULL,");
		sql.append("type");
		sql.append(" TEXT NOT NULL,");
		sql.append("details");
		sql.append(" TEXT NOT NULL,");
		sql.append("name");
		sql.append(" TEXT,");
		sql.append("email");
		sql.append(" TEXT,");
		sql.append("phone");
		sql.append(" TEXT,");
		sql.append("time");
		sql.append(" TEXT NOT NULL,");
		sql.append("latitude");
		sql.append(" DOUBLE,");
		sql.append("longitude");
		sql.append(" DOUBLE,");
		sql.append("privacy");
		sql.append(" TEXT,");
		sql.append("isEncrypt");
		sql.append(" BOOLEAN DEFAULT FALSE,");
		sql.append("FOREIGN KEY(");
		sql.append("txn_id");
		sql.append(") REFERENCES ");
		sql.append(TABLE_TXNS + "(_id)" + " );");
		db.execSQL(sql.toString());

		// This index is for getting the relative transaction data of a
		// transaction.
		db.execSQL("CREATE INDEX IF NOT EXISTS txn_data_idx_1 on "
				+ TABLE_TXN_DATA + "(" + "txn_id" + " DESC);");

		// All relative Transactions's attachments.
		sql = new StringBuilder();
		// Attachment rows also point to a transaction; _data is the column
		// ContentProvider.openFileHelper reads to find the file to open, which the provider's
		// openFile relies on.
		sql.append("CREATE TABLE ");
		sql.append(TABLE_TXN_ATTHS);
		sql.append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT,");
		sql.append("txn_id");
		sql.append(" INTEGER NOT NULL,");
		sql.append("atth_id");
		sql.append(" TEXT NOT NULL,");
		sql.append("name");
		sql.append(" TEXT NOT NULL,");
		sql.append("title");
		sql.append(" TEXT NOT NULL,");
		sql.append("size");
		sql.append(" INTEGER NOT NULL,");
		sql.append("datataken");
		sql.append(" INTEGER NOT NULL,");
		sql.append("mime_type");
		sql.append(" TEXT NOT NULL,");
		sql.append("_data");
		sql.append(" TEXT NOT NULL,");
		sql.append("latitude");
		sql.append(" DOUBLE,");
		sql.append("longitude");
		sql.append(" DOUBLE,");
		sql.append("thumb_data");
		sql.append(" BLOB,");
		sql.append("isEncrypt");
		sql.append(" BOOLEAN DEFAULT FALSE,");
		sql.append("FOREIGN KEY(");
		sql.append("txn_id");
		sql.append(") REFERENCES ");
		sql.append(TABLE_TXNS + "(_id)" + " );");
		db.execSQL(sql.toString());

		// This index is for getting the relative attachments of a transaction.
		db.execSQL("CREATE INDEX IF NOT EXISTS txn_atths_1 on "
				+ TABLE_TXN_ATTHS + "(" + "txn_id" + ","
				+ "atth_id" + ");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(TxnHistoryProvider.class.getSimpleName(), " from " + oldVersion + " to " + newVersion);  
		// Only an upgrade to this exact version is accepted; for example, a request for version 6
		// throws before any table is touched.
		if (newVersion != DATABASE_VERSION) {
			Log.e(TxnHistoryProvider.class.getSimpleName(),
					"Illegal update request. Got " + newVersion
					+ ", expected " + DATABASE_VERSION);
			throw new IllegalArgumentException();
		}
		// An old version above the target throws instead of altering any table.
		if (oldVersion > newVersion) {
			Log.e(TxnHistoryProvider.class.getSimpleName(),
					"Illegal update request: can't downgrade from " + oldVersion
					+ " to " + newVersion
					+ ". Did you forget to wipe data?");
			throw new IllegalArgumentException();
		}
		// upgrade from version 1 to 2
		if (oldVersion < 2) {
			db.execSQL("ALTER TABLE txn_atths ADD COLUMN " + "thumb_data" + " BLOB");
		}

		// upgrade from version 2 to 3
		if (oldVersion < 3) {
			db.execSQL("ALTER TABLE txn_data ADD COLUMN " + "privacy" + " TEXT");
		}
		
		// upgrade from version 3 to 4
		if (oldVersion < 4) {
			db.execSQL("ALTER TABLE txn_data ADD COLUMN " + "isEncrypt" + " BOOLEAN DEFAULT FALSE");
			db.execSQL("ALTER TABLE txn_atths ADD COLUMN " + "isEncrypt" + " BOOLEAN DEFAULT FALSE");
			Log.d(TxnHistoryProvider.class.getSimpleName(), " from " + oldVersion + " to " + newVersion);  
		}
	}
}
