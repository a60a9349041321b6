package cn.m4399.operate;

import java.io.File;
import java.io.IOException;

public class FileUtil {

    /** Makes the file's folders and the file; false when it can't be written. */
    public static boolean prepareFile(File file) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try {
            return (file.exists() || file.createNewFile()) && file.canWrite();
        } catch (IOException e) {
            return false;
        }
    }
}
