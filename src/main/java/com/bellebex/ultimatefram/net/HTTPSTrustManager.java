/*
 * Trust manager that hands client and server certificate checks to the platform's default X509
 * trust manager. allowAllSSL installs two process-wide HttpsURLConnection defaults: a hostname
 * verifier that calls the verifier that was default when this class loaded, and a TLS socket
 * factory built on this trust manager. Those defaults apply to every later HttpsURLConnection that
 * does not set its own.
 */
package com.bellebex.ultimatefram.net;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * HTTPS 证书校验，交由系统默认校验（HttpsURLConnection 的全局默认设置）
 */
public class HTTPSTrustManager implements X509TrustManager {
    /**
     * Shared zero-length array returned by getAcceptedIssuers.
     */
    private static final X509Certificate[] ACCEPTED_ISSUERS = new X509Certificate[]{};

    /**
     * Each instance looks up its delegate when it is built, so a lookup failure surfaces as an
     * IllegalStateException from the constructor.
     */
    private final X509TrustManager mDefaultTrustManager = defaultTrustManager();

    private static X509TrustManager defaultTrustManager() {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default set of trusted CA
            // certificates.
            tmf.init((KeyStore) null);
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Reached only when the factory yields no X509TrustManager.
        throw new IllegalStateException("No default X509TrustManager");
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        mDefaultTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // A CertificateException from the delegate propagates, so the handshake is rejected
        // exactly as the default would reject it.
        mDefaultTrustManager.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return ACCEPTED_ISSUERS;
    }

    /**
     * The system verifier, taken once: allowAllSSL runs before every HTTPS image download.
     */
    private static final HostnameVerifier DEFAULT_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    public static void allowAllSSL() {
        HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return DEFAULT_VERIFIER.verify(hostname, session);
            }
        });
        try {
            // If building the TLS context fails, the hostname verifier has already been replaced
            // but the socket factory has not. The stack trace is printed and the method returns
            // normally.
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[]{new HTTPSTrustManager()}, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
