/*
 * Holds one pushed message item parsed from JSON by PullVO.
 */
package com.calneno.huatuoyouyue.vo;

import org.json.JSONObject;

public class PullMsg2VO {
    public String id ;
    public String picUrl;
    public String content;
    public String link;
    public long time;
    public String thumb;
    public String title;

    public void initWithJson(JSONObject json) {
        try {
            this.id = json.getString("id");
            this.picUrl  = json.getString("picUrl");
            this.content = json.getString("content");
            // The link comes from the "pageUrl" key; thumb is never filled by this parse.
            this.link    = json.getString("pageUrl");
            this.time    = json.getLong("time");
            this.title = json.getString("title");
        } catch (Exception e) {}
    }
}
