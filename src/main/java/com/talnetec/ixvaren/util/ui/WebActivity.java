/*
 * Shows a web page on a screen with a header. onCreate sets the header title from the "title"
 * extra and wires the back button. showPage then places a WebFragment for the "url" extra into the
 * content area. Tapping back finishes the activity.
 */
package com.talnetec.ixvaren.util.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.ui.BaseActivity;

/**
 * Hosts WebFragment for the "url" extra, under a header with the "title" extra.
 */
public class WebActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_page);
        ((TextView) findViewById(R.id.tv_header_center)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.tv_back).setOnClickListener(this);

        // This runs only on a first creation. After a restore, the fragment manager brings back
        // its fragment, and adding another here would stack two pages.
        if (savedInstanceState == null) {
            showPage(getIntent().getStringExtra("url"));
        }
    }

    protected void showPage(String url) {
        Bundle args = new Bundle();
        args.putString("url", url);
        WebFragment fragment = new WebFragment();
        fragment.setArguments(args);
        // Each call adds a further fragment rather than replacing the one already there.
        getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commit();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_back) {
            finish();
        }
    }
}
