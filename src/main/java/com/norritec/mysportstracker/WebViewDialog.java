/*
 * Shows a non-cancelable alert dialog whose body is a WebView loading a localized HTML page from
 * the app assets. configure must run first: it stores the texts and builds the dialog around the
 * inflated layout. show then loads the page, adds the buttons, and replaces their click handlers
 * so each press dismisses the dialog and reports positiveResult or negativeResult to the listener.
 * The page name is assetName followed by a language suffix and ".htm".
 */
package com.norritec.mysportstracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.norritec.data.PreferenceData;

public class WebViewDialog {

    Context context;
    Activity activity;
    AlertDialog.Builder dialogBuilder;
    View dialogView;
    String assetName;
    /**
     * These are the codes passed to ResultCallback. Here positive is 0 and negative is 1.
     */
    public static int positiveResult = 0;
    public static int negativeResult = 1;
    String positiveText;
    String negativeText;

    private ResultCallback listener;

    WebView webView;

    public WebViewDialog() {
    }


    public void loadPage() {

        // JavaScript and zoom are enabled before the page loads.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);


        String lang = getLanguageCode();
        // With assetName "help_" and a German locale index, this loads help_de.htm from the assets
        // folder.
        webView.loadUrl("file:///android_asset/" + assetName + lang + ".htm");
    }

    /**
     * Maps the locale index from PreferenceData to a suffix. Both -1 and 0 give "en", while any
     * index above 8 gives an empty suffix, so the page becomes assetName + ".htm".
     */
    public String getLanguageCode() {
        PreferenceData prefData = new PreferenceData(context);
        int index = prefData.getMatchedLocaleIndex(context);
        String lang = "en";
        switch (index) {
            case -1:
            case 0:
                lang = "en";
                break;
            case 1:
                lang = "de";
                break;
            case 2:
                lang = "fr";
                break;
            case 3:
                lang = "it";
                break;
            case 4:
                lang = "es";
                break;
            case 5:
                lang = "pt";
                break;
            case 6:
                lang = "tw";
                break;
            case 7:
                lang = "cn";
                break;
            case 8:
                lang = "ja";
                break;
            default:
                lang = "";
        }
        return lang;
    }

    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    public void configure(Context context, Activity activity, String title, String filename, String positive, String negative, int icon_id) {
        this.context = context;
        this.activity = activity;
        this.assetName = filename;
        this.positiveText = positive;
        this.negativeText = negative;
        dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(title);

        // An icon_id of 0 means no icon is set.
        if (icon_id != 0)
            dialogBuilder.setIcon(icon_id);

        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated without a parent. The layout must contain a WebView with id web.
        dialogView = inflater.inflate(R.layout.dialog_bg_location, null);

        webView = dialogView.findViewById(R.id.web);

        dialogBuilder.setView(dialogView);
    }

    public void show() {
        loadPage();

        // The empty listener only makes the button appear; the real handler is attached after the
        // dialog is shown.
        dialogBuilder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // The negative button is added only when its text is non-empty.
        if (!(negativeText.length() == 0)) {
            dialogBuilder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
        }

        // When the activity is finishing, nothing is shown and the listener is never called.
        if (!activity.isFinishing())            // ensure activity is still running when show dialog
        {
            final AlertDialog dialog = dialogBuilder.create();

            // Back presses and outside taps don't close it, so the dialog ends only through a
            // button.
            dialog.setCancelable(false);

            //after showing, then able to get button
            dialog.show();
            // Replacing the listener after show bypasses the builder's automatic dismiss. The
            // handler dismisses the dialog itself and then notifies the listener.
            Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onResult("", WebViewDialog.positiveResult);
                    }
                }
            });

            Button b2 = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            b2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onResult("", WebViewDialog.negativeResult);
                    }
                }
            });

            // Keeps the button labels in the case given instead of uppercasing them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
                dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(false);
            }
        }
    }
}
