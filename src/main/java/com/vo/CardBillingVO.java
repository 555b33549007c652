/*
 * Holds one card billing record parsed from JSON, with its time turned into display text.
 */
package com.vo;

import com.utils.CommonUtil;

import org.json.JSONObject;

public class CardBillingVO {

    public String title;
    public String time;
    public String money;
    public String balance;
    
    public void initWithJson(JSONObject jObject){
        try {
            title=jObject.getString("title");
            // The JSON time is in seconds, so it is multiplied by 1000 before being passed to
            // CommonUtil.getDateToString; for example, 5 becomes 5000.
            time=CommonUtil.getDateToString(jObject.getLong("time")*1000);
            money=jObject.getString("money");
            balance=jObject.getString("balance");
        } catch (Exception e) {
        }
    }
}
