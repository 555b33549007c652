/*
 * Parses a question with optional picture and audio URLs, text, a time and a nested author.
 */
package com.vo;

import org.json.JSONObject;

public class QuestionVO {
      public QuestionAuthorVO author;
      //已发布医助问题ID
      public String questionId;
      //图片地址，可能为空
      public String picUrl;
      //语音地址，可能为空
      public String audioUrl;
      //文字问题
      public String content;
      //时间
      public long time;
      
      public void initWithJson(JSONObject jObject){
          try {
            questionId=jObject.getString("questionId");
            picUrl=jObject.getString("picUrl");
            audioUrl=jObject.getString("audioUrl");
            content=jObject.getString("content");
            time=jObject.getLong("time");
            
            // author is assigned before its JSON is fetched, so a missing "author" key leaves a
            // QuestionAuthorVO with all fields null rather than a null author.
            author=new QuestionAuthorVO();
            author.initWithJson(jObject.getJSONObject("author"));
        } catch (Exception e) {
        }
      }
}
