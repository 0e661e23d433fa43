/*
 * Wraps the platform's default X509 trust manager; MyX509TrustManager passes every certificate
 * check on to it unchanged. The constructor does the single lookup, and the three overrides only
 * forward.
 */
package com.br.pl.utils;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TrustMgr {

    /**
     * Checks certificates with the system's trusted authorities.
     */
    public static class MyX509TrustManager implements X509TrustManager {
        private final X509TrustManager mSystem;

        public MyX509TrustManager() {
            try {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory use the platform's default set of certificate
                // authorities.
                tmf.init((KeyStore) null);
                X509TrustManager system = null;
                // If the factory returns several X509 managers, the last one in the array is kept.
                for (TrustManager tm : tmf.getTrustManagers()) {
                    if (tm instanceof X509TrustManager) {
                        system = (X509TrustManager) tm;
                    }
                }
                mSystem = system;
            } catch (GeneralSecurityException e) {
                // A missing algorithm or a failed init is rethrown as IllegalStateException, so
                // construction fails outright.
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            mSystem.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // A chain the platform rejects reaches the TLS layer as the platform's own
            // CertificateException.
            mSystem.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return mSystem.getAcceptedIssuers();
        }
    }
}
