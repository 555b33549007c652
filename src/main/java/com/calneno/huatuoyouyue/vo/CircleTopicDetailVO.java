/*
 * Parses a topic's detail: its text, author, image list and best comment. The images list is
 * created before any key is read, so it is never null after a call, even when parsing fails.
 */
package com.calneno.huatuoyouyue.vo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CircleTopicDetailVO {
	public String topicid;
	public String title;
	public String content;
	public long time;
	public ArrayList<String> images;

	public String authorId;
	public String authorName;
	public String authorLogo;

	public TopicCommentVO bestComment;

	public void initWithJson(JSONObject json) {
		try {
			this.images = new ArrayList<>();
			this.topicid = json.getString("topicid");
			this.title = json.getString("title");
			this.content = json.getString("content");
			this.time = json.getLong("time");
			// The author is a nested object with keys "id", "authorName" and "authorLogo".
			JSONObject authorObj = json.getJSONObject("author");
			this.authorId = authorObj.getString("id");
			this.authorName = authorObj.getString("authorName");
			this.authorLogo = authorObj.getString("authorLogo");
			JSONArray imageArr = json.getJSONArray("images");
			for (int i = 0, l = imageArr.length(); i < l; i++) {
				this.images.add(imageArr.getString(i));
			}
			// bestComment is created before its JSON is fetched, so a missing "bestComment" key
			// leaves an empty, unparsed TopicCommentVO instead of null.
			this.bestComment = new TopicCommentVO();

			JSONObject bestCommentObj = json.getJSONObject("bestComment");


			this.bestComment.initWithJson(bestCommentObj);

		} catch (Exception ex) {

		}
	}
}
