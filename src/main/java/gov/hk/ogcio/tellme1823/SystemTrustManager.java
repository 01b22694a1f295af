/*
 * Wraps the platform's default X509 trust manager, built from the system trust store, and passes
 * client and server checks to it. When no such manager is found, every check throws
 * CertificateException, so the TLS handshake fails instead of going ahead unchecked. In that case
 * the issuer list is empty.
 */
package gov.hk.ogcio.tellme1823;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/*
 * 
 * Check certificates against the system trust store.
 * 
 */
class SystemTrustManager implements X509TrustManager {
	final AddressLookupTask task;
	final X509TrustManager systemTrustManager;
	
	SystemTrustManager(AddressLookupTask task) {
		this.task = task;
		this.systemTrustManager = findSystemTrustManager();
	}

	/**
	 * A null KeyStore makes the factory use the default system trust store. The first X509 manager
	 * it yields is taken, and null is returned if there is none or setup fails.
	 */
	private static X509TrustManager findSystemTrustManager() {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			for (TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager) {
					return (X509TrustManager) manager;
				}
			}
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
		if (systemTrustManager == null) {
			throw new CertificateException("No system trust manager");
		}
		systemTrustManager.checkClientTrusted(certs, authType);
	}
	@Override
	public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
		if (systemTrustManager == null) {
			throw new CertificateException("No system trust manager");
		}
		systemTrustManager.checkServerTrusted(certs, authType);
	}
	@Override
	public X509Certificate[] getAcceptedIssuers() {
	    // Returns an empty array, not null, when there is no system manager to ask.
	    return systemTrustManager != null ? systemTrustManager.getAcceptedIssuers() : new X509Certificate[0];
	}
}
