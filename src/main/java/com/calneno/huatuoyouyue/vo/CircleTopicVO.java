/*
 * Parses a topic list entry: counts, state, author, thumbnail URLs and an optional latest reply.
 * isResolved reads state, and thumbList is recreated on each parse, so repeated calls do not stack
 * entries.
 */
package com.calneno.huatuoyouyue.vo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CircleTopicVO {
	public String topicid;
	public String title;
	public String desc;
	public long time;
	public String state;
	public String praisenum;
	public String commentnum;
	public String from;

	public String authorId;
	public String authorName;
	public String authorLogo;
	public String nickName = "";

	public Boolean isResolved() {
		// True only when state is exactly "1"; throws NullPointerException if parsing never
		// reached state.
		return this.state.equals("1");
	}

	public ArrayList<String> thumbList;

	public TopicCommentVO lastComment = null;

	public void initWithJson(JSONObject json) {
		try {
			this.thumbList = new ArrayList<>();

			this.topicid = json.getString("topicid");
			this.title = json.getString("title");
			this.desc = json.getString("desc");
			this.time = json.getLong("time");
			this.state = json.getString("state");
			this.praisenum = json.getString("praisenum");
			this.commentnum = json.getString("commentnum");
			this.from = json.getString("from");

			// "author" is a JSON array and only its first element is used; an empty array leaves
			// the author fields unchanged and nickName at "".
			JSONArray jsonArray = json.getJSONArray("author");

			if (jsonArray.length() > 0) {
				JSONObject jsonObj = jsonArray.getJSONObject(0);
				this.authorId = jsonObj.getString("id");
				this.authorName = jsonObj.getString("name");
				this.authorLogo = jsonObj.getString("logo");
				this.nickName = jsonObj.getString("nick");
			}

			String thumbStr = json.getString("thumb");
			// The thumb string is comma separated, for example "a.jpg,b.jpg" gives two entries,
			// while an empty string gives an empty list.
			if (thumbStr.length() > 0) {
				String[] thumbArr = thumbStr.split(",");
				for (int i = 0; i < thumbArr.length; i++) {
					thumbList.add(thumbArr[i]);
				}
			}
			// The latest reply is optional: without "lastReplay", lastComment stays null.
			if (json.has("lastReplay")) {
				lastComment = new TopicCommentVO();
				lastComment.initWithJson(json.getJSONObject("lastReplay"));
			}
		} catch (Exception ex) {

		}
	}
}
