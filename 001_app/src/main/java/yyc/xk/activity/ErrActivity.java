/*
 * Shows the text from the "err" extra in a cancelable dialog with buttons to copy it to the
 * clipboard or to return to MainActivity. Any way the dialog closes finishes this activity through
 * the dismiss listener, and so does onPause.
 */
package yyc.xk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import ad.mediation.R;

@SuppressWarnings("all")
public class ErrActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Final so that the copy button's listener can capture it.
        final String errMessage = intent.getStringExtra("err");
        try{
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(errMessage);
            builder.setTitle(getString(R.string.msgError));
            builder.setCancelable(true);
            // AlertDialog buttons dismiss the dialog after their listener runs, so copying also
            // ends in onDismiss and finish().
            builder.setPositiveButton(getString(R.string.copyToClipboardNoQuestion), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    try{
                        ClipboardManager manager=(ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        // Uses the older android.content.ClipboardManager text API, and any
                        // failure is ignored.
                        manager.setText(errMessage);
                    }catch(Throwable t){

                    }
                }
            });
            builder.setNegativeButton(getString(R.string.backToMainActivity), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    try {
                        Intent intent = new Intent();
                        intent.setClass(ErrActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    } catch (Throwable t) {

                    }

                }
            });
            // Covers cancel, back, and both buttons, so the bare activity is never left open
            // without its dialog.
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    finish();
                }
            });
            builder.show();
        }catch(Throwable t){

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen for any reason closes it, so returning does not show an empty
        // activity.
        finish();
    }

}
