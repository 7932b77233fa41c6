/*
 * Downloads one URL into a download folder under external storage while a progress dialog is
 * shown. The constructor takes the file name from the text after the last "/" of the uri and
 * creates the folder. doRequest checks the network, shows the dialog and starts an asynchronous
 * xUtils get with resume and auto-rename on; its callbacks drive onProgress, doSuccess and
 * doError. Success and error close the dialog and pass the saved path or the error message to the
 * listener.
 */
package qs.welbenex.libs.remoting;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import qs.welbenex.libs.App;
import qs.welbenex.libs.R;
import qs.welbenex.libs.progress.DownloadDialogProgress;
import qs.welbenex.libs.util.ActivityUtil;
import qs.welbenex.libs.util.Utils;

public class Download {

    private String uri = null;
    private Context context = null;
    private String filePath = null;
    //action 回掉
    protected OnActionListener listener = null;
    //进度条
    protected DownloadDialogProgress dialogProgress = null;

    public Download(Context context, String uri, OnActionListener listener) {
        this.uri = uri;
        this.context = context;
        this.listener = listener;
        Log.d("onActionError", "onActionError: 2");
        ////1，截取文件的名字
        this.filePath = this.uri.substring(this.uri.lastIndexOf("/") + 1);
        String path = Utils.getExternalStorageDirectory() + "/" + App.PATH_NAME + "/download/";
        File folder = new File(path);
        ////2，创建文件的目录
        if (!folder.exists()) {
            folder.mkdirs();
        }
        ////3，拼接文件目录和文件名
        this.filePath = path + this.filePath;
        Log.d("onActionError", "onActionError: 2");
        dialogProgress = new DownloadDialogProgress(context);
    }

    /**
     * 下载请求
     */
    public void doRequest() {
        boolean isConnect = ActivityUtil.isNetworkAvailable(context);
        // When offline, only a toast is shown: no dialog appears and the listener is not called.
        if (!isConnect) {
            Toast.makeText(context, context.getString(R.string.isNetworkAvailable), Toast.LENGTH_SHORT).show();
            return;
        }
        dialogProgress.show();
        Log.d("onActionError", "onActionError: 1");
        try {

            //创建请求的参数
            RequestParams params = new RequestParams(uri);
            //断点下载
            params.setAutoResume(true);//断点下载
            // With auto-rename the saved name may differ from filePath, so onSuccess reports the
            // result file's own path.
            params.setAutoRename(true);//自动命名
            params.setSaveFilePath(filePath);//下载路径
            //发送请求
            x.http().get(params, new Callback.ProgressCallback<File>() {

                @Override
                public void onSuccess(File result) {
                    doSuccess(result.getAbsolutePath());
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // The message may be null, and the listener receives it as is.
                    doError(ex.getMessage());
                }

                // Cancel and finish do nothing, so a cancelled download leaves the dialog open.
                @Override
                public void onCancelled(CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }

                @Override
                public void onWaiting() {
                }

                @Override
                public void onStarted() {
                }

                @Override
                public void onLoading(long total, long current, boolean isDownloading) {
                    //下载中
                    onProgress((int) ((current * 1.0f / total) * 100));
                }
            });
        } catch (Exception e) {
            // Only exceptions thrown while setting up the request land here; they close the dialog
            // without notifying the listener, while asynchronous failures arrive in onError.
            dialogProgress.close();
        }
    }

    /**
     * 进度回掉
     *
     * @param progress
     */
    public void onProgress(int progress) {
        dialogProgress.setProgress(progress);
    }

    /**
     * 成功回掉
     *
     * @param reVal
     */
    public void doSuccess(String reVal) {
        dialogProgress.close();
        if (listener != null) {
            listener.onActionCompleted(reVal);
        }
    }

    public void doError(String msg) {
        dialogProgress.close();
        if (listener != null) {
            listener.onActionError(msg);
        }
    }

    /**
     * 下载回调接口
     */
    public interface OnActionListener {
        void onActionCompleted(String reVal);

        void onActionError(String msg);
    }

}
