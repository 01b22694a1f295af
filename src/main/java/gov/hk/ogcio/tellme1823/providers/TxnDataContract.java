/*
 * Content URI for the transaction data table: the provider base URI with the table name appended.
 */
package gov.hk.ogcio.tellme1823.providers;

import android.net.Uri;
import android.provider.BaseColumns;

public final class TxnDataContract implements BaseColumns{
	/** Uri for transaction data table*/
	public static final Uri txnDataUri = Uri.withAppendedPath(TxnHistoryUris.contentUri, TxnHistoryDbHelper.TABLE_TXN_DATA);		
}
