/*
 * Holds one pushed article parsed from JSON by PullVO.
 */
package com.calneno.huatuoyouyue.vo;

import org.json.JSONObject;

public class PullArticleVO {
    public String articleId;
    public String title;
    public String content;
    public String thumb;
    public String pageUrl;
    public long   time;

    /**
     * Keys are read in order; a missing one stops the parse, keeping only the fields set before
     * it, and time must be a number readable as long.
     */
    public void initWithJson(JSONObject json) {
        try {
            this.articleId = json.getString("articleId");
            this.title   = json.getString("title");
            this.content = json.getString("content");
            this.thumb   = json.getString("thumb");
            this.pageUrl = json.getString("pageUrl");
            this.time    = json.getLong("time");
        } catch (Exception e) {}
    }
}
