/*
 * ACRA report sender that appends each crash report as labelled lines to a timestamped file. The
 * file sits in a public external-storage folder named by LogSettings.
 * RestartHandler.restartFromHome() is then called even when the write failed, since write failures
 * are only logged.
 */
package android.utils;

import android.content.Context;
import android.log.LogSettings;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;

public class ACRACrashSender implements ReportSender {
    private static final Logger LOGGER = Logger.getLogger(ACRACrashSender.class.getName());

    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    private static final String DATE_FORMAT = "yyyyMMdd_HHmmss_SSS";
    /**
     * SimpleDateFormat is not thread-safe, so getStringForNow is synchronized to guard this shared
     * instance.
     */
    private static final DateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.US);

    @Override
    public void send(Context context, CrashReportData report) throws ReportSenderException {
        // Named crash_yyyyMMdd_HHmmss_SSS.log; two reports within the same millisecond share a
        // name, and the second is appended to the first.
        File crashFile = new File(Environment.getExternalStoragePublicDirectory(LogSettings.getFolderName()), getCrashFileName());
        FileWriter writer = null;
        try {
            try {
                // If the folder does not exist, createNewFile throws IOException, which the catch
                // below logs, and no file is written.
                if (!crashFile.exists()) {
                    crashFile.createNewFile();
                }
                writer = new FileWriter(crashFile, true);
                writeCrashFileContent(writer, report);
                writer.flush();
            } catch (IOException e) {
                LOGGER.log(Level.SEVERE, "Can not write crash file, exception is:", e);
            }
        } finally {
            // Runs after success or failure; writer is still null if opening the file failed.
            StreamUtil.closeQuietly(writer);
            LOGGER.info("RestartHandler from ACRACrashSender");
            //直接执行后续处理方法，擦屁股
            RestartHandler.restartFromHome();
        }
    }

    private static String getCrashFileName() {
        StringBuilder builder = new StringBuilder(23);
        builder.append("crash_").append(getStringForNow()).append(".log");
        return builder.toString();
    }

    public static synchronized String getStringForNow() {
        return dateFormat.format(new Date());
    }

    //把crash信息写入文件
    private static void writeCrashFileContent(Writer w, CrashReportData report) throws IOException {
        // A missing field is written as the text "null", because Writer.append(null) appends those
        // four characters.
        w.append("APP_VERSION_NAME:").append(report.getProperty(ReportField.APP_VERSION_NAME)).append(LINE_SEPARATOR);
        w.append("APP_VERSION_CODE:").append(report.getProperty(ReportField.APP_VERSION_CODE)).append(LINE_SEPARATOR);
        w.append("ANDROID_VERSION:").append(report.getProperty(ReportField.ANDROID_VERSION)).append(LINE_SEPARATOR);
        w.append("PHONE_MODEL:").append(report.getProperty(ReportField.PHONE_MODEL)).append(LINE_SEPARATOR);
        w.append("PACKAGE_NAME:").append(report.getProperty(ReportField.PACKAGE_NAME)).append(LINE_SEPARATOR);
        w.append("DEVICE_ID:").append(report.getProperty(ReportField.DEVICE_ID)).append(LINE_SEPARATOR);
        w.append("BRAND:").append(report.getProperty(ReportField.BRAND)).append(LINE_SEPARATOR);
        w.append("REPORT_ID:").append(report.getProperty(ReportField.REPORT_ID)).append(LINE_SEPARATOR);
        // Two blank lines set the stack trace apart from the logcat dump, which ends the file with
        // no trailing separator.
        w.append("STACK_TRACE:").append(report.getProperty(ReportField.STACK_TRACE)).append(LINE_SEPARATOR).append(LINE_SEPARATOR).append(LINE_SEPARATOR);
        w.append("LOGCAT:").append(report.getProperty(ReportField.LOGCAT));
    }
}
