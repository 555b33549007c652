/*
 * Holds the asker's profile fields, read from JSON in order.
 */
package com.calneno.huatuoyouyue.vo;

import org.json.JSONObject;

public class QuestionAuthorVO {
    public  String userId;
    public  String username;
    public  String headerUrl;
    public String nickname;

    public void initWithJson(JSONObject jsonObject){
        try{
            userId=jsonObject.getString("userId");
            username=jsonObject.getString("username");
            headerUrl=jsonObject.getString("headerUrl");
            // The nickname is read from the "nick" key; if an earlier key is missing, the parse
            // stops before it and nickname stays null.
            nickname=jsonObject.getString("nick");
        }catch (Exception e){

        }
    }
}
