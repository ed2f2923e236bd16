package cn.ixvaren.android.utils;

import android.content.Context;

import java.io.File;

/**
 * Folders of the app's own storage. init() must run once (the Application does it) before any
 * folder is asked for.
 */
public class StorageUtil
{
    private static Context context;

    public static void init(final Context ctx)
    {
        context = ctx.getApplicationContext();
    }

    /**
     * The named folder under the picture cache, made if missing.
     */
    public static File getChildDirOfPicCache(final String name)
    {
        File dir = new File(new File(context.getCacheDir(), "pic"), name);
        dir.mkdirs();
        return dir;
    }
}
