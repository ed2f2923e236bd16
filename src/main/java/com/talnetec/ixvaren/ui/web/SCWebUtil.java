package com.talnetec.ixvaren.ui.web;

import android.content.Context;
import android.content.Intent;

import com.talnetec.ixvaren.util.ui.WebActivity;

/**
 * Opens a web page inside the app.
 */
public class SCWebUtil {

    /**
     * The title shows in the page's header.
     */
    public static void openWeb(Context context, String url, String title) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }
}
