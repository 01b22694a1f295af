package gov.hk.ogcio.tellme1823.providers;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Holds the table URI used for transaction rows; _ID comes from BaseColumns.
 */
public final class TxnsContract implements BaseColumns {

	/** Uri for transaction table*/
	public static final Uri txnsUri = Uri.withAppendedPath(TxnHistoryUris.contentUri, TxnHistoryDbHelper.TABLE_TXNS);	

}
