/*
 * Checks a server for a newer app version and, if the user agrees, downloads and launches the
 * installer. update() sends a GET request, and its callback goes to doSuccess or doError, which
 * close the optional wait dialog. doSuccess reads Data.NeetUpdate to pick one of two confirm
 * dialogs. Accepting either one runs doUpdateApp, which downloads the package, records its path
 * under App.UPDATE_APP and passes it to installApk, and the next successful check deletes that
 * recorded file.
 */
package com.welbenex.nbzj.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.Iterator;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import qs.welbenex.libs.App;
import qs.welbenex.libs.fragment.ConfirmDialogListener;
import qs.welbenex.libs.progress.Wait;
import qs.welbenex.libs.remoting.Download;
import qs.welbenex.libs.util.ActivityUtil;
import qs.welbenex.libs.util.StringUtil;
import qs.welbenex.libs.util.Utils;

public class AutoUpdateEx {

    private Context context;
    private String updateUrl;
    /**
     * Also gates the toasts in doSuccess and doError, so a check with this false gives no feedback
     * when the app is current or the request fails; download errors and the install toast show
     * regardless.
     */
    private boolean isShowWait;
    /**
     * Either a fastjson JSONObject, whose entries become query parameters, or an object whose
     * toString() gives key=value pairs joined by &; it must not be null.
     */
    private Object data = null;

    public AutoUpdateEx(Context context, String updateUrl, Object data, boolean isShowWait) {
        this.context = context;
        this.updateUrl = updateUrl;
        this.isShowWait = isShowWait;
        this.data = data;
    }

    public void update() {
        // With no network the method returns at once, with no wait dialog, no request and no
        // callback.
        if (ActivityUtil.isNetworkAvailable(this.context)) {

            if (this.isShowWait) {
                Wait.sharedInstance().start(this.context, "正在获取最新版本信息..., 请稍候");
            }

            RequestParams requestParams = new RequestParams(this.updateUrl);

            if (this.data instanceof JSONObject) {
                JSONObject jsonData = (JSONObject) this.data;

                Iterator<String> it = jsonData.keySet().iterator();

                while (it.hasNext()) {
                    String key = it.next();

                    requestParams.addQueryStringParameter(key, jsonData.getString(key));
                }
            } else {
                // Splits on & and then on =, so "ver=3&os=android" gives ver=3 and os=android;
                // every pair needs an = because ss[1] is read, and in "a=b=c" the part after the
                // second = is dropped.
                String[] params = this.data.toString().split("\\&");

                for (String it : params) {

                    String[] ss = it.split("\\=");

                    requestParams.addQueryStringParameter(ss[0], ss[1]);
                }
            }

            x.http().get(requestParams, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String reVal) {
                    doSuccess(reVal);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    doError(ex.getMessage());
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    /**
     * Any failure here, such as a body that is not JSON or has no Data object, falls to the catch
     * and is reported like a network failure.
     */
    public void doSuccess(String reVal) {
        if (this.isShowWait) {
            Wait.sharedInstance().stop();
        }
        try {

            // Deletes the installer file saved by an earlier doUpdateApp; the storage entry itself
            // is kept.
            String app_path = Utils.getLocalStorage(this.context, App.UPDATE_APP);
            if (!StringUtil.isNull(app_path)) {
                File f = new File(app_path);
                if (f.exists()) {
                    f.delete();
                }
            }

            JSONObject data=JSON.parseObject(reVal).getJSONObject("Data");
            String NeetUpdate = data.getString("NeetUpdate");

            // Only the exact strings "true" and "false" open a dialog: "true" offers update or
            // exit, and "false" lets the user skip; any other value, or a missing key, means the
            // app is current.
            if ("true".equals(NeetUpdate)) {

                String tip = "检测到新版本，请确认更新？";
                ActivityUtil.showConfirmDialog(this.context, tip, "更新", "退出", new ConfirmDialogListener() {
                    @Override
                    public void onOK() {
                        doUpdateApp(data.getString("Url"));
                    }

                    @Override
                    public void onCancel() {
                        WelbenexBaseManager.getInstance().exit();
                    }
                });

            } else if ("false".equals(NeetUpdate)) {
                String tip = "检测到新版本，是否更新？";
                ActivityUtil.showConfirmDialog(this.context, tip, "更新", "不更新", new ConfirmDialogListener() {
                    @Override
                    public void onOK() {
                        doUpdateApp(data.getString("Url"));
                    }

                    @Override
                    public void onCancel() {

                    }
                });

            } else {
                if (this.isShowWait) {
                    Toast.makeText(context, "版本已最新", Toast.LENGTH_LONG).show();
                }
            }

        } catch (Exception ex) {
            if (this.isShowWait) {
                Toast.makeText(this.context, "通讯失败，超时或者网络不通", Toast.LENGTH_LONG).show();
            }
        }
    }

    public void doError(String msg) {
        if (this.isShowWait) {
            Wait.sharedInstance().stop();

            Toast.makeText(this.context, "通讯失败，超时或者网络不通", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Only on completion is the path saved and the install started; errors are toasted even when
     * isShowWait is false.
     */
    private void doUpdateApp(String uri) {

        Download download = new Download(this.context, uri, new Download.OnActionListener() {
            @Override
            public void onActionCompleted(String path) {

                Utils.setLocalStorage(context, App.UPDATE_APP, path);

                installApk(path);
            }

            @Override
            public void onActionError(String error) {
                Toast.makeText(context, error, Toast.LENGTH_LONG).show();
            }
        });

        download.doRequest();
    }

      private void installApk(String apkfile){
        try{
            Intent intent = new Intent(Intent.ACTION_VIEW);
      //7.0 看配置
            if (Build.VERSION.SDK_INT >= 24) {
               // API 24 and up needs a FileProvider content URI with read permission granted;
               // getUriForFile throws if the authority matches no declared provider, and the catch
               // below only logs it.
               intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                //com.welbenex.nbzj 改为app的包名
                Uri apkUri = FileProvider.getUriForFile(context,"com.welbenex.nbzj.provider", new File(apkfile));
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive"); }

            else{
                // Below API 24 a plain file URI is passed to the installer.
                intent.setDataAndType(Uri.fromFile(new File(apkfile)),"application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            Toast.makeText(context,"Text installApk",Toast.LENGTH_SHORT).show();
            // exit() is called as soon as the installer activity has been started.
            WelbenexBaseManager.getInstance().exit();
      }catch (Exception ex){
            Log.d("installApk",String.valueOf(ex));
  }
   }

}
