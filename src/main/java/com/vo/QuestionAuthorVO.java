/*
 * Holds a question author's id, username, avatar URL and nickname read from JSON; the nickname
 * comes from the "nick" key and is read last.
 */
package com.vo;

import org.json.JSONObject;

public class QuestionAuthorVO {
       public String nickname;
       public String userId;
       public String username;
       public String headerUrl;
       
       public void initWithJson(JSONObject jObject){
           try {
            userId=jObject.getString("userId");
            username=jObject.getString("username");
            headerUrl=jObject.getString("headerUrl");
            nickname=jObject.getString("nick");
        } catch (Exception e) {
        }
       }
       
}
