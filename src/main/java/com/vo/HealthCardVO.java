/*
 * Holds a health card's holder name, ids, balance and code URL parsed from JSON, plus a masked
 * card number. bind stays 0 because initWithJson never reads it.
 */
package com.vo;

import org.json.JSONObject;

public class HealthCardVO {

    public String uname = "";
    public String cardid = "";
    public String cardnum = "";
    public String originCardNum = "";// 原始的卡号
    public String balance = "";
    public int bind = 0;
    public String twoCodeUrl = "";

    public void initWithJson(JSONObject jObject) {
        try {
            this.uname = jObject.getString("name");
            this.cardid = jObject.getString("cardid");
            this.cardnum = jObject.getString("cardnum");
            originCardNum = cardnum;
            this.balance = jObject.getString("balance");
            this.twoCodeUrl = jObject.getString("twoCodeUrl");
            // The first two characters are removed, so "abXYZ" becomes "XYZ". A one-character
            // value throws inside the try and stays unchanged.
            if (twoCodeUrl != null && twoCodeUrl.length() > 0) {
                twoCodeUrl = twoCodeUrl.substring(2, twoCodeUrl.length());
            }
        } catch (Exception localException) {
        }
    }

    /**
     * Keeps only the last four characters after a fixed masked prefix; a cardnum shorter than four
     * characters makes substring throw.
     */
    public String getPrivateCardNum() {
        return "✻✻✻✻ ✻✻✻✻ "
                + this.cardnum.substring(this.cardnum.length() - 4, this.cardnum.length());
    }
}
