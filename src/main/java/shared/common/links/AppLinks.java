package shared.common.links;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norritec.ads.Activity_ads_wall;
import com.norritec.ads.Launcher;
import com.norritec.fm.fileManager_activity;
import com.norritec.misc.AppPrefs;
import com.norritec.mysportstracker.Myapp;
import com.norritec.mysportstracker.R;

/**
 * Links out of the app: the more-apps wall, the store page (rate, pro), sharing the app, and the
 * file manager.
 */
public class AppLinks {
    static String storeLink(Context context) {
        return "market://details?id=" + context.getPackageName();
    }

    public static void openMoreApps(Context context) {
        context.startActivity(new Intent(context, Activity_ads_wall.class));
    }

    /**
     * Once the store page has been opened, the rate prompt is not shown again.
     */
    public static void rateApp(Context context) {
        AppPrefs.setRateApp(context, true);
        Launcher.openMarket(context, storeLink(context));
    }

    public static void openProVersion(Context context) {
        Launcher.openMarket(context, storeLink(context));
    }

    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name)
                + " https://play.google.com/store/apps/details?id=" + context.getPackageName());
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.app_name)));
    }

    /**
     * Browses the share folder: TYPE 0 with a wildcard filter and hidden up folder shown. It is
     * started without a request code, so nothing comes back to onActivityResult.
     */
    public static void openFileManager(Context context, Activity activity) {
        Intent intent = new Intent(context, fileManager_activity.class);
        Bundle b = new Bundle();
        b.putInt("TYPE", 0);
        b.putString("FILTER", "*.*");
        b.putInt("APP_ICON_ID", R.drawable.ic_launcher);
        b.putString("APP_NAME", context.getString(R.string.app_name));
        b.putString("SDCARD_FOLDER", "My_Sports_Tracker");
        b.putString("DEF_FILE_OR_PATH", ((Myapp) activity.getApplication()).getSharePath());
        b.putInt("FLAG", 1);
        b.putBoolean("show_hidden_up_folder", true);
        intent.putExtras(b);
        context.startActivity(intent);
    }
}
