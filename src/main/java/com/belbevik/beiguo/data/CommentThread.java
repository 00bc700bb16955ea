/*
 * Posts a comment and reports the outcome by broadcast. run sends the article id, message and
 * target user id as form parameters to PUBLISH_COMMENTS. complete reads the JSON reply and always
 * broadcasts ACTION_COMMENT_COMPLETE carrying the inputs and a result flag, failures included.
 */
package com.belbevik.beiguo.data;

import android.content.Context;
import android.content.Intent;

import com.belbevik.beiguo.util.MyHttpClient;
import com.belbevik.beiguo.util.MyThread;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class CommentThread extends MyThread {

	public static final String ACTION_COMMENT_COMPLETE = "com.belbevik.beiguo.data.commentComplete";

	MyHttpClient httpClient = new MyHttpClient();
	Context context;
	int aid;
	String content;
	int toUid;

	public CommentThread(Context context, int aid, String content, int toUid) {
		super();
		this.context = context;
		this.aid = aid;
		this.content = content;
		this.toUid = toUid;
	}

	@Override
	public Object run() {

		String url = DataUrl.PUBLISH_COMMENTS;

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		// Numeric ids become strings by concatenation with an empty string.
		params.add(new BasicNameValuePair("id", "" + aid));
		params.add(new BasicNameValuePair("message", content));
		params.add(new BasicNameValuePair("touid", "" + toUid));

		return this.httpClient.requestJson(url, params);
	}

	@Override
	public void complete(Object obj) {

		JSONObject joRoot = (JSONObject) obj;
		boolean result = false;
		if (null != joRoot) {
			// Success needs code 1 and values.articleid equal to aid. For aid 42, a reply with
			// articleid 42 gives true, while 41 or a null reply gives false.
			int code = joRoot.optInt("code");
			// 保存成功
			if (code == 1) {
				JSONObject joValues = joRoot.optJSONObject("values");
				if (null != joValues) {
					if (joValues.optInt("articleid") == aid) {
						result = true;
					}
				}
			} else {
				// 保存失败
			}
		}

		Intent intent = new Intent(ACTION_COMMENT_COMPLETE);
		intent.putExtra("aid", aid);
		intent.putExtra("content", content);
		intent.putExtra("toUid", toUid);
		intent.putExtra("result", result);
		context.sendBroadcast(intent);
	}
}
