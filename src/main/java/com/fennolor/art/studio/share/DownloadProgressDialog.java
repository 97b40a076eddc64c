/*
 * Wraps an AlertDialog whose view is a padded vertical layout holding a horizontal progress bar
 * and a message line. The setters forward to these views or to the dialog. Because the dialog is
 * not cancelable, back and outside taps do nothing; only the cancel button or dismiss closes it.
 */
package com.fennolor.art.studio.share;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A download dialog: title, a 0..100 progress bar, a message under it and a cancel button.
 */
public class DownloadProgressDialog {
    private final AlertDialog dialog;
    private final ProgressBar progressBar;
    private final TextView messageView;
    private DialogInterface.OnClickListener cancelListener;

    public DownloadProgressDialog(Context context) {
        // Sixteen dp in pixels: at density 2.0 this gives 32.
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // A max of 100 makes setProgress take a percentage; ProgressBar clamps values outside 0 to
        // 100.
        progressBar.setMax(100);
        messageView = new TextView(context);
        layout.addView(progressBar);
        layout.addView(messageView);
        dialog = new AlertDialog.Builder(context)
                .setView(layout)
                .setCancelable(false)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // The listener is read at tap time, so it can be set after construction.
                        // With none set, the button only closes the dialog.
                        if (cancelListener != null) {
                            cancelListener.onClick(d, which);
                        }
                    }
                })
                .create();
    }

    public void setTitle(String title) {
        dialog.setTitle(title);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setCancelListener(DialogInterface.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
