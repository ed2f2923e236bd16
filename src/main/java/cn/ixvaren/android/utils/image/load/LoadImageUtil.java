/*
 * Builds a Glide request for a URL from a Context or a Fragment, and load() adds the placeholder,
 * the error image, an optional cross-fade and optional cache bypass before starting it into the
 * ImageView. The two short overloads both cross-fade and cache.
 */
package cn.ixvaren.android.utils.image.load;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;


/**
 * Loads images into ImageViews through Glide; a local file is named by PREFIX_FILE and its path.
 */
public class LoadImageUtil
{
    public static final String PREFIX_FILE = "file://";

    public static void loadImage(final Context context, final String url, final int placeholderResId, final int errorResId, final ImageView iv)
    {
        loadImage(context, url, placeholderResId, errorResId, iv, true, true);
    }

    /**
     * Glide.with(fragment) ties the request to the fragment's lifecycle rather than to a
     * Context's.
     */
    public static void loadImage(final Fragment fragment, final String url, final int placeholderResId, final int errorResId, final ImageView iv)
    {
        load(Glide.with(fragment).load(url), placeholderResId, errorResId, iv, true, true);
    }

    /**
     * @param crossFade fades the image in once it is loaded
     * @param cache     keeps the image in the memory and disk caches
     */
    public static void loadImage(final Context context, final String url, final int placeholderResId, final int errorResId, final ImageView iv,
            final boolean crossFade, final boolean cache)
    {
        load(Glide.with(context).load(url), placeholderResId, errorResId, iv, crossFade, cache);
    }

    private static void load(RequestBuilder<Drawable> builder, final int placeholderResId, final int errorResId, final ImageView iv,
            final boolean crossFade, final boolean cache)
    {
        // Each RequestBuilder call returns the builder to keep using, hence the reassignments.
        builder = builder.placeholder(placeholderResId).error(errorResId);
        if (crossFade)
        {
            builder = builder.transition(DrawableTransitionOptions.withCrossFade());
        }
        if (!cache)
        {
            // With cache off, both caches are skipped, so every call fetches and decodes the image
            // again.
            builder = builder.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
        }
        builder.into(iv);
    }
}
