package lib.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norritec.mysportstracker.R;
import com.norritec.mysportstracker.ResultCallback;

/**
 * Asks for one line of text in an AlertDialog, built like fm.GenericDialog: init, then show, then
 * setListener. The listener gets the trimmed text and RESULT_OK.
 */
public class InputDialog {
    public static int RESULT_OK = 0;
    AlertDialog.Builder builder;
    Activity activity;
    EditText inputEdit;
    String positiveText = "", negativeText = "";
    private ResultCallback listener;

    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    public void init(Context context, Activity activity, String title, String prompt, String defaultText, String hint,
                     String positiveText, String negativeText, int icon) {
        this.activity = activity;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        if (icon != 0)
            builder.setIcon(icon);

        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_input, null);
        ((TextView) dialogView.findViewById(R.id.tv_prompt)).setText(prompt);
        inputEdit = (EditText) dialogView.findViewById(R.id.et_input);
        inputEdit.setText(defaultText);
        inputEdit.setHint(hint);
        builder.setView(dialogView);
    }

    public String getInput() {
        return inputEdit.getText().toString().trim();
    }

    public void show() {
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onResult(getInput(), RESULT_OK);
                }
            }
        });
        builder.setNegativeButton(negativeText, null);
        if (!activity.isFinishing()) {
            AlertDialog alertDialog = builder.create();
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
    }
}
