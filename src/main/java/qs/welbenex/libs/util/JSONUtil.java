/*
 * Converts JSON trees between fastjson and org.json in both directions. The four toJSON overloads
 * call one another according to the runtime type of each nested value, so objects and arrays
 * recurse to any depth. Date values are turned into text with the shared formatter. Any exception
 * at one level makes that level return null, and the parent level then leaves that child out.
 */
package qs.welbenex.libs.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONObject;

public class JSONUtil {
	/**
	 * Shared by all four conversions; formats Date values as year-month-day hour:minute:second in
	 * the default time zone.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * 将阿里巴巴JSON转换成 orgjsonJson
	 */
	public static JSONObject toJSON(com.alibaba.fastjson.JSONObject obj){
		JSONObject result = null;
		try {
			result = new JSONObject();
			// A null obj throws here, and the catch turns it into a null result.
			Iterator<String> it = obj.keySet().iterator();
			while(it.hasNext()){
				Object k = it.next();
				if( k instanceof String ){
					String key = (String) k;
					Object value = obj.get(key);
					if( value instanceof Date ){
						result.put(key, dateFormat.format(value));
					}
					else if( value instanceof com.alibaba.fastjson.JSONObject ){
						JSONObject child = toJSON((com.alibaba.fastjson.JSONObject)value);
						if( child != null ){
							result.put(key, child);
						}
					}
					else if( value instanceof com.alibaba.fastjson.JSONArray){
						org.json.JSONArray child = toJSON((com.alibaba.fastjson.JSONArray)value);
						if( child != null ){
							result.put(key, child);
						}
					}
					else{
						// Strings, numbers, booleans and null are put unchanged; org.json's put
						// with a null value removes the key, so null fields disappear from the
						// result.
						result.put(key, value);
					}
				}
			}
		} catch (Exception e) {
			// A failure on any key discards the whole object, not only that key.
			result = null;
		}
		return result;
	}
	
	/**
	 * 将阿里巴巴JSONArray转换成 orgjson JSONArray
	 */
	public static org.json.JSONArray toJSON(com.alibaba.fastjson.JSONArray array){
		org.json.JSONArray result = null;
		try {
			result = new org.json.JSONArray();
			int len = array.size();
			for( int i = 0 ; i < len ; i ++ ){
				// Elements are handled by the same type checks as object values, so each element
				// keeps its position unless its conversion returns null.
				Object value = array.get(i);
				if( value instanceof Date ){
					result.put(dateFormat.format(value));
				}
				else if( value instanceof com.alibaba.fastjson.JSONObject){
					JSONObject child = toJSON((com.alibaba.fastjson.JSONObject)value);
					if( child != null ){
						result.put(child);
					}
				}
				else if( value instanceof com.alibaba.fastjson.JSONArray){
					org.json.JSONArray child = toJSON((com.alibaba.fastjson.JSONArray)value);
					if( child != null ){
						result.put(child);
					}
				}
				else{
					result.put(value);
				}
			}
		} catch (Exception e) {
			result = null;
		}
		return result;
	}
	
	/**
	 * 将 orgjson JSON 转换成 阿里巴巴JSON
	 */
	public static com.alibaba.fastjson.JSONObject toJSON(JSONObject obj){
		com.alibaba.fastjson.JSONObject result = null;
		// Unlike the fastjson-to-org.json direction, a null input returns here instead of through
		// the catch.
		if( obj == null )
			return null;
		
		try {
			result = new com.alibaba.fastjson.JSONObject();
			Iterator<String> it = obj.keys();
			while(it.hasNext()){
				Object k = it.next();
				if( k instanceof String ){
					String key = (String) k;
					// opt returns the raw stored value, so JSONObject.NULL placeholders match none
					// of the branches and are copied into the result as that object.
					Object value = obj.opt(key);
					if( value instanceof Date ){
						result.put(key, dateFormat.format(value));
					}
					else if( value instanceof JSONObject ){
						com.alibaba.fastjson.JSONObject child = toJSON((JSONObject)value);
						if( child != null ){
							result.put(key, child);
						}
					}
					else if( value instanceof org.json.JSONArray){
						com.alibaba.fastjson.JSONArray child = toJSON((org.json.JSONArray)value);
						if( child != null ){
							result.put(key, child);
						}
					}
					else{
						result.put(key, value);
					}
				}
			}
		} catch (Exception e) {
			result = null;
		}
		return result;
	}
	
	/**
	 * 将 orgjson JSONArray 转换成 阿里巴巴JSONArray
	 */
	public static com.alibaba.fastjson.JSONArray toJSON(org.json.JSONArray array){
		com.alibaba.fastjson.JSONArray result = null;
		try {
			result = new com.alibaba.fastjson.JSONArray();
			// A null array throws here, and the catch returns null.
			int len = array.length();
			for( int i = 0 ; i < len ; i ++ ){
				Object value = array.get(i);
				if( value instanceof Date ){
					result.add(dateFormat.format(value));
				}
				else if( value instanceof JSONObject){
					com.alibaba.fastjson.JSONObject child = toJSON((JSONObject)value);
					if( child != null ){
						result.add(child);
					}
				}
				else if( value instanceof org.json.JSONArray){
					com.alibaba.fastjson.JSONArray child = toJSON((org.json.JSONArray)value);
					if( child != null ){
						result.add(child);
					}
				}
				else{
					result.add(value);
				}
			}
		} catch (Exception e) {
			// One bad element discards the whole array, and the enclosing object then leaves that
			// key out.
			result = null;
		}
		return result;
	}
}
