/*
 * Tracks which kinds of data have been loaded as a synchronized set of integer flags; marking a
 * flag twice keeps one entry, and reset clears every flag at once.
 */
package api.business;

import java.util.HashSet;
import java.util.Set;

public class DataLoadedRecorder {
    public static final int CONTACT_LIST = 1;
    public static final int DEVICE_LIST = 2;
    public static final int RECORDING_FILES = 3;
    public static final int ALBUM_FAMILY = 4;

    private Set<Integer> loadedDataList = new HashSet<Integer>();

    public synchronized void setLoaded(int dataflag) {
        loadedDataList.add(dataflag);
    }

    public synchronized void reset() {
        loadedDataList.clear();
    }

    public synchronized boolean getLoaded(int dataflag) {
        return loadedDataList.contains(dataflag);
    }
}
