/*
 * Posts a multipart form of text fields and files to a URL with xUtils HttpUtils, showing an
 * UploadDialogProgress while it runs. doRequest reads the url, optional fields and file paths from
 * its JSON args, builds RequestParams and sends asynchronously. The request callback feeds
 * percentages to onProgress and ends in doSuccess or doError. Those close the dialog and call the
 * OnActionListener, if set, with the response body or with no value.
 */
package qs.welbenex.libs.remoting;

import android.content.Context;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import qs.welbenex.libs.R;
import qs.welbenex.libs.progress.UploadDialogProgress;
import qs.welbenex.libs.util.ActivityUtil;
import qs.welbenex.libs.util.PictureUtil;

public class Upload implements UploadDialogProgress.OnUploadDialogProgressListener {

    protected Context context = null;
    protected OnActionListener listener = null;
    protected UploadDialogProgress dialogProgress = null;

    public Upload(Context context, OnActionListener listener){
        this.context = context;
        this.listener = listener;
        // One dialog is created per Upload and reused by every doRequest call on it.
        this.dialogProgress = new UploadDialogProgress(context, this);
    }

    /**
     * args holds "url", an optional "param" object whose entries become text fields, and "file". A
     * failure before the request is sent closes the dialog and tells the listener's onActionError.
     */
    public void doRequest(JSONObject args){

        // The context must be non-null here. With no network only a toast is shown: the dialog
        // stays closed and the listener is not called.
        if(!ActivityUtil.isNetworkAvailable(this.context)){
            Toast.makeText(this.context, this.context.getString(R.string.isNetworkAvailable), Toast.LENGTH_SHORT).show();
        }else{
            this.dialogProgress.show();
            try{
                String url = args.getString("url");
                JSONObject param = args.getJSONObject("param");

                RequestParams params = new RequestParams();

                //设置param
                if(param != null && param.size()>0){
                    Iterator<String> iterator = param.keySet().iterator();
                    String key;
                    while(iterator.hasNext()){
                        key = iterator.next();
                        // Every value is sent as text through getString, so numbers and nested
                        // objects become their string forms.
                        params.addBodyParameter(key, param.getString(key));
                    }
                }

                //设置要上传的文件
                Object obj = args.get("file");
                String filePath, path;
                int i,j;
                if(obj instanceof String){
                    filePath = (String)obj;
                    path = PictureUtil.getFilePath(filePath);
                    params.addBodyParameter("upfile", new File(path));
                }else if(obj instanceof JSONArray){
                    JSONArray files = (JSONArray)obj;
                    j = files.size();
                    for(i=0; i<j; i++){
                        path = PictureUtil.getFilePath(files.getString(i));
                        params.addBodyParameter("upfile", new File(path));
                    }
                }else if(obj instanceof List){
                    List files = (List) obj;
                    j = files.size();
                    for(i=0; i<j; i++){
                        // List elements are turned into paths with toString, so a null element
                        // throws here and the catch below reports doError.
                        path = PictureUtil.getFilePath(files.get(i).toString());
                        params.addBodyParameter("upfile", new File(path));
                    }
                }

                // The int passed to HttpUtils is a timeout in milliseconds: 300000 ms is five
                // minutes.
                HttpUtils http = new HttpUtils(300000);
                http.send(HttpRequest.HttpMethod.POST, url, params,
                        new RequestCallBack<String>(){

                            @Override
                            public void onStart(){}

                            @Override
                            public void onLoading(long total, long current, boolean isUploading){
                                if(isUploading){
                                    // Percentage of bytes so far: current 512 of total 2048 gives
                                    // 0.25 * 100 = 25. Both branches compute the same value, so
                                    // upload and download progress drive the same bar.
                                    onProgress((int)((((float)current)/((float)total))*100));
                                }else{
                                    onProgress((int)((((float)current)/((float)total))*100));
                                }
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo){
                                // responseInfo.result is the response body as a String, passed on
                                // to the listener unchanged.
                                doSuccess(responseInfo.result);
                            }

                            @Override
                            public void onFailure(HttpException error, String msg){
                                doError();
                            }

                        });

            }catch (Exception e){
                // Covers failures before sending, such as a missing "url" or an error while
                // resolving a file path: the dialog closes and onActionError is called.
                doError();
            }

        }

    }

    public void onProgress(int progress){
        dialogProgress.setProgress(progress);
    }

    /**
     * Empty, so cancelling the dialog takes no action here and the request keeps running.
     */
    @Override
    public void onCancel(){

    }

    public void doSuccess(String reVal){
        dialogProgress.close();
        if(this.listener != null){
            this.listener.onActionCompleted(reVal);
        }
    }

    public void doError(){
        dialogProgress.close();
        if(this.listener != null){
            this.listener.onActionError();
        }
    }

    public interface OnActionListener{
        void onActionCompleted(String reVal);
        void onActionError();
    }

}
