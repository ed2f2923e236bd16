package androidx.appcompat.view;

import android.content.Context;
import android.content.res.Resources;

/**
 * Test-only: Glide's DrawableDecoderCompat names this appcompat class, which the build does not
 * have. Android loads it only when used (and Glide falls back when it is missing), but the JVM's
 * verifier loads it with DrawableDecoderCompat, so without it every placeholder or error drawable
 * Glide loads in a Robolectric test fails. With it Glide finds appcompat's other classes missing
 * and falls back as on a device without appcompat.
 */
public class ContextThemeWrapper extends android.view.ContextThemeWrapper {

    public ContextThemeWrapper(Context base, Resources.Theme theme) {
        super(base, 0);
        getTheme().setTo(theme);
    }
}
