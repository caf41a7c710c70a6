/*
 * Checks the SDK logging under Robolectric from end to end. The first test writes through
 * LogWriter and reads the log file back. The second zips and posts the logs, then reads the zip
 * and the callback results. The third checks the logcat filter format. The first two tests share
 * the folder and file names from LogSettings and set up the SDK through TestEnv first. The upload
 * test also waits for results that a callback adds from another thread.
 */
package android.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.utils.LogUtils;
import android.utils.StreamUtil;
import android.utils.UploadLogUtil;

import com.valvirex.openapi.types.Uris;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.TestEnv;

/** LogWriter lines reach the SDK log file, and the debug log upload packs and posts them. */
@RunWith(RobolectricTestRunner.class)
public class LoggingTest {

    /**
     * The folder the SDK writes its log file and zip into; both file-based tests read from here.
     */
    static File folder() {
        return Environment.getExternalStoragePublicDirectory(LogSettings.getFolderName());
    }

    static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Drains the stream fully; on a ZipInputStream this stops at the end of the current entry,
        // so it reads one entry at a time.
        StreamUtil.copy(in, out);
        return out.toString("UTF-8");
    }

    @Test
    public void logWriterLinesReachTheSdkLogFile() throws Exception {
        TestEnv.initSdk(null, true);
        LogWriter.info("LoggingTest", "info line");
        LogWriter.error("error line");
        LogWriter.debug("debug line");
        String log = read(new FileInputStream(new File(folder(), LogSettings.getFileName())));
        // A line with a tag reads "<level value>,<tag>: <text>" and a newline; the error line
        // below shows the form without a tag.
        assertTrue(log, log.contains(LogLevel.LogLevel_Info.getValue() + ",LoggingTest: info line\n"));
        assertTrue(log, log.contains(LogLevel.LogLevel_Error.getValue() + ",error line\n"));
        assertFalse("debug lines are dropped", log.contains("debug line"));
    }

    /** As the processor's feedback upload does it: the last two logs zipped and posted to debugLogUpload. */
    @Test
    public void debugLogUploadPostsTheZippedLogs() throws Exception {
        TestEnv.initSdk(null, true);
        TestEnv.cloud().addUser(3101, "key-3101");
        LogWriter.info("log upload marker");
        // Copy-on-write because the callback adds from the upload thread while awaitResults polls
        // the size.
        final List<String> results = new CopyOnWriteArrayList<String>();
        UploadLogUtil.UploadResultCallback cb = new UploadLogUtil.UploadResultCallback() {
            public void onResult(String result) {
                // String.valueOf turns a null result into the text "null", which is what the last
                // assertion checks.
                results.add(String.valueOf(result));
            }
        };
        // The key is global state in Uris, so it is saved here and put back before the final
        // assertion.
        String keyBefore = Uris.getSecurityKey();
        Uris.setSecureKey("key-3101");
        new UploadLogUtil(null, cb, Uris.getDebugLogUpload().toString(), UploadLogUtil.UploadType.UploadTypeLog)
                .startZipLast2Logs("feedback", true);
        awaitResults(results, 1);
        // On a successful upload the callback gets a string ending in the upload path.
        assertTrue(results.get(0), results.get(0).endsWith("/debugLogUpload"));
        ZipInputStream zip = new ZipInputStream(new FileInputStream(new File(folder(), LogSettings.getZipFileName())));
        String entries = "";
        // Records each entry as "name:true" or "name:false" by whether it holds the marker, so a
        // failure message shows every entry.
        for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
            entries += e.getName() + ":" + read(zip).contains("log upload marker") + " ";
        }
        zip.close();
        assertTrue(entries, entries.contains(LogSettings.getFileName() + ":true"));
        // An unknown key: the cloud refuses the upload and the callback gets null.
        Uris.setSecureKey("no-such-key");
        new UploadLogUtil(null, cb, Uris.getDebugLogUpload().toString(), UploadLogUtil.UploadType.UploadTypeLog)
                .startZipUploadLogs("feedback");
        awaitResults(results, 2);
        // Restored before the assertion, so a failing check does not leave the wrong key for later
        // tests.
        Uris.setSecureKey(keyBefore);
        assertEquals("null", results.get(1));
    }

    /** The filter handed to logcat: one level for each tag. */
    @Test
    public void logcatFilterSpecsAreWellFormed() {
        for (String spec : LogUtils.FILTER.split(" ")) {
            // Each space-separated spec must be a tag, a colon and one level letter, for example
            // "Foo:I"; an empty tag or a two-letter level fails.
            assertTrue(spec, spec.matches("[^:]+:[VDIWEFS]"));
        }
    }

    static void awaitResults(final List<String> results, final int n) throws Exception {
        TestEnv.waitFor("upload result " + n, new Callable<Boolean>() {
            public Boolean call() {
                // Waits for exactly n results, so waiting for 2 only passes after the second
                // callback.
                return results.size() == n;
            }
        });
    }
}
