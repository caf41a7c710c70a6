package android.utils;

/**
 * Ends the app's process after a crash report, so the next start comes fresh from the home screen.
 */
public class RestartHandler {

    public static void restartFromHome() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
