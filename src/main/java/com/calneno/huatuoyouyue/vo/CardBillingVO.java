/*
 * Holds one account statement entry parsed from JSON. The time is turned into display text at
 * parse time, and any parsing error leaves the later fields unset.
 */
package com.calneno.huatuoyouyue.vo;

import com.calneno.huatuoyouyue.utils.CommonUtil;

import org.json.JSONObject;

/**
 * 账户明细
 */
public class CardBillingVO {
    public String title;
    public String time;
    public String money;
    public String balance;

    public CardBillingVO() {

    }

    public void initWithJson(JSONObject json) {
        try {
            this.title = json.getString("title");
            // The JSON time is in seconds and is multiplied by 1000 before formatting, for example
            // 1500 becomes 1500000 milliseconds.
            this.time = CommonUtil.getDateToString(json.getLong("time") * 1000);
            this.money = json.getString("money");
            this.balance = json.getString("balance");
        } catch (Exception ex) {

        }
    }
}
