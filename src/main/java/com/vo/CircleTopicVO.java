/*
 * Parses a topic list entry: core fields, the first author from an array, comma-separated
 * thumbnail URLs and an optional last reply. A missing required key ends parsing silently.
 */
package com.vo;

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
    public String authorName;
    public String authorId;
    public String authorLogo;
    public String nickName="";
    
    public TopicCommentVO lastComment=null;
    
    public ArrayList<String> thumbList;
    
    /**
     * True only when state is "1". state is null until initWithJson has read it.
     */
    public Boolean isResolved(){
        return state.equals("1");
    }
    
    public void initWithJson(JSONObject jObject){
        try {
            // thumbList is created first, so it is non-null after initWithJson even when a later
            // key is missing.
            thumbList=new ArrayList<String>();
            
            topicid=jObject.getString("topicid");
            title=jObject.getString("title");
            desc=jObject.getString("desc");
            time=jObject.getLong("time");
            state=jObject.getString("state");
            praisenum=jObject.getString("praisenum");
            commentnum=jObject.getString("commentnum");
            from=jObject.getString("from");
            // Only the first author element is used. An empty array leaves authorId, authorName
            // and authorLogo null and nickName empty.
            JSONArray arr=jObject.getJSONArray("author");
            int len=arr.length();
            if(len>0){
                JSONObject jo=arr.getJSONObject(0);
                authorId=jo.getString("id");
                authorName=jo.getString("name");
                authorLogo=jo.getString("logo");
                nickName=jo.getString("nick");
            }
            // An empty thumb string adds nothing. Otherwise, for example, "a.jpg,b.jpg" becomes
            // two entries in that order.
            String thumb=jObject.getString("thumb");
            if(thumb.length()>0){
                String[] t=thumb.split(",");
                for(int i=0;i<t.length;i++){
                    thumbList.add(t[i]);
                }
            }
            
            // lastReplay is optional; when it is absent, lastComment stays null.
            if(jObject.has("lastReplay")){
             lastComment=new TopicCommentVO();
             lastComment.initWithJson(jObject.getJSONObject("lastReplay"));
            }
        } catch (Exception e) {
        }
    }
}
