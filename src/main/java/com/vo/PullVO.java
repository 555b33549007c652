/*
 * Groups article and message entries parsed from one JSON object. Each list is created only when
 * its key is present, so either may stay null, and the length helpers count a null list as zero.
 */
package com.vo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PullVO {
	public ArrayList<PullMsg2VO> msgList;
	public ArrayList<PullArticleVO> articleList;

	public PullVO() {
	}

	public int getMsgLength() {
		int len = 0;

		if (this.msgList != null) {
			len += msgList.size();
		}
		return len;
	}

	public int getLength() {
		int len = 0;

		if (this.msgList != null) {
			len += msgList.size();
		}
		if (this.articleList != null) {
			len += articleList.size();
		}
		return len;
	}

	public void initWithJson(JSONObject jObject) {
		try {
			// Articles are parsed before messages, so a failure inside the article array skips the
			// message list entirely.
			if (jObject.has("article")) {
				articleList = new ArrayList<PullArticleVO>();
				JSONArray arr = jObject.getJSONArray("article");
				int len = arr.length();
				for (int i = 0; i < len; i++) {
					PullArticleVO vo = new PullArticleVO();
					vo.initWithJson(arr.getJSONObject(i));
					// Inserting at index 0 reverses the order, so the last JSON entry comes first;
					// the same happens for messages.
					articleList.add(0,vo);
				}
			}
			if (jObject.has("msg")) {
				msgList = new ArrayList<PullMsg2VO>();
				JSONArray arr = jObject.getJSONArray("msg");
				int len = arr.length();
				for (int i = 0; i < len; i++) {
					PullMsg2VO msg = new PullMsg2VO();
					msg.initWithJson(arr.getJSONObject(i));
					msgList.add(0,msg);
				}
			}
		} catch (Exception localException) {
		}
	}
}
