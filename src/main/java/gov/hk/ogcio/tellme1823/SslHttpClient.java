/*
 * Provides an Apache HttpClient whose connection manager uses a BKS keystore stored as the raw
 * resource certstore. The keystore is loaded whenever createClientConnectionManager runs, which
 * needs the context given to the constructor. Plain http goes to port 80 through the default
 * socket factory. https goes to port 443 through a factory built on that keystore, and a
 * single-connection manager serves both.
 */
package gov.hk.ogcio.tellme1823;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.HttpParams;

/**
 * Override DefaultHttpClient to customize the createClientConnectionManager.
 * Load keys and certificates as defined in the "/res/raw/certstore" file in the bks format at real time.
 * Must be initialized with a context for loading resource.
 */

public class SslHttpClient extends DefaultHttpClient {

	/**
	 * Context for the resource access.
	 */
	private Context context = null;

	/**
	 * Constructor for initialize the context.
	 * 
	 * @param ctx	Context used to load the keystore resource
	 */
	public SslHttpClient(Context ctx, HttpParams params) {
		super(params);
		// createClientConnectionManager reads this field to open the resource, so it must be set
		// before the connection manager is first requested.
		context = ctx;
	}

	@SuppressWarnings({ "finally", "unused" })
	@Override
	protected ClientConnectionManager createClientConnectionManager() {
		
		KeyStore trustSelfSignedStore = null;
		InputStream in = null;

		SchemeRegistry registry = null;
		SSLSocketFactory sslFactory;
		
		try {
			in = context.getResources().openRawResource(R.raw.certstore);
			trustSelfSignedStore = KeyStore.getInstance("BKS");
			// Loading fails with IOException if the password does not match the store or the store
			// is not in BKS format.
			trustSelfSignedStore.load(in, "mnotuat".toCharArray());

			// Versions above KitKat use the library SSLSocketFactory directly; KitKat and earlier
			// use TlsSocketFactory, built on the same keystore.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
				sslFactory = new SSLSocketFactory(trustSelfSignedStore);
			else
				sslFactory = new TlsSocketFactory(trustSelfSignedStore);

			registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			registry.register(new Scheme("https", sslFactory, 443));

			// SingleClientConnManager keeps one connection at a time, so requests through this
			// client cannot run in parallel.
			return new SingleClientConnManager(getParams(), registry);
		} catch (NoSuchAlgorithmException e) {
			Log.i("SSLHttpClient.class", e.getMessage());
			return null;
		} catch (CertificateException e) {
			Log.i("SSLHttpClient.class", e.getMessage());
			return null;
		} catch (IOException e) {
			Log.i("SSLHttpClient.class", e.getMessage());
			return null;
		} catch (KeyStoreException e) {
			Log.i("SSLHttpClient.class", e.getMessage());
			return null;
		} catch (KeyManagementException e) {
			Log.i("SSLHttpClient.class", e.getMessage());
			return null;
		} catch (UnrecoverableKeyException e) {
			Log.i("SSLHttpClient.class", e.getMessage());
			return null;
		} finally {
			// The resource stream is closed on success and on every failure path, and any error
			// raised while closing is ignored.
			try {
				if (in != null)
					in.close();
			} catch (Exception ignore) {
			}
		}
	}
}
