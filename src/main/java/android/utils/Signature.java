package android.utils;

import android.log.LogWriter;

import java.io.InputStream;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * The fingerprint of the certificate that signed the app's APK: the SHA-1 digest of the encoded
 * certificate as uppercase hex, e.g. "AB12...". Empty when the APK carries no readable (JAR)
 * signature. init may run more than once; each run reads the APK again.
 */
public class Signature {
    private static final String TAG = Signature.class.getSimpleName();
    private static String fingerprint = "";

    public static void init(String apkPath) {
        String result = "";
        JarFile jar = null;
        InputStream in = null;
        try {
            jar = new JarFile(apkPath);
            JarEntry entry = jar.getJarEntry("AndroidManifest.xml");
            if (entry != null) {
                // An entry's certificates are known only after it has been read to the end.
                in = jar.getInputStream(entry);
                byte[] buf = new byte[8192];
                while (in.read(buf) != -1) {
                }
                Certificate[] certs = entry.getCertificates();
                if (certs != null && certs.length > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (byte b : MessageDigest.getInstance("SHA-1").digest(certs[0].getEncoded())) {
                        sb.append(String.format("%02X", b));
                    }
                    result = sb.toString();
                }
            }
        } catch (Exception e) {
            LogWriter.error(TAG, "cannot read the signature of " + apkPath, e);
        } finally {
            StreamUtil.closeQuietly(in, jar);
        }
        fingerprint = result;
    }

    public static String getFingerprint() {
        return fingerprint;
    }
}
