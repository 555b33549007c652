/*
 * Parses one topic comment from JSON: the comment's text and time, its author's profile, the
 * author's hospital history and a list of picture thumbnails. The hospital entries are turned into
 * HospitalEntitys objects. The parent-comment fields are not filled by this parse.
 */
package com.calneno.huatuoyouyue.vo;

import com.calneno.huatuoyouyue.model.HospitalEntitys;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicCommentVO {
    public String      commentId;
    public String            content;
    public String            authorName       = "";
    public String            nickName       = "";
    public String      authorId;
    public String      authorLogo;
    public String            phone;
    public String      parentCommentAuthorName; //回复的哪个评论的主人的名字
    public String      parentCommentAuthorId; //回复的哪个评论的主人的Id
    public String      parentCommentAuthorLogo;
    public String      parentCommentTopicId;
    public String      topicId                 = "";
    public long              time;
    public ArrayList<String> thumbList       = null;

    public List<HospitalEntitys> hospitalEntitys = new ArrayList<>();//医生历史就诊医院集合

    public TopicCommentVO(){}

    public void initWithJson(JSONObject jsonObject){
        try {
            // Reset first, so after any call thumbList is a fresh non-null list even if parsing
            // fails.
            thumbList = new ArrayList<String>();
            this.commentId                   = jsonObject.getString("commentId");
            this.content                     = jsonObject.getString("content");
            this.time                        = jsonObject.getLong("time");
            JSONObject     authorJSONObject  = jsonObject.getJSONObject("author");
            // Author subfields use optString, so an absent one becomes an empty string instead of
            // aborting. The author object itself is required.
            this.authorId                    = authorJSONObject.optString("id");
            this.authorName                  = authorJSONObject.optString("name");
            this.authorLogo                  = authorJSONObject.optString("logo");
            this.nickName                    = authorJSONObject.optString("nick");
            this.phone                       = authorJSONObject.optString("phone");
            String                 thumbStr = jsonObject.optString("thumb");
            // The hospitals array is required and is read before the thumbnails are split, so when
            // it is missing thumbList stays empty and hospitalEntitys keeps its earlier entries
            // because the clear is never reached.
            JSONArray hospitals= jsonObject.getJSONArray("hospitals");
            // Cleared before refilling so that calling initWithJson again on the same object does
            // not stack duplicate hospitals.
            hospitalEntitys.clear();

            for (int i = 0; i < hospitals.length(); i++) {
                HospitalEntitys hospitalOderEntity = new HospitalEntitys();
                hospitalOderEntity.setDid(hospitals.getJSONObject(i).optString("did"));
                hospitalOderEntity.setDname(hospitals.getJSONObject(i).optString("dname"));
                hospitalOderEntity.setJtitle(hospitals.getJSONObject(i).optString("jtitle"));
                hospitalOderEntity.setThumb(hospitals.getJSONObject(i).optString("thumb"));
               hospitalEntitys.add(hospitalOderEntity);
            }

            // The thumb value is a comma-separated list, so "a.jpg,b.jpg" gives two entries.
            // String.split drops trailing empty pieces, so "a,b," gives just [a, b].
            if (thumbStr.length()>0) {
                String []split=thumbStr.split(",");
                for (int i=0;i<split.length;i++){
                    thumbList.add(split[i]);
                }
            }
        } catch (Exception e) {}
    }
}
