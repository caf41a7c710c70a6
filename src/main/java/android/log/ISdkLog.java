package android.log;

/**
 * Sink that LogWriter hands every non-debug line to (see LogWriter.setLogImpl).
 */
public interface ISdkLog {
    void log(LogLevel level, String text);
}
