/*
 * Parses a health card from JSON and masks its number for display. originCardNum keeps the card
 * number as parsed, and the QR code URL has its first two characters stripped.
 */
package com.calneno.huatuoyouyue.vo;

import org.json.JSONObject;

public class FindHealthCardVO {
    public String uname = "";
    public String cardid = "";
    public String cardnum = "";
    public String balance = "";
    public String originCardNum = "";
    public String twoCodeUrl = "";
    /**
     * bind is read from JSON here; 1 means bound, and any other value means not bound.
     */
    public int bind = 0;

    public Boolean isBind() {
        return this.bind == 1;
    }

    public void initWithJson(JSONObject json) {
        try {
            this.uname = json.getString("name");
            this.cardid = json.getString("cardid");
            this.cardnum = json.getString("cardnum");
            this.originCardNum = this.cardnum;
            this.balance = json.getString("balance");
            this.twoCodeUrl = json.getString("twoCodeUrl");
            this.bind = json.getInt("bind");
            //去掉标志位
            if (this.twoCodeUrl != null && this.twoCodeUrl.length() > 0) {
                // Drops the first two characters, for example "xyabc" becomes "abc"; a
                // one-character value throws, and the catch leaves the unstripped value.
                this.twoCodeUrl = this.twoCodeUrl.substring(2, this.twoCodeUrl.length());
            }
        } catch (Exception ex) {

        }
    }

    public String getPrivateCardNum() {
        // Shows only the last four characters, for example "1234567890" gives "✻✻✻✻ ✻✻✻✻ 7890"; a
        // number shorter than four characters throws StringIndexOutOfBoundsException.
        return "✻✻✻✻ ✻✻✻✻ " + this.cardnum.substring(this.cardnum.length() - 4, this.cardnum.length());
    }
}
