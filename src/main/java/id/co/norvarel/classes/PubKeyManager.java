/*
 * A TLS trust manager that accepts a server only if its chain passes every system trust manager
 * and the leaf certificate's key matches one of the configured keys. The keys are compared as
 * lowercase hex of the encoded key, so configured values must be in that form.
 */
package id.co.norvarel.classes;

import java.math.BigInteger;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class PubKeyManager implements X509TrustManager {

    private String[] publicKeys = null;

    public PubKeyManager(String pubKey) {
        publicKeys = new String[]{pubKey.toLowerCase()};
    }

    /**
     * Lowercases the given array in place, so the caller's array is changed and stays shared with
     * this instance.
     */
    public PubKeyManager(String[] pubKeys) {
        publicKeys = pubKeys;

        for (int i = 0; i < publicKeys.length; i++) {
            publicKeys[i] = publicKeys[i].toLowerCase();
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {

    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (chain == null)
            throw new IllegalArgumentException("checkServerTrusted:X509Certificate array is null");

        if (!(chain.length > 0))
            throw new IllegalArgumentException("checkServerTrusted:X509Certificate is empty");

        // Validate the chain against the system trust store first
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
            // A null KeyStore makes the factory use the system's default trust store.
            tmf.init((KeyStore)null);

            TrustManager[] tms = tmf.getTrustManagers();

            for(TrustManager tm : tms) {
                ((X509TrustManager)tm).checkServerTrusted(chain, authType);
            }
        }
        catch (Exception e) {
            // Any failure, including a ClassCastException, is rethrown as a CertificateException,
            // so callers see one failure type.
            throw new CertificateException(e.toString());
        }

        // Only the leaf is checked; a key that is not RSA throws ClassCastException from this
        // cast.
        RSAPublicKey pubKey = (RSAPublicKey) chain[0].getPublicKey();
        // getEncoded gives the key's DER bytes. Signum 1 keeps the number non-negative, and
        // toString(16) drops leading zero digits, e.g. the bytes 0x0A 0xFF become "aff".
        String encoded = new BigInteger(1 /* positive */, pubKey.getEncoded()).toString(16);

        boolean expected = Arrays.asList(publicKeys).contains(encoded);
        if (!expected)
            throw new CertificateException("Not trusted");
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
}
