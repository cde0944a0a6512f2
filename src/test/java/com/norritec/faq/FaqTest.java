package com.norritec.faq;

import android.content.Intent;
import android.webkit.WebView;

import com.norritec.mysportstracker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FaqTest {
    /**
     * The button order matches the page order that the tests expect; the fifth button opens the
     * GPS page.
     */
    static final int[] BUTTONS = {R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5};

    @Test
    public void eachButtonOpensItsPageFromAssets() throws Exception {
        Activity_faq a = Robolectric.buildActivity(Activity_faq.class).setup().get();
        String[] pages = {"faq1_en", "faq2_en", "faq3_en", "faq4_en", "faq_gps_en"};
        for (int i = 0; i < 5; i++) {
            a.findViewById(BUTTONS[i]).performClick();
            Intent it = shadowOf(a).getNextStartedActivity();
            String html = it.getStringExtra("html");
            assertEquals("lang_en/" + pages[i] + ".htm", html);
            // Opening the asset throws, and fails the test, if the page does not ship.
            a.getAssets().open(html).close();
            Activity_webview w = Robolectric.buildActivity(Activity_webview.class, it).setup().get();
            assertEquals("file:///android_asset/" + html, shadowOf((WebView) w.findViewById(R.id.webView1)).getLastLoadedUrl());
            assertEquals(a.getString(R.string.FAQ), w.getTitle().toString());
        }
    }

    @Test
    public void storedLanguagePicksItsFolderAndEveryPageShips() throws Exception {
        String[] langs = {"en", "de", "fr", "it", "es", "pt", "tw", "cn", "ja"};
        for (int idx = 0; idx < langs.length; idx++) {
            Activity_faq a = Robolectric.buildActivity(Activity_faq.class).setup().get();
            // The stored PREF_LOCALE_NEW value is the index into langs, so 0 picks en and 8 picks
            // ja. It is written after setup, so the folder must be chosen at click time.
            a.getSharedPreferences("pref", 0).edit().putInt("PREF_LOCALE_NEW", idx).commit();
            for (int b : BUTTONS) {
                a.findViewById(b).performClick();
                String html = shadowOf(a).getNextStartedActivity().getStringExtra("html");
                assertEquals("lang_" + langs[idx] + "/", html.substring(0, html.indexOf('/') + 1));
                a.getAssets().open(html).close();
            }
        }
    }
}
