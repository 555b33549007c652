/*
 * Serializable health card record parsed from JSON, with a masked card number and a toString
 * listing every field. Unlike FindHealthCardVO, its parser never reads "bind", so bind stays at
 * its default 0 unless set elsewhere.
 */
package com.calneno.huatuoyouyue.vo;

import java.io.Serializable;

import org.json.JSONObject;

public class HealthCardVO implements Serializable{
    public String uname = "";
    public String cardid = "";
    public String cardnum = "";
    public String balance = "";
    public String originCardNum = "";
    public String twoCodeUrl = "";
    public int bind = 0;

    @Override
    public String toString() {
        return "HealthCardVO{" +
                "uname='" + uname + '\'' +
                ", cardid='" + cardid + '\'' +
                ", cardnum='" + cardnum + '\'' +
                ", balance='" + balance + '\'' +
                ", originCardNum='" + originCardNum + '\'' +
                ", twoCodeUrl='" + twoCodeUrl + '\'' +
                ", bind=" + bind +
                '}';
    }

    public void initWithJson(JSONObject json) {
        try {
            this.uname = json.getString("name");
            this.cardid = json.getString("cardid");
            this.cardnum = json.getString("cardnum");
            // originCardNum keeps the unmasked number as parsed, separate from cardnum.
            this.originCardNum = this.cardnum;
            this.balance = json.getString("balance");
            this.twoCodeUrl = json.getString("twoCodeUrl");
            //去除标志位
            if (this.twoCodeUrl != null && this.twoCodeUrl.length() > 0) {
                // The first two characters are removed, so "xyabc" becomes "abc"; a one-character
                // value throws, and the catch keeps the unstripped value.
                this.twoCodeUrl = this.twoCodeUrl.substring(2, this.twoCodeUrl.length());
            }
        } catch (Exception ex) {

        }
    }

    public String getPrivateCardNum() {
        // Returns a fixed masked prefix plus the last four characters, "1234567890" giving "✻✻✻✻
        // ✻✻✻✻ 7890"; fewer than four characters throws StringIndexOutOfBoundsException.
        return "✻✻✻✻ ✻✻✻✻ " + this.cardnum.substring(this.cardnum.length() - 4, this.cardnum.length());
    }
}
