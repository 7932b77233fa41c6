/*
 * Shows a modal download progress dialog with a percentage label and a bar whose maximum is 100.
 * setProgress stores the value and sends a message; the handler, bound to the thread that built
 * this object, copies the stored value to both views. show() must run before any update is
 * handled, since it creates the views the handler writes.
 */
package qs.welbenex.libs.progress;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import qs.welbenex.libs.R;

public class DownloadDialogProgress {


    private Dialog dialog = null;

    private static final int DOWNLOAD = 1;
    private int progress;

    private ProgressBar mProgress;

    private Context context = null;

    private TextView tv_tips = null;
    private TextView tv_down = null;

    public DownloadDialogProgress(Context acontext) {
        context = acontext;
    }

    public void setProgress(int v) {
        progress = v;
        mHandler.sendEmptyMessage(DOWNLOAD);

    }

    /**
     * Does nothing while a dialog is open; after close() it builds a new one. The bar starts at 1
     * even though the label reads 0%.
     */
    public void show() {
        if (dialog == null) {
            dialog = new Dialog(context, R.style.ProgressDialog);
            View view = LayoutInflater.from(context).inflate(R.layout.download_dialog_progress, null);
            tv_tips = view.findViewById(R.id.tv_tips);
            tv_tips.setText(context.getString(R.string.framework_d_loading));

            tv_down = view.findViewById(R.id.tv_down);
            tv_down.setText("0%");

            mProgress = view.findViewById(R.id.pb_down);
            mProgress.setProgress(1);
            mProgress.setMax(100);

            dialog.setContentView(view);

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    close();
                }
            });

            dialog.setCanceledOnTouchOutside(false);
            // Back and outside touches cannot cancel it, so the cancel listener above fires only
            // on a cancel() call made in code.
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    public void close() {
        if (dialog != null) {
            try {
                dialog.dismiss();
                dialog = null;
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Reads progress when the message is handled, so setProgress(40) then setProgress(60) before
     * either message runs shows 60 twice.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD:
                    tv_down.setText(progress + "%");
                    mProgress.setProgress(progress);
                    break;
                default:
                    break;
            }
        }

    };

}
