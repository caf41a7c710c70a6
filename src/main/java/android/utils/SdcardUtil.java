/*
 * Measures and frees storage space, mostly on external storage and under /data/log.
 * hasEnoughSizeByMB compares the free space that getAvailableSizeByMB reports against a need, and
 * when space is short it calls printTopLargeFiles, which logs the largest top-level entries of
 * external storage and the sizes of a few fixed folders. clearSpace deletes the wakeup dump folder
 * recursively, numbered log files past set indices, and every .pcap file in /data/log. Sizes come
 * from getFileOrDirectorySize, which recurses through directories and adds the channel size of
 * each file.
 */
package android.utils;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.logging.Logger;

/**
 * sdcard space utils
 */
public class SdcardUtil {
    private static final Logger LOGGER = Logger.getLogger(SdcardUtil.class.getName());
    /**
     * Built once, when the class is first loaded, from the external storage path at that moment.
     */
    private static final String WAKEUP_AUDIO_FOLDER = Environment.getExternalStorageDirectory().
            getPath() + "/.nemo/wakeupDump/";

    /**
     * get sdcard size by mb
     * @return Available Sdcard size by mb
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static long getAvailableSizeByMB() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long sdAvailSize;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Integer division truncates, so 1.9 MiB free reports as 1.
            sdAvailSize = stat.getAvailableBytes() / (1024 * 1024);
        } else {
            // Both factors are widened to long before multiplying: 1,000,000 blocks of 4096 bytes
            // is 4,096,000,000, which overflows int, and as long it gives 3906 MB.
            sdAvailSize = ((long) stat.getAvailableBlocks() * (long) stat.getBlockSize()) /
                    (1024 * 1024);
        }
        LOGGER.info("SdcardUtil, AvailableBlocks:" + stat.getAvailableBlocks() + ", BlockSize:" +
                stat.getBlockSize() + ", Availble disc space " + sdAvailSize + " Mb");
        return sdAvailSize;
    }

    /**
     * judge sdcard has Enough SizeByMB or not
     * @param needSize by MB
     */
    public static boolean hasEnoughSizeByMB(long needSize) {
        boolean ret = true;
        // Equal counts as not enough: 100 MB free against a need of 100 returns false and logs the
        // largest files.
        if (getAvailableSizeByMB() <= needSize) {
            ret = false;
            printTopLargeFiles();
        }
        return ret;
    }

    /**
     * clear sdcard space
     */
    public static void clearSpace() {
        LOGGER.info("SdcardUtil, clearSpace is called.");
        File folder = new File(WAKEUP_AUDIO_FOLDER);
        // The whole folder, the folder itself included, is removed depth-first.
        if (folder.exists()) {
            recursionDeleteFile(folder);
        }

        File logFolder = new File("/data/log");
        if(logFolder.exists()) {
            File[] subflist = logFolder.listFiles();
            if (subflist != null) {
                for (int i = 0; i < subflist.length; i++) {
                    String name = subflist[i].getName();
                    // The pattern allows only digits after the prefix, so parseInt sees a plain
                    // number; a suffix too long for int still makes it throw NumberFormatException
                    // out of clearSpace.
                    if(name.matches("logcat_full\\.log\\.\\d+")) {
                        int nameIndex = Integer.parseInt(name.replace("logcat_full.log.", ""));
                        // Keeps indices up to 10: logcat_full.log.10 stays, logcat_full.log.11 is
                        // deleted.
                        if (nameIndex > 10) {
                            LOGGER.info("SdcardUtil, clearSpace filename:" + name);
                            subflist[i].delete();
                        }
                    }
                }
            }
        }

        File logFolder1 = new File("/data/log/ducati");
        if(logFolder1.exists()) {
            File[] subflist = logFolder1.listFiles();
            if(subflist != null) {
                for (int i = 0; i < subflist.length; i++) {
                    String name = subflist[i].getName();
                    if (name.matches("ducati\\.log\\.\\d+")) {
                        int nameIndex = Integer.parseInt(name.replace("ducati.log.", ""));
                        // ducati.log.3 stays and ducati.log.4 is deleted; the kernel logs below
                        // use the same cutoff of 3.
                        if (nameIndex > 3) {
                            LOGGER.info("SdcardUtil, clearSpace filename:" + name);
                            subflist[i].delete();
                        }
                    }
                }
            }
        }

        File logFolder2 = new File("/data/log/kernel");
        if(logFolder2.exists()) {
            File[] subflist = logFolder2.listFiles();
            if(subflist != null) {
                for (int i = 0; i < subflist.length; i++) {
                    String name = subflist[i].getName();
                    if (name.matches("kernel\\.log\\.\\d+")) {
                        int nameIndex = Integer.parseInt(name.replace("kernel.log.", ""));
                        if (nameIndex > 3) {
                            LOGGER.info("SdcardUtil, clearSpace filename:" + name);
                            subflist[i].delete();
                        }
                    }
                }
            }
        }

        File logFolder3 = new File("/data/log/");
        if(logFolder3.exists()) {
            File[] subflist = logFolder3.listFiles();
            if(subflist != null) {
                for (int i = 0; i < subflist.length; i++) {
                    String name = subflist[i].getName();
                    // Matches ".pcap" anywhere in the name, so capture.pcap.1 is deleted too; a
                    // non-empty directory with such a name is not removed by File.delete.
                    if (name.contains(".pcap")) {
                        LOGGER.info("SdcardUtil, clearSpace filename:" + name);
                        subflist[i].delete();
                    }
                }
            }
        }
    }

    private static void printTopLargeFiles() {
        int i = 5;
        LOGGER.info("SdcardUtil files that using more space:");
        ArrayList<FileSizeInfo> fileInfos = getSdcardFileSizeList();
        if (fileInfos != null) {
            int arraySize = fileInfos.size();
            // Caps the loop at the list length so get(j) stays in range: with 3 entries, i becomes
            // 3.
            if (arraySize <= 5) {
                i = arraySize;
            }
            for(int j = 0; j < i; ++j) {
                LOGGER.info("file:" + fileInfos.get(j).getFileName() +
                        ",  size:" + formatFileSize(fileInfos.get(j).getFileSize()));
            }
        }
        // These paths are measured and logged whether or not the listing above returned null.
        String log = "/data/log";
        LOGGER.info("file:" + log + ",  size:" + formatFileSize(getFileOrDirectorySize(log)));

        log = "/data/log/kernel";
        LOGGER.info("file:" + log + ",  size:" + formatFileSize(getFileOrDirectorySize(log)));

        log = "/data/log/ducati";
        LOGGER.info("file:" + log + ",  size:" + formatFileSize(getFileOrDirectorySize(log)));

        String videoPath = Environment.getExternalStorageDirectory().getPath() + "/.nemo/recording";
        LOGGER.info("file:" + videoPath + ",  size:" + formatFileSize(getFileOrDirectorySize(videoPath)));
    }

    /**
     * Uses 1024-based steps with two decimals, for example 1536 bytes gives "1.50KB" and 512 gives
     * "512.00B".
     */
    private static String formatFileSize(long fileSize) {
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (fileSize < 1024) {
            fileSizeString = df.format((double) fileSize) + "B";
        } else if (fileSize < 1024 * 1024) {
            fileSizeString = df.format((double) fileSize / 1024) + "KB";
        } else if (fileSize < 1024 * 1024 * 1024) {
            fileSizeString = df.format((double) fileSize / 1024 / 1024) + "MB";
        } else {
            fileSizeString = df.format((double) fileSize / 1024 / 1024 / 1024) + "GB";
        }
        return fileSizeString;
    }

    /**
     * Returns null when external storage can't be listed; otherwise one entry per top-level child
     * with its recursive byte size, sorted largest first.
     */
    public static ArrayList<FileSizeInfo> getSdcardFileSizeList() {
        ArrayList<FileSizeInfo> result = null;
        String sdcardPath = Environment.getExternalStorageDirectory().getPath();

        File file = new File(sdcardPath);

        File[] subflist = file.listFiles();
        if (subflist != null) {
            result = new ArrayList<FileSizeInfo>();
            for (int i = 0; i < subflist.length; ++i) {
                String name = subflist[i].getAbsolutePath();
                long size = getFileOrDirectorySize(name);
                FileSizeInfo fInfo = new FileSizeInfo(name, size);
                result.add(fInfo);
            }

            // largest first
            Collections.sort(result, new Comparator<FileSizeInfo>() {
                @Override
                public int compare(FileSizeInfo lhs, FileSizeInfo rhs) {
                    // Putting rhs first makes the order descending; Long.compare avoids the
                    // overflow that subtracting two longs could cause.
                    return Long.compare(rhs.getFileSize(), lhs.getFileSize());
                }
            });
        }
        return result;
    }

    /**
     * Mutable pair of an absolute path and a size in bytes, filled by getSdcardFileSizeList.
     */
    public static class FileSizeInfo {
        String fileName;
        long fileSize;

        public FileSizeInfo(String name, long size) {
            fileName = name;
            fileSize = size;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public long getFileSize() {
            return fileSize;
        }

        public void setFileSize(long fileSize) {
            this.fileSize = fileSize;
        }
    }

    /**
     * get file or Directory Size
     * @return file size by unit byte
     */
    public static long getFileOrDirectorySize(String filePath) {
        // A path that doesn't exist is not a directory, so it goes to getFileSize, which returns
        // 0.
        File file = new File(filePath);
        long size;
        if (file.isDirectory()) {
            size = getDirectorySize(file);
        } else {
            size = getFileSize(file);
        }
        return size;
    }

    /**
     * get file Size by MB
     */
    public static long getFileSizeByMB(File file) {
        // Truncates to whole MiB, so only files of 201 MiB or more are logged.
        long sizeMB = getFileSize(file) / (1024 * 1024);
        if (sizeMB > 200) {
            LOGGER.info("file is more than 200MB, name:"+file.getAbsolutePath()+file.getName()+", size:"+sizeMB);
        }
        return sizeMB;
    }

    /**
     * Reads the size from the open stream's channel; a file that is missing or can't be opened or
     * read yields 0, with the error printed, and the stream is closed in finally.
     */
    private static long getFileSize(File file) {
        long size = 0;
        if (file.exists()) {
            FileInputStream fInputStream = null;
            try {
                fInputStream = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if (fInputStream != null) {
                try {
                    size = fInputStream.getChannel().size();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        fInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return size;
    }

    /**
     * Adds only the sizes of files, recursing into subdirectories; a directory that can't be
     * listed contributes 0.
     */
    private static long getDirectorySize(File file) {
        long size = 0;
        File[] flist = file.listFiles();
        if (flist != null) {
            for (int i = 0; i < flist.length; i++) {
                if (flist[i].isDirectory()) {
                    size = size + getDirectorySize(flist[i]);
                } else {
                    size = size + getFileSize(flist[i]);
                }
            }
        }
        return size;
    }

    /**
     * Deletes children before their directory, since File.delete fails on a non-empty directory;
     * results of delete are ignored, so a child that stays keeps its parent in place.
     */
    private static void recursionDeleteFile(File file){
        if(file.isFile()){
            file.delete();
            return;
        }
        if(file.isDirectory()){
            File[] childFile = file.listFiles();
            if(childFile == null || childFile.length == 0){
                file.delete();
                return;
            }
            for(File f : childFile){
                recursionDeleteFile(f);
            }
            file.delete();
        }
    }
}
