package android.log;

/**
 * Where the logs go. The folder is relative to the public external storage
 * (Environment.getExternalStoragePublicDirectory); the file names are inside it.
 */
public class LogSettings {
    private static String folderName;
    private static String fileName;
    private static String logcatFileName;
    private static String zipFileName;

    public static void init(String folder, String logFile, String logcatFile, String zipFile) {
        folderName = folder;
        fileName = logFile;
        logcatFileName = logcatFile;
        zipFileName = zipFile;
    }

    public static String getFolderName() {
        return folderName;
    }

    /** The SDK log file. */
    public static String getFileName() {
        return fileName;
    }

    public static String getLogcatFileName() {
        return logcatFileName;
    }

    /** The zip that UploadLogUtil packs the logs into. */
    public static String getZipFileName() {
        return zipFileName;
    }
}
