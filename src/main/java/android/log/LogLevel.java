package android.log;

/**
 * Log levels, most severe first. getValue() is the number the native log reads.
 */
public enum LogLevel {
    LogLevel_Error(0), LogLevel_Warn(1), LogLevel_Info(2), LogLevel_Debug(3);

    private final int value;

    LogLevel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
