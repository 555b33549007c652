/*
 * Holds an article category read from JSON, with type filled from the "id" key.
 */
package com.calneno.huatuoyouyue.vo;

import org.json.JSONObject;

public class HistoryArticleTypeVO {
    public String type;
    public String name;


    public void initWithJson(JSONObject json) {
        try {
            this.type = json.getString("id");
            this.name = json.getString("name");
        } catch (Exception ex) {

        }
    }
}
