/*
 * Holds an article entry's id, title, content, thumbnail, page URL and time read from JSON.
 */
package com.vo;

import org.json.JSONObject;

public class PullArticleVO {
    public String articleId;
    public String title;
    public String content;
    public String thumb;
    public String pageUrl;
    public long time;
    
    public void initWithJson(JSONObject jObject)
    {
      try {
        articleId = jObject.getString("articleId");
        this.title = jObject.getString("title");
        content = jObject.getString("content");
        this.thumb = jObject.getString("thumb");
        
        this.pageUrl = jObject.getString("pageUrl");
        
        // time is read last, so a missing earlier key leaves it 0.
        this.time = jObject.getLong("time");
      } catch (Exception localException) {
      }
    }
}
