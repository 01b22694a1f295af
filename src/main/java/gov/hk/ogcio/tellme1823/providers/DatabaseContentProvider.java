package gov.hk.ogcio.tellme1823.providers;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Content provider over one SQLite database: subclasses do the database work in the hooks, this
 * class notifies on a change and runs a batch in one transaction.
 */
public abstract class DatabaseContentProvider extends ContentProvider {

	/**
	 * Set only in onCreate; applyBatch opens its transaction on this helper's writable database.
	 */
	private SQLiteOpenHelper openHelper;

	protected abstract SQLiteOpenHelper createOpenHelper(Context context);

	protected abstract Uri insertInDatabase(Uri uri, ContentValues values);

	protected abstract int updateInDatabase(Uri uri, ContentValues values, String selection,
			String[] selectionArgs);

	protected abstract int deleteInDatabase(Uri uri, String selection, String[] selectionArgs);

	protected abstract void notifyUriChanged();

	@Override
	public boolean onCreate() {
		openHelper = createOpenHelper(getContext());
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri result = insertInDatabase(uri, values);
		// A null uri counts as no insert, so observers are not told of a change.
		if (result != null)
			notifyUriChanged();
		return result;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = updateInDatabase(uri, values, selection, selectionArgs);
		// If no rows were touched, there is no notification.
		if (count > 0)
			notifyUriChanged();
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = deleteInDatabase(uri, selection, selectionArgs);
		if (count > 0)
			notifyUriChanged();
		return count;
	}

	/**
	 * Applies all operations or none: a failed one (an insert giving no uri throws) rolls back the
	 * rows written before it.
	 */
	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		// The hooks' writes join this transaction only if they use the same helper's database.
		db.beginTransaction();
		try {
			ContentProviderResult[] results = super.applyBatch(operations);
			// Without this mark, endTransaction in finally rolls back even a batch that ran fully.
			db.setTransactionSuccessful();
			return results;
		} finally {
			db.endTransaction();
		}
	}
}
