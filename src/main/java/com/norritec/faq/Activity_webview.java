/*
 * Displays a bundled HTML asset in a WebView, taking the asset's relative path from the intent
 * extra "html" and the window title from "title". onCreate must fill both fields before loadPage
 * runs, because loadPage reads html.
 */
package com.norritec.faq;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.norritec.mysportstracker.R;

public class Activity_webview extends AppCompatActivity {
    String html = "";
    String title = "";

    public void loadPage() {
        WebView webView;
        webView = (WebView) findViewById(R.id.webView1);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.loadUrl("file:///android_asset/" + html);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        initViews();

        // The title falls back to the FAQ string both when there are no extras and when the title
        // key is missing. A missing html falls back to empty, which loads the bare asset root URL.
        title = getString(R.string.FAQ);
        Bundle b = getIntent().getExtras();
        if (b != null) {
            html = b.getString("html");
            if (html == null)
                html = "";
            title = b.getString("title");
            if (title == null)
                title = getString(R.string.FAQ);
        }
        if (title.length() != 0)
            setTitle(title);

        loadPage();
    }

    public void initViews() {

    }
}
