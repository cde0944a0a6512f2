/*
 * Tests the more-apps wall opened through AppLinks.openMoreApps. The wall adds two layout children
 * for each row, and each row's tag is an index into apps.entries. Back is ignored until the close
 * control appears after a delay. A row click starts a market link for that entry, and close
 * finishes with RESULT_OK. A second test, on a very tall screen, checks that every entry fits and
 * that no entry appears twice across refreshes.
 */
package com.norritec.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.norritec.mysportstracker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import shared.common.links.AppLinks;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsWallTest {
    @Test
    public void moreAppsWallShowsRowsClosesAfterDelayAndHandsOnMarketLink() throws Exception {
        // A plain host activity is used only to capture the intent openMoreApps starts, which then
        // builds the wall.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppLinks.openMoreApps(host);
        Intent it = shadowOf(host).getNextStartedActivity();
        ActivityController<Activity_ads_wall> c = Robolectric.buildActivity(Activity_ads_wall.class, it).setup();
        Activity_ads_wall w = c.get();

        assertTrue(w.rowCount > 0);
        assertEquals(w.rowCount * 2, w.adsWallLayout.getChildCount());
        String title = w.titles[0].getText().toString();
        // The first title view shows the title of the entry whose index is stored in the first
        // row's tag.
        assertEquals(w.apps.entries.get((int) w.rows[0].getTag()).title, title);

        View close = w.findViewById(R.id.ll_close);
        assertEquals(View.GONE, close.getVisibility());
        // Back while the close control is still hidden does not finish the wall.
        w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(w.isFinishing());
        // Sleeps in real time and idles the main looper each round until the close control shows.
        // It gives up after 80 rounds of 100 ms, about 8 s, and the assert below then fails.
        for (int i = 0; i < 80 && close.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, close.getVisibility());

        w.rows[1].performClick();
        Intent market = shadowOf(w).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + w.apps.entries.get((int) w.rows[1].getTag()).packageName, market.getDataString());

        close.performClick();
        assertTrue(w.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(w).getResultCode());
        c.destroy();
    }

    @Test
    @Config(qualifiers = "w360dp-h2600dp")
    public void tallScreenShowsEveryAppOnceAndStillRefreshes() {
        ActivityController<Activity_ads_wall> c = Robolectric.buildActivity(Activity_ads_wall.class).setup();
        Activity_ads_wall w = c.get();
        assertEquals(w.apps.entries.size(), w.rowCount);
        for (int n = 0; n < 5; n++) {
            Set<Object> shown = new HashSet<>();
            for (View row : w.rows) shown.add(row.getTag());
            assertEquals(w.rowCount, shown.size());
            w.refresh();
        }
        c.destroy();
    }
}
