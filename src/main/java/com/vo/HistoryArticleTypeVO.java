/*
 * Holds an article category read from JSON; the JSON "id" key is stored in the type field.
 */
package com.vo;

import org.json.JSONObject;

public class HistoryArticleTypeVO {
    
    public String type;
    public String name;
    
    /*
    id:1
    name:"物医"     
     */
    
    public void initWithJson(JSONObject jObject){
        try {
            type=jObject.getString("id");
            name=jObject.getString("name");
        } catch (Exception e) {
        }
    }
}
