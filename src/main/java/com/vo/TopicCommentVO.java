/*
 * Holds one topic comment parsed from JSON, reading author fields from a nested "author" object
 * and splitting the comma-separated "thumb" string into thumbList.
 */
package com.vo;

import java.util.ArrayList;

import org.json.JSONObject;

public class TopicCommentVO {
	public String commentId;
	public String authorId, authorName = "";
	public String authorLogo;
	public String content;
	public long time;
	public String nickName = "";
	public ArrayList<String> thumbList = null;

	public String parentCommentTopicId;//对象的ID
	public String parentCommentAuthorId;
	public String parentCommentAuthorName;
	public String parentCommentAuthorLogo;
	public String topicId = "";

	public void initWithJson(JSONObject jObject) {
		try {
			// Assigned first, so thumbList is non-null after any call, even when a later missing
			// key ends parsing in the empty catch.
			thumbList = new java.util.ArrayList<String>();
			commentId = jObject.getString("commentId");
			content = jObject.getString("content");
			time = jObject.getLong("time");
			JSONObject author = jObject.getJSONObject("author");
			authorId = author.getString("id");
			authorName = author.getString("name");
			authorLogo = author.getString("logo");
			nickName = author.getString("nick");
			String thumbs = jObject.getString("thumb");
			// Splitting an empty string yields one empty entry, so it is skipped; "a,b" gives two
			// entries.
			if (thumbs.length() > 0) {
				String[] thumList = thumbs.split(",");
				for (int i = 0; i < thumList.length; i++) {
					thumbList.add(thumList[i]);
				}
			}
		} catch (Exception e) {}
	}
}
