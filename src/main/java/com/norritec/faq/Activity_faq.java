/*
 * Shows a screen of five FAQ buttons and, when one is tapped, opens a localized HTML page for that
 * topic in Activity_webview. onCreate inflates the layout, locks portrait and registers this
 * activity as the click listener of every button. onClick maps the tapped button to an index 0 to
 * 4. openFaq combines that index with the locale index from PreferenceData into an asset path and
 * passes it in the intent extras.
 */
package com.norritec.faq;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.norritec.data.PreferenceData;
import com.norritec.mysportstracker.R;

public class Activity_faq extends AppCompatActivity implements View.OnClickListener {
    Button firstButton, secondButton, thirdButton, fourthButton, fifthButton;
    Context context = this;

    public void openFaq(int num) {
        // The index comes from onClick and runs 0 to 4; any other value throws
        // ArrayIndexOutOfBoundsException.
        String s[] = {"faq1_", "faq2_", "faq3_", "faq4_", "faq_gps_"};
        String filename = s[num];
        int matched_index;
        String ext = "";
        Bundle b;
        PreferenceData prefdata;
        prefdata = new PreferenceData(context);
        matched_index = prefdata.getMatchedLocaleIndex(context);
        // A locale index outside 0 to 8, other than -1, leaves ext empty, which gives a path like
        // "lang_/faq1_.htm".
        switch (matched_index) {
            case 0:
            case -1:    //return none, use default locale English
                ext = "en";
                break;
            case 1:
                ext = "de";
                break;
            case 2:
                ext = "fr";
                break;
            case 3:
                ext = "it";
                break;
            case 4:
                ext = "es";
                break;
            case 5:
                ext = "pt";
                break;
            case 6:
                ext = "tw";
                break;
            case 7:
                ext = "cn";
                break;
            case 8:
                ext = "ja";
                break;
        }
        filename = filename + ext + ".htm";

        b = new Bundle();
        // For example, button 1 with locale index 1 gives "lang_de/faq1_de.htm", which
        // Activity_webview loads relative to the asset folder.
        b.putString("html", "lang_" + ext + "/" + filename);
        b.putString("title", getString(R.string.FAQ));
        // The title is sent explicitly, although Activity_webview falls back to the same FAQ
        // string when it is missing.
        Intent it = new Intent(context, Activity_webview.class);
        it.putExtras(b);
        startActivity(it);
    }

    public void initViews() {
        firstButton = (Button) findViewById(R.id.button1);
        secondButton = (Button) findViewById(R.id.button2);
        thirdButton = (Button) findViewById(R.id.button3);
        fourthButton = (Button) findViewById(R.id.button4);
        fifthButton = (Button) findViewById(R.id.button5);

        firstButton.setOnClickListener(this);
        secondButton.setOnClickListener(this);
        thirdButton.setOnClickListener(this);
        fourthButton.setOnClickListener(this);
        fifthButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == firstButton) {
            openFaq(0);
        }
        if (v == secondButton) {
            openFaq(1);
        }
        if (v == thirdButton) {
            openFaq(2);
        }
        if (v == fourthButton) {
            openFaq(3);
        }
        if (v == fifthButton) {
            openFaq(4);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The result stays cancelled, since this screen never sets another result.
        setResult(RESULT_CANCELED);
        initViews();
    }
}
