/*
 * Exposes native operations to React Native JavaScript under the module name from getName: opening
 * attachments, a third-party login, a web view that receives cookies, and launching plugin apps
 * hosted by PluginManager. Attachments flow loadAnnex → downLoad → downLoadEx (after a confirm
 * dialog) → openFile, and the saved path is cached in local storage so getFilePath can find it
 * next time. Plugin launches go through a version check, then optionally doDownLoadPlugin and
 * InstallTask, and end in openPlugin. openPlugin reads the isJZDT flag and UserMessage set by
 * whichever entry method ran last, or the login response stored by onActionCompleted.
 */
package com.welbenex.nbzj;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableNativeMap;
import com.morgoo.droidplugin.pm.PluginManager;
import com.welbenex.nbzj.JZDT.DownLoaderTask;
import com.welbenex.nbzj.download.FileOpenUtil;
import com.welbenex.nbzj.login.AppJzdtPlugins;
import com.welbenex.nbzj.login.AppPlugins;
import com.welbenex.nbzj.login.ClientEx;
import com.welbenex.nbzj.login.RemotingEx;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.xutils.http.RequestParams;
import org.xutils.x;

import qs.welbenex.libs.App;
import qs.welbenex.libs.fragment.ConfirmDialogListener;
import qs.welbenex.libs.progress.Wait;
import qs.welbenex.libs.remoting.Download;
import qs.welbenex.libs.util.ActivityUtil;
import qs.welbenex.libs.util.SecurityUtil;
import qs.welbenex.libs.util.StringUtil;
import qs.welbenex.libs.util.Utils;

public class LoadAttachment extends ReactContextBaseJavaModule implements RemotingEx.OnActionListener {

    /**
     * Application context from the constructor; because it is not an Activity, activities started
     * through it need FLAG_ACTIVITY_NEW_TASK.
     */
    private Context mContext;
    private long                    mTaskId;
    private DownloadManager downloadManager;
    /**
     * Bound to the main looper so work posted from InstallTask's background thread, and the
     * delayed open after a download, runs on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());


    /**
     * Chooses which extras openPlugin adds: true after prentPluginViewControllerWithUserMessage,
     * false after construction or prentViewController, so the most recent entry call decides.
     */
    private Boolean isJZDT;
    /**
     * Target zip path, set by doDownLoadWork inside the app's private files directory.
     */
    private String SDPATH;
    /**
     * Map from JavaScript kept for openPlugin; it is read only when isJZDT is true, and both are
     * assigned together in prentPluginViewControllerWithUserMessage.
     */
    private ReadableMap UserMessage;

    protected String serverAddress = "";
    /**
     * Prefix of the local-storage key for cached attachment paths; downLoadEx and getFilePath must
     * both build the key as prefix + "$" + MD5(fileName), or cached files will not be found.
     */
    String PUSHNOTICE_GETPUSHNOTICE = "$pushnotice_getpushnotice$";

    public LoadAttachment(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
        isJZDT = false;
        //初始化插件小应用
        AppPlugins.init(mContext);
        AppJzdtPlugins.init(mContext);
    }

    /**
     * The name by which JavaScript reaches this module through NativeModules.
     */
    @Override
    public String getName() {
        return "LoadAttachment";
    }

    /**
     * Shows the package name in a long toast; nothing is returned to JavaScript.
     */
    @ReactMethod()
    public void getPackageName(){
        String name =getReactApplicationContext().getPackageName();

        Toast.makeText(getReactApplicationContext(), name, Toast.LENGTH_LONG).show();
    }

    /**
     * Reports the versionName through the success callback; failure is never invoked, since
     * getVersionName falls back to a default instead of failing.
     */
    @ReactMethod()
    public void getBundleVersion(final Callback success, final Callback failure)
    {
        success.invoke(getVersionName(mContext));
    }

    /**
     * Reads this app's own versionName from PackageManager; if the lookup throws
     * NameNotFoundException, returns the fixed fallback string instead.
     */
    public static String getVersionName(Context context) {

        PackageManager pm = context.getPackageManager();
        String version = "";
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            version = "1.0.0.0";
        }

        return version;
    }

    @ReactMethod()
    public void postUpdateNotification(){

    }

    @ReactMethod()
    public void loadAnnex(String url){

        // Takes the text after the last '=' as the file name, e.g. ".../get?file=report.pdf" gives
        // "report.pdf"; with no '=' lastIndexOf returns -1, so the whole URL becomes the name.
        final String fileName = url.substring(url.lastIndexOf("=") + 1);
        Log.d("url", "url: "+url);
        downLoad(url,fileName);

    }

    /**
     * Opens directly only when a cached path exists and the file is still on disk; a cached path
     * whose file was deleted falls into the download branch, which asks the user first.
     */
    private void downLoad(final String url, final String fileName){
        String path = getFilePath(fileName);
        if (StringUtil.isNull(path) || !new File(path).exists()){

            ActivityUtil.showConfirmDialog(getCurrentActivity(), "文件尚未下载，是否确认下载文件？", "下载并打开", "取消", new ConfirmDialogListener() {
                @Override
                public void onOK() {
                    // Only the confirm button starts the download; cancel does nothing.
                    downLoadEx(url,fileName);
                }

                @Override
                public void onCancel() {

                }
            });
        } else {
            openFile(path);
        }
    }


    //文件下载
    private void downLoadEx(String url, final String fileName){
        // The current Activity is used for the network check and for every toast in this download.
        Activity mActivity=getCurrentActivity();
        if (!ActivityUtil.isNetworkAvailable(mActivity)) {
            Toast.makeText(mActivity, mActivity.getString(R.string.isNetworkAvailable), Toast.LENGTH_SHORT).show();
        } else {
            try {

                //保存位置
                final String download = Utils.getExternalStorageDirectory()
                        + "/" + App.PATH_NAME+"/download/";
                // Creates the whole directory tree if missing so xUtils has somewhere to write the
                // file.
                File folder = new File(download);
                Log.d("download", "download: "+download);
                if(!folder.exists()){
                    folder.mkdirs();
                }
                final String filePath = download+fileName;
                Log.d("filePath", "filePath: "+filePath);

                //封装下载
                RequestParams params = new RequestParams(url);
                params.setAutoResume(true);//设置是否在下载是自动断点续传
                params.setAutoRename(true);//设置是否根据头信息自动命名文件
                // Requested save location; with auto-rename on, the final name may follow the
                // response headers, which is why onSuccess caches the result's actual path rather
                // than filePath.
                params.setSaveFilePath(filePath);
                x.http().get(params, new org.xutils.common.Callback.ProgressCallback<File>() {
                    @Override
                    public void onSuccess(final File result) {
                        //filePath缓存
                        String key = PUSHNOTICE_GETPUSHNOTICE + "$" + SecurityUtil.MD5(fileName);
                        // Stores the real saved path under the same key getFilePath reads, so the
                        // next loadAnnex for this name opens the file without downloading.
                        Utils.setLocalStorage(getCurrentActivity(), key, result.getAbsolutePath());

                        //打开文件
                        mHandler.postDelayed(new Runnable() {
                            // Runs on mHandler (main looper) 320 ms after success.
                            @Override
                            public void run() {

                                openFile(result.getAbsolutePath());
                            }
                        }, 320);
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Shows the error message; nothing is cached, so a later attempt prompts
                        // for download again.
                        Toast.makeText(mActivity, ex.getMessage(), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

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


                    }
                });

            } catch (final Exception e) {

            }


        }
    }

    //得到缓存文件地址
    private String getFilePath(String fileName){
        // Looks up the cached path for fileName; downLoad checks the result with StringUtil.isNull
        // and File.exists before trusting it.
        String key = PUSHNOTICE_GETPUSHNOTICE + "$" + SecurityUtil.MD5(fileName);
        return Utils.getLocalStorage(getCurrentActivity(), key);
    }

    //打开文件
    private void openFile(String file){
        // Hands the file to FileOpenUtil with the current Activity; callers supply paths that came
        // from getFilePath or a finished download.
        File f =new File(file);
        FileOpenUtil.openFile(getCurrentActivity(),f);
    }


    /**
     * Sends the id both in the URL query and as a JSON body {"data":{"identityID":...}} by POST;
     * the answer comes back through onActionCompleted or onActionFailed under the action name
     * "$login_native$", the same key openPlugin later reads.
     */
    @ReactMethod()
    public void loginActionWithThirdUserId(String ThirdUserId){

        String url = ClientEx.SERVER_ADDRESS + "/yczjapi/customer/Login_NativeByID?identityID="+ThirdUserId+"&chennelID=";
        // This module is passed as the listener, so RemotingEx reports back through
        // onActionCompleted and onActionFailed.
        RemotingEx remoting = new RemotingEx(getCurrentActivity(), this, "$login_native$");
        remoting.setServerAddress(url);
        JSONObject param = new JSONObject();
        JSONObject data = new JSONObject();
        data.put("identityID", ThirdUserId);
        param.put("data", data);
        remoting.doRequest(param, "POST");
    }

    /**
     * Stores the raw response under actionName before parsing, so it persists even if parsing
     * fails. Then scans IDENTITIES for the first entry with APPID "63" and ISMR true and sets
     * ClientEx.CUSTOMERID from its IDENTITYID. If no entry matches, CUSTOMERID keeps its previous
     * value, which is still written to "customerid"; any parse error, such as a missing IDENTITIES
     * array, is swallowed and skips that write.
     */
    @Override
    public void onActionCompleted(String reVal, String actionName) {

        Utils.setLocalStorage(getCurrentActivity(), actionName, reVal);
        try {
            //获取默认身份
            JSONArray IDENTITIES = JSON.parseObject(reVal).getJSONArray("IDENTITIES");
            int j = IDENTITIES.size();
            for (int i = 0; i < j; i++) {
                JSONObject item = IDENTITIES.getJSONObject(i);
                String appid = item.getString("APPID");
                boolean ismr = item.getBooleanValue("ISMR");
                if ("63".equals(appid) && ismr) {
                    ClientEx.CUSTOMERID = com.welbenex.nbzj.login.StringUtil.doubleToLString(item.getString("IDENTITYID"));
                    // Stops at the first match, so later matching entries are ignored.
                    break;
                }
            }
            Utils.setLocalStorage(getCurrentActivity(), "customerid", ClientEx.CUSTOMERID);
        } catch (Exception ex) {
        }
    }

    @Override
    public void onActionFailed(String errorVal, String actionName) {

    }


    /**
     * Converts both maps to HashMaps and wraps each in SerializableHashMap so it can go through
     * Bundle.putSerializable, then starts JWWebActivity. The receiver must read the extra
     * "Requests" with key "REQUEST" and the extra "Cookies" with key "KEY".
     */
    @ReactMethod()
    public void openWebControlllerWithUrlString(ReadableMap requestMessage , ReadableMap cookieResponse) {

        ReadableNativeMap cookieNativeMap=(ReadableNativeMap)cookieResponse;
        HashMap cookies=cookieNativeMap.toHashMap();

        ReadableNativeMap requestNativeMap=(ReadableNativeMap)requestMessage;
        HashMap requests=requestNativeMap.toHashMap();

        SerializableHashMap serMap = new SerializableHashMap();
        serMap.setMap(cookies);

        SerializableHashMap requestMap = new SerializableHashMap();
        requestMap.setMap(requests);

        Bundle bundle = new Bundle();
        bundle.putSerializable("KEY", serMap);

        Bundle requestBundle = new Bundle();
        requestBundle.putSerializable("REQUEST", requestMap);

        Intent intent = new Intent(this.mContext, JWWebActivity.class);
        // Needed because mContext is the application context, not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("Requests", requestBundle);
        intent.putExtra("Cookies", bundle);
        this.mContext.startActivity(intent);
    }

    /**
     * Launch path for the plugin registered in AppPlugins, with login extras (isJZDT false).
     * Nothing happens if the registry has no such plugin. If PluginManager already has it and the
     * installed versionName differs from the registry version, the user picks update (download and
     * reinstall) or keep the old one; equal versions open directly; a missing install offers
     * download and install. Exceptions are only logged.
     */
    @ReactMethod()
    public void prentViewController() {
        isJZDT = false;
        try {
            final AppPlugins.Plugin plugin = AppPlugins.getPlugin("com.shenyue.nbtownlet");
            System.out.print(PluginManager.getInstance());
            if (plugin != null) {
                if (PluginManager.getInstance().isPluginPackage(plugin.getPackageName())) {
                    final PackageInfo packageInfo = PluginManager.getInstance().getPackageInfo(plugin.getPackageName(), 0);
                    System.out.print(packageInfo);
                    // Any difference counts, not only a newer version: registry "2.0" against
                    // installed "2.1" still prompts.
                    if (!plugin.getVersion().equals(packageInfo.versionName)) {
                        System.out.print(packageInfo);

                        String tip = plugin.getName() + "检测到新版本，确认更新？";
                        ActivityUtil.showConfirmDialog(getCurrentActivity(), tip, "使用新版本", "继续旧版本", new ConfirmDialogListener() {
                            @Override
                            public void onOK() {
                                doDownLoadPlugin(plugin.getPackageName(),getCurrentActivity(), plugin.getUrl(),true);
                            }

                            @Override
                            public void onCancel() {
                                // Declining the update opens the installed version as is.
                                openPlugin(plugin.getPackageName());
                            }
                        });
                    } else {
                        openPlugin(plugin.getPackageName());
                    }
                } else {
                    String tip = plugin.getName() + "尚未安装，需下载";

                    ActivityUtil.showConfirmDialog(getCurrentActivity(), tip, "下载安装", "下次再说", new ConfirmDialogListener() {
                        @Override
                        public void onOK() {
                            doDownLoadPlugin(plugin.getPackageName(),getCurrentActivity(), plugin.getUrl(),false);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
            }
        } catch (Exception ex) {
            Log.d("TAG",String.valueOf(ex.getMessage()));
        }
    }

    /**
     * Downloads the package with Download, then shows a wait indicator and installs on a
     * background thread through InstallTask. The array must be {path, packageName} in that order,
     * because doInBackground reads it by index. Download errors are toasted on the given context.
     */
    private void doDownLoadPlugin(final String packageName,Context context,String url,final boolean update){
        final Download download = new Download(context,url, new Download.OnActionListener() {
            @Override
            public void onActionCompleted(String path) {
                Log.d("doDownLoadPlugin", "doDownLoadPlugin: "+packageName);
                Log.d("doDownLoadPlugin", "doDownLoadPlugin: "+path);
                Wait.sharedInstance().start(getCurrentActivity(), "正在安装应用..., 请稍候");

                InstallTask task = new InstallTask();
                task.execute(new String[]{path,packageName});
            }

            @Override
            public void onActionError(String error) {
                Log.d("onActionError", "onActionError: "+error);
                Toast.makeText(context,error, Toast.LENGTH_LONG).show();
            }
        });
        download.doRequest();
    }



    /**
     * Runs the PluginManager delete and install off the main thread; results return through
     * mHandler rather than onPostExecute, and doInBackground always returns null.
     */
    private class InstallTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {


            final String path = params[0];
            final String packageName = params[1];

            try {
                Log.d("doInBackground", "doInBackground: "+packageName);
                Log.d("doInBackground", "doInBackground: "+path);

                // Deletes before installing so the new package replaces any installed copy.
                PluginManager.getInstance().deletePackage(packageName, 0);
                // Any result other than INSTALL_SUCCEEDED becomes an IOException so it joins the
                // shared failure path below.
                if (PluginManager.getInstance().installPackage(path, 0) != PluginManager.INSTALL_SUCCEEDED) {
                    throw new IOException("installPackage failed: " + path);
                }

                // openPlugin starts an activity and clears the wait indicator, so it is posted to
                // the main thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        openPlugin(packageName);
                    }
                });


            } catch (Exception ex) {

                Log.d("doInBackground", "doInBackground: "+ex);
                // On failure the wait indicator started in doDownLoadPlugin is stopped here,
                // because openPlugin, which normally stops it, is not reached.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Wait.sharedInstance().stopAll();
                        Toast.makeText(mContext, "应用安装失败", Toast.LENGTH_LONG).show();
                    }
                });

            }


            return null;
        }


    }

    /**
     * Stops any wait indicator, requests storage permissions, and starts the plugin's launcher
     * intent without waiting for the permission answer.
     */
    private void openPlugin( String packageName){

        Wait.sharedInstance().stopAll();
        verifyStoragePermissions(getCurrentActivity());
        PackageManager pm = mContext.getPackageManager();
        final Intent intent = pm.getLaunchIntentForPackage(packageName);
        Log.d("openPlugin", "doDownLoadPlugin: "+intent);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // true sends a "UserMessage" bundle built from the map saved by
        // prentPluginViewControllerWithUserMessage; false sends the stored "$login_native$" login
        // response as "login_config".
        if (isJZDT==true){

            Bundle UserMessageBundle = new Bundle();
            // Copies only UserLevel as an int and UserId as a string from the JavaScript map.
            UserMessageBundle.putInt("UserLevel", UserMessage.getInt("UserLevel"));
            UserMessageBundle.putString("UserId", UserMessage.getString("UserId"));
            intent.putExtra("UserMessage", UserMessageBundle);

        }else {

            //传登录参数
            intent.putExtra("login_config", Utils.getLocalStorage(getCurrentActivity(), "$login_native$"));
        }

        mContext.startActivity(intent);
    }

    // Storage Permissions
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Requested as one batch under REQUEST_EXTERNAL_STORAGE; besides storage it includes camera
     * and phone-state permissions.
     */
    private static String[] PERMISSIONS_STORAGE = {
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.READ_PHONE_STATE};

    /**
     * Checks if the app has permission to write to device storage
     *
     * If the app does not has permission then the user will be prompted to grant permissions
     */
    public static boolean verifyStoragePermissions(Activity activity) {
        // Only WRITE_EXTERNAL_STORAGE is checked; when it is granted nothing is requested,
        // whatever the state of the others. Below API 23 permissions are granted at install, so
        // true is returned. A false result means a request was just issued; the answer arrives
        // later in the Activity's onRequestPermissionsResult.
        boolean result = true;
        // Check if we have write permission
        if (Build.VERSION.SDK_INT >= 23) {
            int permission = activity.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (permission != PackageManager.PERMISSION_GRANTED) {
                result = false;
                // We don't have permission so prompt the user
                activity.requestPermissions(
                        PERMISSIONS_STORAGE,
                        REQUEST_EXTERNAL_STORAGE
                );
            }
        }

        return result;
    }


    /**
     * Same flow as prentViewController but for the plugin registered in AppJzdtPlugins. It first
     * saves UserMessage and sets isJZDT, so openPlugin sends user data instead of the login
     * response. Both must be set before the flow starts, because openPlugin may run later from a
     * dialog or after installation.
     */
    @ReactMethod()
    public void prentPluginViewControllerWithUserMessage(ReadableMap UserMessage) {

        this.UserMessage = UserMessage;
        isJZDT = true;
        try {
            final AppJzdtPlugins.Plugin plugin = AppJzdtPlugins.getPlugin("com.yczjdtxz");

            Log.d("AppJzdtPlugins", "prentPluginViewControllerWithUserMessage: "+(plugin != null ? plugin.getPackageName() : null));
            System.out.print(PluginManager.getInstance());
            if (plugin != null) {
                if (PluginManager.getInstance().isPluginPackage(plugin.getPackageName())) {
                    final PackageInfo packageInfo = PluginManager.getInstance().getPackageInfo(plugin.getPackageName(), 0);
                    System.out.print(packageInfo);
                    if (!plugin.getVersion().equals(packageInfo.versionName)) {
                        System.out.print(packageInfo);

                        String tip = plugin.getName() + "检测到新版本，确认更新？";
                        ActivityUtil.showConfirmDialog(getCurrentActivity(), tip, "使用新版本", "继续旧版本", new ConfirmDialogListener() {
                            @Override
                            public void onOK() {
                                doDownLoadPlugin(plugin.getPackageName(),getCurrentActivity(), plugin.getUrl(),true);
                            }

                            @Override
                            public void onCancel() {
                                openPlugin(plugin.getPackageName());
                            }
                        });
                    } else {
                        openPlugin(plugin.getPackageName());
                    }
                } else {
                    String tip = plugin.getName() + "尚未安装，需下载";

                    ActivityUtil.showConfirmDialog(getCurrentActivity(), tip, "下载安装", "下次再说", new ConfirmDialogListener() {
                        @Override
                        public void onOK() {
                            doDownLoadPlugin(plugin.getPackageName(),getCurrentActivity(), plugin.getUrl(),false);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
            }
        } catch (Exception ex) {
            Log.d("TAG",String.valueOf(ex.getMessage()));
        }
    }


    /**
     * Only the positive button starts doDownLoadWork; the negative one just closes the dialog.
     */
    private void showDownLoadDialog() {
        new AlertDialog.Builder(getCurrentActivity()).setTitle("加装电梯").setMessage("是否下载？")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doDownLoadWork();
                    }
                }).setNegativeButton("否", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }
    /**
     * Prepares a fresh empty zip at SDPATH in the app's private files directory, deleting any
     * earlier file, then gives the URL, path and current Activity to DownLoaderTask and starts it
     * with execute().
     */
    private void doDownLoadWork() {
        String url = "https://downloads.example/app/jzdt_bundles.zip";
        SDPATH = mContext.getFilesDir() + "/jzdt_bundles.zip";

        // An empty child name refers to the files directory itself, which is created if absent.
        File bundlesFile = new File(mContext.getFilesDir(),"");
        Log.d("DownLoaderTask", "doDownLoadWork: "+SDPATH);

        if (!bundlesFile.exists()) {
            bundlesFile.mkdirs();
        }

        File mFile = new File(SDPATH);
        // Deleting and then recreating leaves an empty file at SDPATH before the task starts.
        if (mFile.exists()) {
            mFile.delete();
        }

        try {
            mFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Log.d("DownLoaderTask", "doDownLoadWork: "+SDPATH);

        DownLoaderTask task = new DownLoaderTask(url, SDPATH,getCurrentActivity());

        task.execute();
    }






}
