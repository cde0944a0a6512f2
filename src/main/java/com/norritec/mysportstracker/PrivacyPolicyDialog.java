/*
 * Shows a modal dialog whose body is a WebView that loads a localized HTML page from the app
 * assets, and reports which button was pressed through a ResultCallback. init must run before
 * show. init builds the AlertDialog.Builder and inflates the layout that holds the WebView. show
 * then loads the page, adds the buttons and creates the dialog. The page file name is the given
 * pageName followed by a two-letter code picked from the stored locale index.
 */
package com.norritec.mysportstracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.norritec.data.PreferenceData;

public class PrivacyPolicyDialog {
    Context context;
    Activity activity;
    AlertDialog.Builder builder;
    View contentView;
    WebView webView;
    String pageName, positiveText, negativeText;
    /**
     * Codes passed to ResultCallback.onResult as its second argument; the first argument is always
     * an empty string.
     */
    public static int positiveResult = 0;
    public static int negativeResult = 1;
    /**
     * Optional; when it is null the buttons still close the dialog but no one is notified.
     */
    private ResultCallback listener;

    /**
     * Stores the texts for later use by show and loadContent; an icon_id of 0 means no icon.
     * activity supplies the inflater, and show later checks it with isFinishing.
     */
    public void init(Context con, Activity activity, String title, String pageName, String positiveText, String negativeText, int icon_id) {
        this.context = con;
        this.activity = activity;
        this.pageName = pageName;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        builder = new AlertDialog.Builder(context);

        builder.setTitle(title);
        if (icon_id != 0)  builder.setIcon(icon_id);
        LayoutInflater li = activity.getLayoutInflater();
        // Inflated with a null parent because AlertDialog supplies its own container through
        // setView.
        contentView = li.inflate(R.layout.dialog_privacy_policy, null);
        webView = contentView.findViewById(R.id.web);
        builder.setView(contentView);
    }

    public void show() {
        loadContent();
        // The empty handler only makes the builder create the button; the real click behavior is
        // attached after show.
        builder.setPositiveButton(positiveText,  new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        // negativeText must not be null; an empty one leaves the dialog with only the positive
        // button.
        if (0 != negativeText.length()) {
            builder.setNegativeButton(negativeText,  new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                }
            });
        }
        // Returns before create, so no dialog is shown over an activity that is going away; in
        // that case the listener is never called.
        if (activity.isFinishing()) return;

        final AlertDialog dialog = builder.create();
        // Not cancelable, so back presses and outside touches do nothing and the only way out is a
        // button, which always reports a result.
        dialog.setCancelable(false);

        dialog.show();
        // getButton returns the buttons only after show, so the click listeners are replaced here;
        // the replacements dismiss explicitly and then call back with positiveResult or
        // negativeResult.
        Button bPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        bPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (listener != null) listener.onResult("",positiveResult);
            }
        });
        Button bNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        bNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (listener != null) listener.onResult("",negativeResult);
            }
        });
        // Keeps the button labels in the case the caller gave instead of the theme's all-caps
        // style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Button b3 = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            b3.setAllCaps(false);
            Button b2 = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            b2.setAllCaps(false);
            Button b1 = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            b1.setAllCaps(false);
        }
    }

    public void loadContent() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webSettings.setBuiltInZoomControls(true);
        webView.loadUrl("file:///android_asset/" + pageName + getLanguageCode()+ ".htm");
    }

    /**
     * get 2 char language code e.g. en
     */
    public String getLanguageCode() {
        String result = "";
        PreferenceData pref = new PreferenceData(context);
        // Index -1 maps to English, the same as index 0; any index above 8 gives an empty code, so
        // the file name becomes pageName + ".htm".
        switch (pref.getMatchedLocaleIndex(context)) {
            case -1:
            case 0:
                result = "en";
                break;
            case 1:
                result = "de";
                break;
            case 2:
                result = "fr";
                break;
            case 3:
                result = "it";
                break;
            case 4:
                result = "es";
                break;
            case 5:
                result = "pt";
                break;
            case 6:
                result = "tw";
                break;
            case 7:
                result = "cn";
                break;
            case 8:
                result = "ja";
                break;
            default:
                result = "";
                break;
        }

        return result;
    }

    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

}
