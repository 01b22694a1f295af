package gov.hk.ogcio.tellme1823.providers;

import android.net.Uri;

public class TxnHistoryUris {
	/**
	 * Must match the authority the provider is registered under, or resolver calls will not reach
	 * it.
	 */
	static final String AUTHORITY = "gov.hk.ogcio.tellme1823.txnhistoryprovider";

	/** URI to access the appropriate Txn table. */
	public static final Uri contentUri = Uri.parse("content://" + AUTHORITY);

}
