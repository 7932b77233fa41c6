/*
 * Shows one web page in a WebView under a title bar, logged in through cookies passed in the
 * starting intent, and opens files that the page links to. onCreate configures the view, writes
 * three login cookies for the target URL, loads it, and then installs a client that keeps
 * navigation inside the view and sends download links to loadAnnex. A file name maps to a saved
 * path through an MD5-based key in local storage. A known file that still exists opens directly;
 * otherwise the user confirms, the file downloads into the app's download folder, its path is
 * stored under that key, and it opens.
 */
package com.welbenex.nbzj;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.welbenex.nbzj.download.FileOpenUtil;

import java.io.File;
import java.util.HashMap;

import org.xutils.http.RequestParams;
import org.xutils.x;

import qs.welbenex.libs.App;
import qs.welbenex.libs.fragment.ConfirmDialogListener;
import qs.welbenex.libs.util.ActivityUtil;
import qs.welbenex.libs.util.SecurityUtil;
import qs.welbenex.libs.util.StringUtil;
import qs.welbenex.libs.util.Utils;

public class JWWebActivity extends AppCompatActivity {

    private WebView webView;
    private TextView titleView;
    /**
     * Bound to the main looper, so the delayed file open after a download runs on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Prefix of the local-storage keys. getFilePath and the download success handler must build
     * the same prefix + "$" + MD5(fileName) key, or saved files are never found again.
     */
    String PUSHNOTICE_GETPUSHNOTICE = "$pushnotice_getpushnotice$";

    private ProgressDialog dialog;
    public static final int FILECHOOSER_RESULTCODE = 1;
    public static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_jwweb);
        this.webView = findViewById(R.id.webView);
        this.titleView = findViewById(R.id.titleView);

        // This installs a plain WebViewClient that onCreate replaces further down, so the
        // replacement must stay after this call.
        configWebView(this.webView,false);

        // Both bundles must be present, holding SerializableHashMap entries under "REQUEST" and
        // "KEY"; if either bundle is missing, onCreate throws a NullPointerException.
        Bundle bundle  = getIntent().getBundleExtra("Requests");
        Bundle bundle1 = getIntent().getBundleExtra("Cookies");


        SerializableHashMap cmaps = (SerializableHashMap)bundle1.get("KEY");
        SerializableHashMap tmaps = (SerializableHashMap)bundle.get("REQUEST");

        HashMap<String, String> cookies = cmaps.getMap();
        HashMap<String, String> parmams = tmaps.getMap();

        // The cookies are written for the target URL before loadUrl, so the first request already
        // carries them; a missing map entry becomes the literal value "null".
        synCookies(this, parmams.get("Url"), "nfine_loginuserkey_2016="+cookies.get("nfine_loginuserkey_2016"));
        synCookies(this, parmams.get("Url"), "nfine_licence="          +cookies.get("nfine_licence"));
        synCookies(this, parmams.get("Url"), "nfine_mac="              +cookies.get("nfine_mac"));

        this.titleView.setText(parmams.get("Name"));

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.getCookie(parmams.get("Url"));

        this.webView.loadUrl(parmams.get("Url"));

        // Returning true for every URL means the WebView never navigates by itself: the view loads
        // each link, and links containing /File/DownLoadFile are also passed to the file handling.
        this.webView.setWebViewClient (new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view,  String url) {
                view.loadUrl(url);
                if (url.contains("/File/DownLoadFile")) {
                    loadAnnex(url);
                    return true;
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
    }


    public void loadAnnex(String url) {
        // The name is the text after the first '=' in the part before the first "&&": for
        // ".../DownLoadFile?name=a.pdf&&id=3" it is "a.pdf". If that part has no '=', this throws
        // ArrayIndexOutOfBoundsException.
        String fileName = url.split("&&")[0].split("=")[1];
        Log.d("url", "url: " + url);
        downLoad(url, fileName);
    }

    private void downLoad(String url,final String fileName){
        String file_path = getFilePath(fileName);
        // A stored path is used only while the file is still on disk; if the file has been
        // deleted, the user is asked to download it again.
        if(!StringUtil.isNull(file_path)
                && new File(file_path).exists()){
            openFile(file_path);
        }else{
            ActivityUtil.showConfirmDialog(this, "文件尚未下载，是否确认下载文件？", "下载并打开",
                    "取消", new ConfirmDialogListener() {
                        @Override
                        public void onOK() {
                            downLoadEx(url, fileName);
                        }
                        @Override
                        public void onCancel() {
                        }
                    });
        }
    }

    private void downLoadEx(String url,final String fileName){
        if(!ActivityUtil.isNetworkAvailable(this)){
            Toast.makeText(this, getString(R.string.isNetworkAvailable), Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            String download = Utils.getExternalStorageDirectory() + "/" + App.PATH_NAME
                    + "/download/";
            File dirFile = new File(download);
            Log.d("download", "download: " + download);
            if (!dirFile.exists()) {
                //如果地址不存在就创建出来
                dirFile.mkdirs();
            }
            String filePath = download + fileName;
            Log.d("filePath", "filePath: " + filePath);
            // The canonical path must lie inside the download folder, so a name such as "../x"
            // that climbs out of it returns without downloading.
            if (!new File(filePath).getCanonicalPath()
                    .startsWith(dirFile.getCanonicalPath() + File.separator)) {
                return;
            }


            RequestParams params = new RequestParams(url);
            params.setAutoResume(true);
            // With auto-rename the saved file can end up under another name, which is why
            // onSuccess records result's path rather than filePath; auto-resume continues a
            // partial file.
            params.setAutoRename(true);
            params.setSaveFilePath(filePath);
            x.http().get(
                    params,
                    new org.xutils.common.Callback.ProgressCallback<File>() {
                        @Override
                        public void onWaiting() {
                        }

                        @Override
                        public void onStarted() {
                        }

                        @Override
                        public void onLoading(long total, long current,
                                              boolean isDownloading) {
                        }

                        @Override
                        public void onSuccess(final File result) {
                            String key = PUSHNOTICE_GETPUSHNOTICE
                                    + "$"
                                    + SecurityUtil.MD5(fileName);
                            // Storing the path under the key that getFilePath reads lets the next
                            // click on this file open it without downloading.
                            Utils.setLocalStorage(JWWebActivity.this,
                                    key, result.getAbsolutePath());
                            // The file is opened 320 ms later on the main thread rather than at
                            // once.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    openFile(result.getAbsolutePath());
                                }
                            }, 320);
                        }

                        @Override
                        public void onError(Throwable ex,
                                            boolean isOnCallback) {
                        }

                        @Override
                        public void onCancelled(CancelledException cex) {
                        }

                        @Override
                        public void onFinished() {
                        }
                    });
        } catch (Exception e) {
        }
    }


    private String getFilePath(String fileName){
        // Returns whatever local storage holds for this name's key; downLoad treats a value that
        // StringUtil.isNull rejects as not yet downloaded.
        String key = PUSHNOTICE_GETPUSHNOTICE + "$" + SecurityUtil.MD5(fileName);
        return Utils.getLocalStorage(this, key);
    }

    private void openFile(String filePath) {
        FileOpenUtil.openFile(this, new File(filePath));
    }



    public void dismissActivity(View view) {
        // Steps back through the page history first and closes the activity only when there is
        // none; the View parameter lets it serve as a click handler.
        if (webView.canGoBack()){
            webView.goBack();
        }else{
            finish();
        }
    }


    public void synCookies(Context context, String url, String cookie) {
        // createInstance must run before CookieSyncManager.getInstance, which otherwise throws;
        // sync then flushes the cookie that was just set.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(url, cookie);
        CookieSyncManager.getInstance().sync();
    }


    @SuppressLint("SetJavaScriptEnabled")
    protected void configWebView(WebView webView,boolean cache){
        if(!cache){
            // onCreate passes false, so pages are always fetched from the network instead of the
            // cache.
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        webView.getSettings().setJavaScriptEnabled(true);//如果访问的页面中有Javascript，则webview必须设置支持Javascript
        webView.getSettings().setDatabaseEnabled(true);
        //启用地理定位
        String dir = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();//设置定位的数据库路径
        webView.getSettings().setGeolocationDatabasePath(dir);
        webView.getSettings().setGeolocationEnabled(true);
        //开启DOM storage API功能
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient()
                                   {
                                   });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and does nothing, so going back in the page history or leaving
        // is only possible through dismissActivity.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
