/*
 * Pins the server certificate for the WebSocket client. A server chain is accepted only when the
 * encoded bytes of its first certificate exactly equal the bytes of the bundled websocket.cer
 * resource, which is read again on every check.
 */
package module.push;

import android.utils.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import javax.net.ssl.X509TrustManager;

final class VultureTrustManager implements X509TrustManager {
    @Override
    public void checkClientTrusted(java.security.cert.X509Certificate[] chain, String authType) throws java.security.cert.CertificateException {
    }

    @Override
    public void checkServerTrusted(java.security.cert.X509Certificate[] certs, String authType) throws java.security.cert.CertificateException {

        // A null or empty chain, or any byte mismatch, ends in the CertificateException below.
        if (null != certs && certs.length > 0) {
            byte[] server = certs[0].getEncoded();
            byte[] preload = getPreloadCert();

            if (Arrays.equals(preload, server)) {
                return;
            }
        }

        throw new java.security.cert.CertificateException("verify server certificate failed.");
    }

    /**
     * The relative resource name resolves against this class's package. On IOException it returns
     * null, and Arrays.equals of null with the server bytes is false, so the check fails.
     */
    protected byte[] getPreloadCert() {

        InputStream is = this.getClass().getResourceAsStream("websocket.cer");
        byte[] preload = null;

        try {
            // Read to the end: available() and a single read may each cover only part of the file.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            StreamUtil.copy(is, out);
            preload = out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return preload;
    }

    @Override
    public java.security.cert.X509Certificate[] getAcceptedIssuers() {
        return null;
    }

}
