/*
 * Holds one circle record parsed from JSON, with every field kept as a string.
 */
package com.vo;

import org.json.JSONObject;

public class CircleInfo {
    public String groupId;
    public String categoryId;
    public String name;
    public String logo;
    public String skill; 
    public String fansnum;
    public String topicsnum;
    public String followed;
    
    /**
     * Returns true only when followed is exactly "1". A null followed, for example after parsing
     * stopped early, throws NullPointerException.
     */
    public Boolean isFollowed(){
        Boolean flag=false;
        if(followed.equals("1")){
            flag=true;
        }
        
        return flag;
    }
    
    /**
     * Keys are read in order. A missing key ends parsing silently and leaves the remaining fields
     * null.
     */
    public void initWithJson(JSONObject jObject){
        try {
            groupId=jObject.getString("groupId");
            categoryId=jObject.getString("categoryId");
            name=jObject.getString("name");
            logo=jObject.getString("logo");
            skill=jObject.getString("skill");
            fansnum=jObject.getString("fansnum");
            topicsnum=jObject.getString("topicsnum");
            followed=jObject.getString("followed");

        } catch (Exception e) {
        }
    }
}
