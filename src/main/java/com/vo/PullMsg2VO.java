/*
 * Holds a message entry read from JSON. The link field comes from the "pageUrl" key, and thumb is
 * not set by initWithJson.
 */
package com.vo;

import org.json.JSONObject;

public class PullMsg2VO {
    public String id;
    public String picUrl;
    public String content;
    public String link;
    public String thumb;
    
    public long time;
    
    public void initWithJson(JSONObject jObject)
    {
      try {
        this.id = jObject.getString("id");
        this.picUrl = jObject.getString("picUrl");
        this.content = jObject.getString("content");
        
        this.link = jObject.getString("pageUrl");
        
        this.time = jObject.getLong("time");
      } catch (Exception localException) {
      }
    }
}
