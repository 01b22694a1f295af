/*
 * Content provider over the transaction history database that maps content URIs onto three tables
 * through a UriMatcher. Codes 1001, 2001 and 3001 address whole tables, 1002, 2002 and 3002
 * address one row by _id, and 2003 and 3003 address the data or attachment rows of one transaction
 * by txn_id. Each operation switches on the match code, narrows the where clause with the id taken
 * from path segment 1, and throws IllegalArgumentException on a URI it does not accept. Every
 * database method reads dbHelper, which onCreate sets, so onCreate must run first.
 */
package gov.hk.ogcio.tellme1823.providers;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.FileNotFoundException;

public class TxnHistoryProvider extends DatabaseContentProvider {

	/**
	 * Set in onCreate and null until then; it is the same singleton that createOpenHelper returns.
	 */
	private TxnHistoryDbHelper dbHelper;

	/**
	 * In each match code the thousands digit picks the table (1 transactions, 2 data, 3
	 * attachments) and the last digit the scope (1 whole table, 2 one row, 3 rows of one parent
	 * transaction); '#' matches only a numeric segment.
	 */
	private static final UriMatcher uriMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);
	static {
		// Transaction table.
		uriMatcher.addURI(TxnHistoryUris.AUTHORITY,
				TxnHistoryDbHelper.TABLE_TXNS, 1001);
		// Transaction data table.
		uriMatcher.addURI(TxnHistoryUris.AUTHORITY,
				TxnHistoryDbHelper.TABLE_TXN_DATA, 2001);
		// Attachment table.
		uriMatcher.addURI(TxnHistoryUris.AUTHORITY,
				TxnHistoryDbHelper.TABLE_TXN_ATTHS, 3001);
		// Individual Transaction table.
		uriMatcher.addURI(TxnHistoryUris.AUTHORITY,
				TxnHistoryDbHelper.TABLE_TXNS + "/#", 1002);
		// Individual Transaction Data.
		uriMatcher.addURI(TxnHistoryUris.AUTHORITY,
				TxnHistoryDbHelper.TABLE_TXN_DATA + "/#", 2002);
		// Individual Attachment.
		uriMatcher.addURI(TxnHistoryUris.AUTHORITY,
				TxnHistoryDbHelper.TABLE_TXN_ATTHS + "/#", 3002);
		// Individual Txn Data for parent Txn.
		uriMatcher.addURI(TxnHistoryUris.AUTHORITY,
				TxnHistoryDbHelper.TABLE_TXNS + "/#/data", 2003);
		// Individual Attachment for parent Txn.
		uriMatcher.addURI(TxnHistoryUris.AUTHORITY,
				TxnHistoryDbHelper.TABLE_TXNS + "/#/atths", 3003);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected SQLiteOpenHelper createOpenHelper(Context context) {
		// Returns the same object that onCreate stores in dbHelper, so only one helper is ever in
		// use.
		return TxnHistoryDbHelper.getInstance(context);
	}

	/**
	 * Updates the rows addressed by the given uri.
	 * 
	 * {@inheritDoc}
	 */
	@Override
	protected int updateInDatabase(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {

		int updCount = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Only 1001, 1002, 2003 and 3003 can be updated; the other matched codes fall through to
		// default and throw.
		switch (uriMatcher.match(uri)) {
		case 1001: // All Transaction.
			updCount = db.update(TxnHistoryDbHelper.TABLE_TXNS, values,
					selection, selectionArgs);
			break;

		case 1002: // Individual Transaction.
			// Segment 0 is the table name and segment 1 the numeric id, and the caller's selection
			// is ANDed in brackets: on transactions/7, selection 'refno=?' gives '_id=7 AND
			// (refno=?)'.
			String txnId = uri.getPathSegments().get(1);
			updCount = db.update(TxnHistoryDbHelper.TABLE_TXNS, values, "_id="
					+ txnId
					+ (!TextUtils.isEmpty(selection) ? " AND (" + selection
							+ ')' : ""), selectionArgs);
			break;

		case 2003: // All Txn Data for a Transaction.
			// Updates every data row of the transaction; for transactions/7/data the where clause
			// starts with txn_id=7.
			txnId = uri.getPathSegments().get(1);
			updCount = db.update(TxnHistoryDbHelper.TABLE_TXN_DATA, values,
					"txn_id="
							+ txnId
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : ""), selectionArgs);
			break;
		case 3003: // All Attachment for a Transaction.
			txnId = uri.getPathSegments().get(1);
			updCount = db.update(TxnHistoryDbHelper.TABLE_TXN_ATTHS, values,
					"txn_id="
							+ txnId
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : ""), selectionArgs);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return updCount;
	}

	/**
	 * Deletes the rows addressed by the given uri.
	 * 
	 * {@inheritDoc}
	 */
	@Override
	protected int deleteInDatabase(Uri uri, String selection, String[] selectionArgs) {

		int delCount = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// All eight match codes can be deleted, and the single-row and per-transaction cases build
		// their where clause the same way as updates.
		switch (uriMatcher.match(uri)) {
		case 1001: // All Transaction.
			delCount = db.delete(TxnHistoryDbHelper.TABLE_TXNS, selection,
					selectionArgs);
			break;

		case 1002: // Individual Transaction.
			String txnId = uri.getPathSegments().get(1);
			delCount = db.delete(TxnHistoryDbHelper.TABLE_TXNS, "_id=" + txnId
					+ (!TextUtils.isEmpty(selection) ? " AND (" + selection
							+ ')' : ""), selectionArgs);
			break;

		case 2001: // Txn Data
			delCount = db.delete(TxnHistoryDbHelper.TABLE_TXN_DATA, selection,
					selectionArgs);
			break;

		case 2002: // Individual Txn Data.
			// Segment 1 here is the data row's own _id, not a transaction id.
			String txnDataId = uri.getPathSegments().get(1);
			delCount = db.delete(TxnHistoryDbHelper.TABLE_TXN_DATA, "_id="
					+ txnDataId
					+ (!TextUtils.isEmpty(selection) ? " AND (" + selection
							+ ')' : ""), selectionArgs);
			break;

		case 2003: // All Txn Data for a Transaction.
			txnId = uri.getPathSegments().get(1);
			delCount = db.delete(TxnHistoryDbHelper.TABLE_TXN_DATA, "txn_id="
					+ txnId
					+ (!TextUtils.isEmpty(selection) ? " AND (" + selection
							+ ')' : ""), selectionArgs);
			break;

		case 3001: // Attachment.
			delCount = db.delete(TxnHistoryDbHelper.TABLE_TXN_ATTHS, selection,
					selectionArgs);
			break;

		case 3002: // Individual Attachment.
			String attachmentId = uri.getPathSegments().get(1);
			delCount = db.delete(TxnHistoryDbHelper.TABLE_TXN_ATTHS, "_id="
					+ attachmentId
					+ (!TextUtils.isEmpty(selection) ? " AND (" + selection
							+ ')' : ""), selectionArgs);
			break;

		case 3003: // All Attachment for a Transaction.
			txnId = uri.getPathSegments().get(1);
			delCount = db.delete(TxnHistoryDbHelper.TABLE_TXN_ATTHS, "txn_id="
					+ txnId
					+ (!TextUtils.isEmpty(selection) ? " AND (" + selection
							+ ')' : ""), selectionArgs);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return delCount;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void notifyUriChanged() {
		// Signals a change on the provider's base URI rather than on the specific table URI that
		// was changed.
		getContext().getContentResolver().notifyChange(
				TxnHistoryUris.contentUri, null);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Uri insertInDatabase(Uri uri, ContentValues values) {

		long id = 0;
		Uri insertUri = null;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Copies the caller's values, so adding create_time or txn_id leaves the caller's object
		// unchanged.
		ContentValues localValues = new ContentValues(values);
		switch (uriMatcher.match(uri)) {
		// Only collection URIs accept inserts; the single-row codes 1002, 2002 and 3002 reach
		// default and throw.
		case 1001: // New Transaction.
			// create_time is always set here, replacing any value the caller supplied, and it
			// drives the default sort order in query.
			localValues.put("create_time",
					System.currentTimeMillis());
			id = db.insert(TxnHistoryDbHelper.TABLE_TXNS, null, localValues);
			insertUri = ContentUris.withAppendedId(TxnsContract.txnsUri, id);
			break;

		case 2001: // New Transaction Data.
			id = db.insert(TxnHistoryDbHelper.TABLE_TXN_DATA, null, localValues);
			insertUri = ContentUris.withAppendedId(TxnDataContract.txnDataUri,
					id);
			break;

		case 3001: // New Attachment.
			id = db.insert(TxnHistoryDbHelper.TABLE_TXN_ATTHS, null,
					localValues);
			insertUri = ContentUris.withAppendedId(TxnAtthContract.txnAtthsUri,
					id);
			break;

		case 2003: // New Txn Data for a Transaction.
			String txnId = uri.getPathSegments().get(1);
			localValues.put("txn_id", txnId);
			id = db.insert(TxnHistoryDbHelper.TABLE_TXN_DATA, null, localValues);
			insertUri = ContentUris.withAppendedId(TxnDataContract.txnDataUri,
					id);
			break;
		case 3003: // New Attachment for a Transaction.
			// The parent id from the path becomes txn_id: inserting into transactions/7/atths
			// stores txn_id=7, whatever txn_id the values held.
			txnId = uri.getPathSegments().get(1);
			localValues.put("txn_id", txnId);
			id = db.insert(TxnHistoryDbHelper.TABLE_TXN_ATTHS, null,
					localValues);
			insertUri = ContentUris.withAppendedId(TxnAtthContract.txnAtthsUri,
					id);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// SQLiteDatabase.insert returns -1 on failure, so any non-positive id gives null instead
		// of a URI ending in -1.
		if (id <= 0)
			insertUri = null;

		return insertUri;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getType(Uri uri) {
		String mineType;
		// Multi-row URIs get dir types and single-row URIs get item types; 2001 and 2003 share one
		// type, as do 3001 and 3003.
		switch (uriMatcher.match(uri)) {
		// All Transactions.
		case 1001:
			mineType = "vnd.android.cursor.dir/vnd.tellme1823.txn";
			break;

		// Individual Transaction.
		case 1002:
			mineType = "vnd.android.cursor.item/vnd.tellme1823.txn";
			break;
		// All Txn Data from all Transactions.
		case 2001:
			mineType = "vnd.android.cursor.dir/vnd.tellme1823.txn_data";
			break;
		// All Txn Data for a Transaction.
		case 2003:
			mineType = "vnd.android.cursor.dir/vnd.tellme1823.txn_data";
			break;
		// Individual Txn Data.
		case 2002:
			mineType = "vnd.android.cursor.item/vnd.tellme1823.txn_data";
			break;
		// All Attachments from all Transactions.
		case 3001:
			mineType = "vnd.android.cursor.dir/vnd.tellme1823.txn_atth";
			break;
		// All Attachments for a Transactions.
		case 3003:
			mineType = "vnd.android.cursor.dir/vnd.tellme1823.txn_atth";
			break;
		// Individual Attachment.
		case 3002:
			mineType = "vnd.android.cursor.item/vnd.tellme1823.txn_atth";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return mineType;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onCreate() {
		// super.onCreate runs before dbHelper is fetched; returning true reports that the provider
		// loaded.
		super.onCreate();
		dbHelper = TxnHistoryDbHelper.getInstance(getContext());
		return true;
	}

	/**
	 * Opens the file of the given uri. Only read mode is supported.
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode)
			throws FileNotFoundException {
		// Only the exact string 'r' passes; modes such as 'rw' or 'w' throw SecurityException
		// before any file is opened.
		if (mode.compareTo("r") != 0) {
			throw new SecurityException("only read mode is supported");
		}
		// openFileHelper reads the _data column of the single row this URI addresses and opens
		// that path, which suits attachment rows because they store _data.
		return openFileHelper(uri, mode);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String orderBy = null;
		// Each case picks the table, restricts by id for single-row or per-transaction URIs, and
		// uses a default sort only when sortOrder is empty: newest create_time first for
		// transactions, txn_id descending for data, and atth_id ascending for attachments.
		switch (uriMatcher.match(uri)) {

		case 1001: // All Transaction.
			qb.setTables(TxnHistoryDbHelper.TABLE_TXNS);
			orderBy = TextUtils.isEmpty(sortOrder) ? "create_time DESC"
					: sortOrder;
			break;

		case 1002: // Individual Transaction.
			qb.setTables(TxnHistoryDbHelper.TABLE_TXNS);
			// The query builder combines this with the caller's selection using AND, so
			// transactions/7 with 'refno=?' matches rows where _id=7 and refno equals the
			// argument.
			qb.appendWhere(TxnsContract._ID + "=" + uri.getPathSegments().get(1));
			orderBy = TextUtils.isEmpty(sortOrder) ? "create_time DESC"
					: sortOrder;
			break;

		case 2001: // All Txn Data.
			qb.setTables(TxnHistoryDbHelper.TABLE_TXN_DATA);
			orderBy = TextUtils.isEmpty(sortOrder) ? "txn_id DESC"
					: sortOrder;
			break;

		case 2002: // Individual Txn Data.
			qb.setTables(TxnHistoryDbHelper.TABLE_TXN_DATA);
			qb.appendWhere(TxnDataContract._ID + "="
					+ uri.getPathSegments().get(1));
			orderBy = TextUtils.isEmpty(sortOrder) ? "txn_id DESC"
					: sortOrder;
			break;

		case 2003: // All Txn Data for a Transaction.
			qb.setTables(TxnHistoryDbHelper.TABLE_TXN_DATA);
			qb.appendWhere("txn_id="
					+ uri.getPathSegments().get(1));
			orderBy = TextUtils.isEmpty(sortOrder) ? "txn_id DESC"
					: sortOrder;
			break;

		case 3001: // All Attachments.
			qb.setTables(TxnHistoryDbHelper.TABLE_TXN_ATTHS);
			orderBy = TextUtils.isEmpty(sortOrder) ? "atth_id ASC"
					: sortOrder;
			break;

		case 3002: // Individual Attachment.
			qb.setTables(TxnHistoryDbHelper.TABLE_TXN_ATTHS);
			qb.appendWhere(TxnAtthContract._ID + "="
					+ uri.getPathSegments().get(1));
			orderBy = TextUtils.isEmpty(sortOrder) ? "atth_id ASC"
					: sortOrder;
			break;

		case 3003: // All Attachment for a Transaction.
			qb.setTables(TxnHistoryDbHelper.TABLE_TXN_ATTHS);
			qb.appendWhere("txn_id="
					+ uri.getPathSegments().get(1));
			orderBy = TextUtils.isEmpty(sortOrder) ? "atth_id ASC"
					: sortOrder;
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// No group or having clause is passed; selectionArgs bind only to the placeholders in the
		// caller's selection.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		cursor = qb.query(db, projection, selection, selectionArgs, null, null,
				orderBy);
		// Tell the cursor what uri to watch, so it knows when its source data
		// changes
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}
}
