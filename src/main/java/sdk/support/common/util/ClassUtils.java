package sdk.support.common.util;

public class ClassUtils {

    /** True when the class can't be loaded, as when an ad network's SDK is not in the app. */
    public static boolean isClassMissing(String className) {
        try {
            Class.forName(className);
            return false;
        } catch (ClassNotFoundException | LinkageError e) {
            return true;
        }
    }
}
