package com.norritec.ads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a store link ("market://details?id=...") with a plain VIEW intent; without a store app
 * the same page opens on the web.
 */
public class Launcher {
    public static void openMarket(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setData(Uri.parse(url.replace("market://", "https://play.google.com/store/apps/")));
            context.startActivity(intent);
        }
    }
}
