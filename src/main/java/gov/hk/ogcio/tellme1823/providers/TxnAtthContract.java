/*
 * Content URI for the attachments table: the provider base URI with the table name appended.
 */
package gov.hk.ogcio.tellme1823.providers;

import android.net.Uri;
import android.provider.BaseColumns;

public final class TxnAtthContract implements BaseColumns{
	/** Uri for attachment table*/
	public static final Uri txnAtthsUri = Uri.withAppendedPath(TxnHistoryUris.contentUri, TxnHistoryDbHelper.TABLE_TXN_ATTHS);		
}
