package gov.hk.ogcio.tellme1823;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;

// Create a SSLSocket instance and explicitly enable the required TLS 
// protocols.
public class TlsSocketFactory extends SSLSocketFactory {
	// SSLContext used by createSocket.
	SSLContext sslContext = SSLContext.getInstance("TLS");

	// The SSLContext is initialised with the default trust managers, and 
	// each created SSLSocket has TLSv1.1 and TLSv1.2 enabled.
	public TlsSocketFactory(KeyStore keyStore) 
		throws KeyManagementException, KeyStoreException, 
			NoSuchAlgorithmException, UnrecoverableKeyException {
		super(keyStore);
	
		// Null key and trust managers plus null random make the context use the platform defaults.
		sslContext.init(null, null, null);
	}

	/**
	 * Non-SSL sockets and null are returned unchanged; only SSLSocket instances get TLSv1.1 and
	 * TLSv1.2 enabled.
	 */
	private Socket enableTlsProtocols(Socket socket) {
        if (socket != null && (socket instanceof SSLSocket)) {
            ((SSLSocket) socket).setEnabledProtocols(new String[] {"TLSv1.1", "TLSv1.2"});
        }
        return socket;	
    }
	
	@Override
	public Socket createSocket() throws IOException {
		// Both overrides use sslContext rather than the superclass factory, so every socket passes
		// through enableTlsProtocols.
		Socket s = sslContext.getSocketFactory().createSocket();
		return enableTlsProtocols(s);
	}

	@Override
	public Socket createSocket(
		Socket socket, String host, int port, boolean autoClose) 
			throws IOException {
		// Layers TLS over an existing connected socket; autoClose closes the underlying socket
		// with it.
		Socket s = sslContext.getSocketFactory().createSocket(
			socket, host, port, autoClose);
		return enableTlsProtocols(s);
	}
}
