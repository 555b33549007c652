/*
 * Holds one article's id, title, thumbnail, body, page URL, category and time, read from JSON in
 * that order.
 */
package com.vo;

import org.json.JSONObject;

public class HistoryArticleVO {
    public String articleId;
    public String title;
    public String thumb;
    public String content;
    public String pageUrl;
    public String category;
    public long time;
    
    public void initWithJson(JSONObject jObject){
        try {
            articleId=jObject.getString("articleId");
            title=jObject.getString("title");
            thumb=jObject.getString("thumb");
            content=jObject.getString("content");
            pageUrl=jObject.getString("pageUrl");
            category=jObject.getString("category");
            // time is read last and stays 0 if any earlier key is missing, because the exception
            // ends parsing.
            time=jObject.getLong("time");
        } catch (Exception e) {
        }
    }
}
