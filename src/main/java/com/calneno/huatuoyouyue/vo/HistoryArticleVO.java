/*
 * Parses one article entry from JSON, including its page URL and category. Fields are read in
 * order, so a missing key leaves it and all later fields unset.
 */
package com.calneno.huatuoyouyue.vo;

import org.json.JSONObject;

public class HistoryArticleVO {
    public String title;
    public String content;
    public String articleId;
    public String thumb;
    public String category;
    public long time;
    public String pageUrl;


    public void initWithJson(JSONObject json) {
        try {
            this.articleId = json.getString("articleId");
            this.title = json.getString("title");
            this.thumb = json.getString("thumb");
            this.content = json.getString("content");
            this.pageUrl = json.getString("pageUrl");
            this.category = json.getString("category");
            // time is read as a long with no unit conversion here.
            this.time = json.getLong("time");
        } catch (Exception ex) {

        }
    }
}
