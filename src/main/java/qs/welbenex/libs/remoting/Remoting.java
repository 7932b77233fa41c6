/*
 * Sends a JSON request through a BusinessTask and hands the outcome to an OnActionListener.
 * Callers set the server address, optional header, listener and progress flag, then call a
 * doRequest overload. Each overload builds a Client from those settings, puts it with the args
 * under "client" and "args", and passes that map to a new BusinessTask built with this object.
 * onSuccess and onError close the shared Wait progress and forward the string to the listener when
 * one is set. With a context but no network, a toast appears and no task is started.
 */
package qs.welbenex.libs.remoting;

import android.content.Context;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;

import qs.welbenex.libs.R;
import qs.welbenex.libs.progress.Wait;
import qs.welbenex.libs.util.ActivityUtil;

public class Remoting {

    /**
     * May stay null: with a null context, doRequest skips both the network check and the progress
     * dialog and goes straight to the task.
     */
    protected Context context = null;
    protected String serverAddress = "";
    protected BusinessTask task = null;
    /**
     * Defaults to true, but has no effect without a context.
     */
    private boolean isShowDialogProgress = true;
    /**
     * Given as-is to every Client this object builds; null until setHeader is called.
     */
    private JSONObject header = null;

    public Remoting(){}

    public Remoting(Context context){
        this.context = context;
    }

    public Remoting(Context context, OnActionListener listener){
        this.context = context;
        this.listener = listener;
    }

    protected OnActionListener listener = null;
    public interface OnActionListener{
        void onActionCompleted(String reVal);
        void onActionFailed(String errorVal);
    }

    public void setOnActionListener(OnActionListener listener){
        this.listener = listener;
    }

    public void setServerAddress(String address){
        this.serverAddress = address;
    }
    public void setShowDialogProgress(boolean isShowDialogProgress){this.isShowDialogProgress = isShowDialogProgress;}

    public void setHeader(JSONObject header){
        this.header = header;
    }

    /**
     * The Client built here gets no method; args goes into the map unchanged.
     */
    public void doRequest(JSONObject args){

        if(this.context != null && !ActivityUtil.isNetworkAvailable(this.context)){
            Toast.makeText(this.context, this.context.getString(R.string.isNetworkAvailable), Toast.LENGTH_SHORT).show();
        }else{

            if(this.context != null && this.isShowDialogProgress){
                Wait.sharedInstance().start(this.context, "正在通讯...，请稍候");
            }

            try{

                JSONObject params = new JSONObject();
                Client client = new Client();
                client.setServerAddress(this.serverAddress);
                client.setHeader(this.header);
                params.put("client", client);
                params.put("args", args);
                // Each call makes a new task and overwrites this field, so only the latest task
                // stays referenced.
                this.task = new BusinessTask(this);
                this.task.execute(params);

            }catch (Exception e){
                // If building or starting the task throws, only the progress is closed; the
                // listener gets no callback.
                Wait.sharedInstance().stop();
            }

        }

    }

    /**
     * Same flow as doRequest(args) except that the Client also carries method, and a missing
     * network is reported through onError(null) as well as the toast.
     */
    public void doRequest(JSONObject args, String method){

        if(this.context != null && !ActivityUtil.isNetworkAvailable(this.context)){
            Toast.makeText(this.context, this.context.getString(R.string.isNetworkAvailable), Toast.LENGTH_SHORT).show();
            this.onError(null);
        }else{

            if(this.context != null && this.isShowDialogProgress){
                Wait.sharedInstance().start(this.context, "正在通讯...，请稍候");
            }

            try{

                JSONObject params = new JSONObject();
                Client client = new Client();
                client.setMethod(method);
                client.setHeader(this.header);
                client.setServerAddress(this.serverAddress);
                params.put("client", client);
                params.put("args", args);
                this.task = new BusinessTask(this);
                this.task.execute(params);

            }catch (Exception e){
                Wait.sharedInstance().stop();
            }

        }

    }

    /**
     * Wait is a shared instance, so this stops whatever progress is showing, even when
     * isShowDialogProgress kept this object from starting it.
     */
    public void onSuccess(String reVal){
        Wait.sharedInstance().stop();
        if(this.listener != null){
            this.listener.onActionCompleted(reVal);
        }
    }

    public void onError(String errorVal){
        Wait.sharedInstance().stop();
        if(this.listener != null){
            this.listener.onActionFailed(errorVal);
        }
    }

}
