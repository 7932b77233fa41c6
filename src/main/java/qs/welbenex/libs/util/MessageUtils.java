/*
 * Keeps a local message inbox for one tag, which is read from the local-storage key TAGS. All
 * messages are stored as one JSON string under PREFS_NAME, mapping each tag to an array of message
 * objects that carry uuid and state fields. Each method re-reads and re-parses that string, edits
 * the current tag's array, and writes the whole string back, so nothing is cached between calls.
 * Marking messages read or deleting them also cancels system notifications whose ids are the
 * message uuids parsed as integers.
 */
package qs.welbenex.libs.util;

import android.app.NotificationManager;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class MessageUtils {
	/**
	 * Storage key of the JSON text that holds every tag's messages.
	 */
	public static final String PREFS_NAME = "MSGS";
	public static final String TYPE_READ = "read";
	public static final String TYPE_UNREAD = "unread";
	/**
	 * Used only as a filter value in getMessages and never stored as a state.
	 */
	public static final String TYPE_ALL = "all";

	/**
	 * 获取本地消息
	 */
	public static JSONArray getMessages(final Context mContext, String msg_type) {
		// When StringUtil.isNull reports no type, the filter defaults to all.
		if (StringUtil.isNull(msg_type))
			msg_type = TYPE_ALL;
		final String tag = Utils.getLocalStorage(mContext, "TAGS");
		JSONArray array = null;
		if (!StringUtil.isNull(tag)) {
			String str = Utils.getLocalStorage(mContext, PREFS_NAME);
			if (!StringUtil.isNull(str)) {
				try {
					JSONObject json = JSON.parseObject(str);
					if (TYPE_ALL.equals(msg_type)) {
						// Returns the stored array itself, or null when the tag has no entry.
						array = json.getJSONArray(tag);
					} else {
						JSONArray array1 = json.getJSONArray(tag);
						array = new JSONArray();
						// A missing tag array throws here, and the catch returns null.
						int count = array1.size();
						for (int i = 0; i < count; i++) {
							JSONObject item = array1.getJSONObject(i);
							if (item != null) {
								// Keeps items whose state equals the type; for example, unread
								// keeps a message whose state is unread and drops one whose state
								// is read. Items with no state never match.
								if (msg_type.equals(item.getString("state"))) {
									array.add(item);
								}
							}
						}
					}
				} catch (Exception e) {
					array = null;
				}
			}
		}
		return array;
	}

	/**
	 * 新增消息
	 * 
	 * @param msg
	 *            信息内容
	 */
	public static void addMessage(final Context mContext, JSONObject msg) {
		try {
			final String tag = Utils.getLocalStorage(mContext, "TAGS");
			if (!StringUtil.isNull(tag)) {
				JSONObject json = null;
				JSONArray msgs = null;
				String str = Utils.getLocalStorage(mContext, PREFS_NAME);
				// No stored map yet: create it with this tag's array holding only the new message.
				if (StringUtil.isNull(str)) {
					json = new JSONObject();
					msgs = new JSONArray();
					msgs.add(msg);
					json.put(tag, msgs);
				} else {
					json = JSON.parseObject(str);
					msgs = json.getJSONArray(tag);
					// The map exists but has no entry for this tag, so an array is created and
					// attached before the append.
					if (msgs == null) {
						msgs = new JSONArray();
						json.put(tag, msgs);
					}
					// Appends without checking uuid, so adding the same message twice stores it
					// twice.
					msgs.add(msg);
				}
				Utils.setLocalStorage(mContext, PREFS_NAME, json.toString());// 缓存消息
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 设置指定消息的状态
	 */
	public static void setMessage(final Context mContext, List<String> usr, String state) {
		String tag = Utils.getLocalStorage(mContext, "TAGS");
		if (!StringUtil.isNull(tag)) {
			String str = Utils.getLocalStorage(mContext, MessageUtils.PREFS_NAME);
			if (!StringUtil.isNull(str)) {
				try {
					JSONObject json = JSON.parseObject(str);
					JSONArray msgs = json.getJSONArray(tag);
					// A missing tag array throws here, and the catch skips both the save and the
					// cancellations.
					int count = msgs.size();
					for (int i = 0; i < count; i++) {
						JSONObject item = msgs.getJSONObject(i);
						if (item != null) {
							// usr holds uuids; every stored item whose uuid is in the list gets
							// the new state.
							if (usr.contains(item.getString("uuid"))) {
								item.put("state", state);
							}
						}
					}
					// Writes back the whole map, so other tags' arrays are kept unchanged.
					Utils.setLocalStorage(mContext, PREFS_NAME, json.toString());// 更新消息
					// 通知标记为已读时，取消通知
					if (TYPE_READ.equals(state)) {
						NotificationManager notificationManager = (NotificationManager) mContext
								.getSystemService(Context.NOTIFICATION_SERVICE);
						int count1 = usr.size();
						for (int i = 0; i < count1; i++) {
							// A non-numeric uuid throws and stops the loop, but the states saved
							// above remain.
							notificationManager.cancel(Integer.valueOf(usr.get(i))); // 取消已读的通知
						}
					}
				} catch (Exception e) {
				}
			}
		}

	}

	/**
	 * 删除消息
	 * 
	 * @param usr
	 *            为null时清空所有记录
	 */
	public static void delMessage(final Context mContext, List<String> usr) {
		String tag = Utils.getLocalStorage(mContext, "TAGS");
		if (!StringUtil.isNull(tag)) {
			String str = Utils.getLocalStorage(mContext, MessageUtils.PREFS_NAME);
			if (!StringUtil.isNull(str)) {
				// A null list removes the stored messages of every tag, not only the current one,
				// and cancels all of the app's notifications.
				if (usr == null) {
					Utils.removeLocalStorage(mContext, PREFS_NAME); // 清空所有缓存
					try {
						NotificationManager notificationManager = (NotificationManager) mContext
								.getSystemService(Context.NOTIFICATION_SERVICE);
						// 清空全部
						notificationManager.cancelAll();
					} catch (Exception e) {
					}
				} else {
					try {
						JSONObject json = JSON.parseObject(str);
						JSONArray msgs = json.getJSONArray(tag);
						JSONArray new_msgs = new JSONArray();
						int count = msgs.size();
						for (int i = 0; i < count; i++) {
							JSONObject item = msgs.getJSONObject(i);
							if (item != null) {
								if (!usr.contains(item.getString("uuid"))) { // 保留未删除的
									new_msgs.add(item);
								}
							}
						}
						// Replaces the tag's array with the remaining items; for example, uuids a,
						// b, c with usr [b] leaves a and c.
						json.put(tag, new_msgs);
						Utils.setLocalStorage(mContext, PREFS_NAME, json.toString());// 缓存消息
						NotificationManager notificationManager = (NotificationManager) mContext
								.getSystemService(Context.NOTIFICATION_SERVICE);
						int count1 = usr.size();
						for (int i = 0; i < count1; i++) {
							notificationManager.cancel(Integer.valueOf(usr.get(i))); // 取消已删除消息的通知
						}
					} catch (Exception e) {
					}
				}
			}
		}
	}
}
