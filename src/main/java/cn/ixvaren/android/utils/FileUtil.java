package cn.ixvaren.android.utils;

import java.io.File;

public class FileUtil
{
    public static boolean isFileExists(final File file)
    {
        return file != null && file.isFile();
    }
}
