/*
 * Sends one synchronous HTTP request to serverAddress through xUtils (x.http()) and returns the
 * body as a String. The public request(Object) chooses the path: a Map is sent as parameters,
 * anything else is turned into a query string appended after "?". Both paths set a form-urlencoded
 * content type, then add every entry of the optional header object, and use postSync when method
 * is exactly "POST" and getSync for any other value. Failures are rethrown as Exception for
 * BusinessTask, which also uses the status and message constants to shape its response.
 */
package qs.welbenex.libs.remoting;

import com.alibaba.fastjson.JSONObject;

import java.net.HttpURLConnection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.xutils.http.RequestParams;
import org.xutils.x;

import qs.welbenex.libs.util.StringUtil;

/**
 * Description: 请求客户端模块
 */
public class Client {
	
	public static final String STATUS_OK = "OK"; //请求状态
	public static final String STATUS_ERR = "error"; //请求状态
	
	public static final String ERR_MESSAGE = "message"; //异常消息
	
	private static final String ENCODING = "utf-8";
	
	private String method = "POST"; //默认POST请求方式
	private HttpURLConnection connection = null;
	
	private String serverAddress = ""; //服务器地址
	
	private JSONObject header = null; //请求头
	
	/**
	 * 设置请求服务器地址
	 * @param serverAddress
	 */
	public void setServerAddress(String serverAddress) {
		this.serverAddress = serverAddress;
	}
	
	/**
	 * Does nothing while connection is null.
	 */
	public void close() {
		if (connection != null) {
			connection.disconnect(); 
		}
	}
	
	/**
	 * The comparison is exact and case-sensitive, so "post" or "PUT" is sent as GET.
	 */
	public void setMethod(String method) {
		this.method = method;
	}
	
	public void setHeader(JSONObject header) {
		this.header = header;
	}
	
	/**
	 * 请求发送使用键值对发送请求
	 * @param data
	 * @return
	 * @throws Exception
	 */
	private String request(Map<String, String> data) throws Exception {
		String res = null;
		RequestParams params = new RequestParams(serverAddress);
		params.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
		if (header != null) {
			Set<String> headKeys = header.keySet();
			Iterator<String> hkIt = headKeys.iterator();
			while(hkIt.hasNext()) {
				String key = hkIt.next();
				params.addHeader(key, header.getString(key));
			}
		}
		// Each pair is added both as a query parameter and as a body parameter.
		for (Map.Entry<String, String> e : data.entrySet()) {
			params.addQueryStringParameter(e.getKey(), e.getValue());
		}
		for (Map.Entry<String, String> e : data.entrySet()) {
			params.addBodyParameter(e.getKey(), e.getValue());
		}
		// A failure from xUtils (a timeout, a refused connection, an HTTP error) goes on to
		// BusinessTask, which reports it; BusinessTask turns a null reply into an error.
		try {
			if ("POST".equals(method)) {
				res = x.http().postSync(params, String.class);
			} else {
				res = x.http().getSync(params, String.class);
			}
		} catch (Throwable e) {
			// A Throwable that is not an Exception, such as an Error, is wrapped so that it fits
			// the throws clause.
			throw e instanceof Exception ? (Exception) e : new Exception(e);
		}
		return res;
	}
	
	/**
	 * 请求发送，查询字符串拼装在服务地址后
	 * @param qstr
	 * @return
	 * @throws Exception
	 */
	private String request(String qstr) throws Exception {
		String res = null;
		String address = serverAddress;
		// qstr is appended without encoding: "a=1&b=2" gives serverAddress?a=1&b=2, and a null or
		// empty qstr leaves the address bare.
		if (!StringUtil.isNull(qstr)) {
			address = serverAddress + "?" + qstr;
		}
		RequestParams params = new RequestParams(address);
		params.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
		if (header != null) {
			Set<String> headKeys = header.keySet();
			Iterator<String> hkIt = headKeys.iterator();
			while(hkIt.hasNext()) {
				String key = hkIt.next();
				params.addHeader(key, header.getString(key));
			}
		}
		try {
			if ("POST".equals(method)) {
				res = x.http().postSync(params, String.class);
			} else {
				res = x.http().getSync(params, String.class);
			}
		} catch (Throwable e) {
			throw e instanceof Exception ? (Exception) e : new Exception(e);
		}
		return res;
	}
	
	/**
	 * 请求处理
	 * @param data
	 * @throws Exception
	 * 
	 */
	public String request(Object data) throws Exception {
		String res = null;
		// The cast is unchecked, so the caller must pass String keys and values; any other Map
		// reaches the form path all the same.
		if (data != null && data instanceof Map) {
			Map<String, String> d = (Map<String, String>) data;
			res = request(d);
		} else {
			// Non-map data is sent through its toString(); an Integer 5 becomes the query "5".
			res = request(data == null ? null : data.toString());
		}
		return res;
	}
}
