/*
 * Holds one question with its media URLs and asker, parsed from JSON together with a nested
 * QuestionAuthorVO.
 */
package com.calneno.huatuoyouyue.vo;

import org.json.JSONObject;

/**
 * 问答vo
 */
public class QuestionVO {
    public  String questionId;
    public  String picUrl;
    public  String audioUrl;
    public  String content;
    public long   time;
    public  QuestionAuthorVO author;

    public void initWithJson(JSONObject json){
        try{
            questionId=json.getString("questionId");
            picUrl=json.getString("picUrl");
            audioUrl=json.getString("audioUrl");
            content=json.getString("content");
            time=json.getLong("time");
            // author is created only after the five fields above parse. If one of them is missing,
            // author stays null. If "author" itself is missing, author is already set but holds no
            // data.
            author=new QuestionAuthorVO();
            author.initWithJson(json.getJSONObject("author"));
        }catch (Exception e){

        }
    }
}
