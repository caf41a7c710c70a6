/*
 * Configures java.util.logging from a raw resource and holds helpers that run logcat into rotating
 * files or look up running logcat processes. startWriteLog joins the logcat arguments with
 * buildCmd and launches the command. queryLogcat runs "ps logcat", skips the header, and
 * parseLogCatIds keeps the first whitespace-separated field of each line. hasMyLogcat then
 * searches such fields for this app's offset uid. The public startLogging and clearAllLogs do
 * nothing.
 */
package android.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.log.LogSettings;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public class LogUtils {

    private static final Logger LOGGER = Logger.getLogger(LogUtils.class.getName());

    /**
     * Passed to logcat -r, the rotation size in kilobytes.
     */
    private static final String FILE_SIZE = "10240";
    /**
     * Passed to logcat -n, the number of rotated files kept.
     */
    private static final String FILE_COUNT = "8";
    public static final String LOG_LEVEL = "E";
    public static final String FORMAT = "threadtime"; // see logcat usage;
    /**
     * Each tag:level pair sets a minimum priority, and "*:S" silences every other tag.
     */
    public static final String FILTER = "NEMO_UI:" + LOG_LEVEL + " WebSocketParser:" + LOG_LEVEL + " DEBUG:I AndroidRuntime:" + LOG_LEVEL
            + " *:S";
    private static final String LOGCAT_CMD = "logcat";
    private static final String PS_CMD = "ps logcat";
    /**
     * Shared result for every empty case, so callers never get null.
     */
    private static final String[] EMPTY_STRING_ARRAY = new String[0];

    private LogUtils() {
    }

    public static void initializeLogging(Context context) {
        // LogManager loads handler and formatter classes named in the configuration through the
        // context class loader, so it must see this app's classes.
        Thread.currentThread().setContextClassLoader(LogUtils.class.getClassLoader());
        // Opens the raw resource whose id ResourceUtils resolves for the name "logging".
        InputStream inputStream = context.getResources().openRawResource(ResourceUtils.getResRawID("logging"));
        try {
            LogManager.getLogManager().readConfiguration(inputStream);
            LOGGER.info("Main service configure logging succcessfully!");
            String version = getVersion(context);
            LOGGER.info("My version is " + version);
        } catch (final IOException e) {
            LOGGER.log(Level.SEVERE, "Can't initalize java.util.logging", e);
        } finally {
            // Closed in finally whether or not readConfiguration succeeded.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (final IOException e) {
                    LOGGER.log(Level.SEVERE, "Can't close inputstream used to read logging configuration");
                }
            }
        }
    }

    public static void clearAllLogs() {
    }

    public static void startLogging() {
    }

    /**
     * Returns the empty string for a null context or when the package cannot be found.
     */
    static String getVersion(Context context) {
        String version = "";
        if (context != null) {

            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo;
            try {
                packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                version = packInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return version;
    }

    private static boolean hasMyLogcat(String[] pids) {
        // An app uid of 10057 gives 57. The match below is by substring, so 57 is found in any
        // field containing those digits.
        int myLogCat = Math.abs(android.os.Process.myUid() - android.os.Process.FIRST_APPLICATION_UID);
        boolean flag = false;
        for (String pid : pids) {
            if (pid.contains(String.valueOf(myLogCat))) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    private static void startWriteLog() {
        File logcatDir = Environment.getExternalStoragePublicDirectory(LogSettings.getFolderName());
        if (!logcatDir.exists()) {
            // A failed mkdirs is only logged; logcat is still started with the path.
            boolean flag = logcatDir.mkdirs();
            if (!flag) {
                LOGGER.severe("cannot create log folder.");
            }
        }
        String logcatFile = new File(logcatDir, LogSettings.getLogcatFileName()).getAbsolutePath();

        try {
            // 指定日志文件路径，过滤器及返回格式
            final String command = buildCmd(
                    LOGCAT_CMD
                            // 保存在指定文件中
                            , "-v", FORMAT, "-f", logcatFile
                            // 文件大小
                            , "-r", FILE_SIZE
                            // 最大文件数
                            , "-n", FILE_COUNT
                            // 过滤器
                            , "-s", FILTER);
            // exec with one string splits it on whitespace, so each space-separated filter entry
            // becomes its own argument. The process is started and not waited for.
            Runtime.getRuntime().exec(command);
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "start logcat error: ", e);
        }
    }

    /**
     * Joins the parts with single spaces and no quoting, so an argument containing a space would
     * be split by exec.
     */
    private static String buildCmd(String command, final String... args) {
        StringBuilder cmdBuilder = new StringBuilder();
        // 使用cmdBuilder拼装命令
        cmdBuilder.append(command);
        final char space = ' ';
        for (String arg : args) {
            cmdBuilder.append(space).append(arg);
        }
        return cmdBuilder.toString();
    }

    /**
     * A line that starts with whitespace yields an empty first field, because Pattern.split keeps
     * a leading empty string.
     */
    private static String[] parseLogCatIds(List<String> info) {
        final String[] result;
        if (info.size() == 0) {
            result = EMPTY_STRING_ARRAY;
        } else {
            final Pattern p = Pattern.compile("\\s+");
            final List<String> out = new ArrayList<String>(info.size());
            for (final String s : info) {
                final String[] array = p.split(s);
                out.add(array[0]);
            }
            result = out.toArray(new String[out.size()]);
        }
        return result;
    }

    /**
     * If ps cannot be started, the empty array is returned.
     */
    private static String[] queryLogcat() {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(PS_CMD);
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "Query logcat error: ", e);
        }
        final String[] result;
        if (process == null) {
            result = EMPTY_STRING_ARRAY;
        } else {
            final BufferedReader input = new BufferedReader(new InputStreamReader(process.getInputStream()));
            final List<String> out = new ArrayList<String>();
            String line;
            try {
                // 跳过第一行
                input.readLine();
                // Collects every line after the header until the process output ends.
                while ((line = input.readLine()) != null) {
                    out.add(line);
                }
            } catch (IOException e) {
                LOGGER.log(Level.SEVERE, "parse command line error: ", e);
            } finally {
                // Destroys the process whether reading succeeded or failed.
                process.destroy();
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
            // 跳过第一行之后，如果还是没有结果，表示当前没有logcat进程
            if (out.size() == 0) {
                result = EMPTY_STRING_ARRAY;
            } else {
                result = parseLogCatIds(out);
            }
        }
        return result;
    }

}
