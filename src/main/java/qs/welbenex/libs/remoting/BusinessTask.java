/*
 * Runs one Client request off the UI thread and reports the reply to a Remoting callback. The
 * argument JSONObject carries the Client under "client" and an optional "args" whose "data" is
 * sent; a nested JSONObject is flattened into a string map, any other value is passed as is.
 * doInBackground always returns a JSONObject whose "status" is STATUS_OK with "value", or
 * STATUS_ERR with a message, and onPostExecute routes it to onSuccess or onError.
 */
package qs.welbenex.libs.remoting;

import android.os.AsyncTask;

import com.alibaba.fastjson.JSONObject;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class BusinessTask extends AsyncTask<JSONObject, Integer, JSONObject> {
	
	private Remoting callBack = null; //回掉接口
	private Client client = null; //请求客户端
	
	public BusinessTask(Remoting callback) {
		callBack = callback;
	}
	
	/**
	 * 取消网络请求
	 * @return
	 */
	public boolean cancelTask() {
		// Only when cancel succeeds are the callback cleared and the client's connection closed;
		// cancel(true) also interrupts the worker thread.
		boolean res = cancel(true);
		if (res) {
			callBack = null;
			if (client != null) {
				client.close();
			}
		}
		return res;
	}
	
	@Override
	protected JSONObject doInBackground(JSONObject... params) {
		JSONObject response = null;
		try {
			JSONObject query = params[0];
			client = (Client) query.get("client");
			if (query != null && client != null) {
				JSONObject args = query.getJSONObject("args");
				String res = null;
				if (args != null) {
					Object obj = args.get("data");
					if (obj instanceof JSONObject) {
						Map<String, String> data = new HashMap<String, String>();
						JSONObject jso = (JSONObject) obj;
						Set<String> keys = jso.keySet();
						Iterator<String> it = keys.iterator();
						while(it.hasNext()) {
							String key = it.next();
							// getString turns each value into text, so {"id":5} is sent as id="5".
							data.put(key, jso.getString(key));
						}
						res = client.request(data);
					} else {
						res = client.request(obj);
					}
				} else {
					res = client.request(null);
				}
				if (res != null) {
					response = new JSONObject();
					response.put("status", Client.STATUS_OK);
					response.put("value", res);
					return response;
				} else {
					// A null reply is turned into an error through the catch below.
					throw new Exception("返回数据错误");
				}
			}
		} catch (Exception e) {
			try {
				response = new JSONObject();
				response.put("status", Client.STATUS_ERR);
				// A timeout gets a fixed message; any other failure passes on the exception's own
				// message, which may be null.
				if (e instanceof SocketTimeoutException) {
					response.put(Client.ERR_MESSAGE, "连接超时，请重试");
					return response;
				} else {
					response.put(Client.ERR_MESSAGE, e.getMessage());
					return response;
				}
			} catch (Exception ex) {}
		}
		// Reached when no client was supplied, giving an error response instead of a null result.
		try {
			response = new JSONObject();
			response.put("status", Client.STATUS_ERR);
			response.put("message", "尚不支持该服务");
		} catch (Exception e) {
			
		}
		return response;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (Client.STATUS_OK.equals(result.getString("status"))) {
			if (callBack != null) {
				callBack.onSuccess(result.getString("value"));
			}
		} else {
			if (callBack != null) {
				callBack.onError(result.getString(Client.ERR_MESSAGE));
			}
		}
	}
}
