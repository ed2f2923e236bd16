package cn.ixvaren.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class Compress
{
    /**
     * Decodes the picture at no more than the screen's size (halving until it fits) and returns
     * it as JPEG bytes of quality 80.
     */
    public static byte[] compressPictureToByteArray(final Context context, final File file)
    {
        int[] wh = new int[2];
        DeviceUtil.getScreenSize(context, wh);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
        opts.inSampleSize = 1;
        while (opts.outWidth / opts.inSampleSize > wh[0] || opts.outHeight / opts.inSampleSize > wh[1])
        {
            opts.inSampleSize *= 2;
        }
        opts.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        bitmap.recycle();
        return out.toByteArray();
    }
}
