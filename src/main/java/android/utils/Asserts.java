/*
 * Static argument checks that throw IllegalArgumentException with the caller's message; the
 * private constructor keeps the class from being instantiated.
 */
package android.utils;

public class Asserts {
    private Asserts() {
    }

    public static void assertNullArgument(Object o, String exceptionMsg) {
        if (null == o) {
            throw new IllegalArgumentException(exceptionMsg);
        }
    }

    public static void assertTrueArgument(boolean o, String exceptionMsg) {
        if (o) {
            throw new IllegalArgumentException(exceptionMsg);
        }
    }
}
