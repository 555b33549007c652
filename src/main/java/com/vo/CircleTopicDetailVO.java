/*
 * Parses a topic detail JSON object into its top-level fields, the nested author object, a list of
 * image URLs and a best comment built by TopicCommentVO.
 */
package com.vo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CircleTopicDetailVO {

    public String topicid;
    public String title;
    public String content;
    public String authorId;
    public String authorName;
    public String authorLogo;
    public long time;
    public TopicCommentVO bestComment;
    
    //相关图片
    public ArrayList<String> images;
    
    public void initWithJson(JSONObject jObject){
        try {
            // The list is created before any key is read, so it is non-null even if parsing stops
            // early.
            images=new ArrayList<String>();
            
            topicid=jObject.getString("topicid");
            title=jObject.getString("title");
            content=jObject.getString("content");
            time=jObject.getLong("time");
            
            JSONObject jo=jObject.getJSONObject("author");
            authorId=jo.getString("id");
            authorName=jo.getString("authorName");
            authorLogo=jo.getString("authorLogo");
            
           
            // Image URLs are copied in array order. A missing "images" array also skips the best
            // comment, because both are in the same try block.
            JSONArray arr=jObject.getJSONArray("images");
           for(int i=0,len=arr.length();i<len;i++){
               images.add(arr.getString(i));
           }
           
            // The object is assigned before its JSON is fetched, so a missing "bestComment" key
            // leaves a freshly constructed TopicCommentVO rather than null.
            bestComment=new TopicCommentVO();
            bestComment.initWithJson(jObject.getJSONObject("bestComment"));
        } catch (Exception e) {
        }        
    }
}
