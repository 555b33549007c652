/*
 * Holds a doctor's basic profile parsed from JSON and derives the average rating shown from score
 * and scount. DoctorInfo extends it and calls this parser first.
 */
package com.calneno.huatuoyouyue.vo;

import java.text.DecimalFormat;

import org.json.JSONObject;

public class DoctorBaseInfo {
    public String dname;
    public String docid;
    public String thumb;
    public int score;
    public int scount;
    public String jtitle;
    public String skill = "";
    public int price;
    public String areadesc = "";

    public String getScountAva() {
        // With no ratings the average shown is "5".
        if (this.scount == 0) {
            return "5";
        }
        float avaScore = (float) this.score / this.scount;
        // "#.#" keeps at most one decimal and drops a trailing zero: 23/5 gives "4.6", 10/3 gives
        // "3.3", 8/2 gives "4".
        DecimalFormat df = new DecimalFormat("#.#");
        return df.format(avaScore);


    }


    public void initWithJson(JSONObject json) {

        // A null json leaves every field at its default.
        if (json != null) {
            try {

                this.dname = json.getString("dname").trim();
                this.docid = json.getString("did");
                this.thumb = json.getString("thumb");
                // Paths longer than four characters get every ".jpg" replaced by "_150x150.jpg",
                // for example "a/b.jpg" becomes "a/b_150x150.jpg".
                if (this.thumb.length() > 4) {
                    this.thumb = this.thumb.replace(".jpg", "_150x150.jpg");
                }

                this.score = json.getInt("score");
                this.scount = json.getInt("scount");
                this.jtitle = json.getString("jtitle").trim();
                this.price = json.getInt("price");
                this.skill = json.getString("skill");
                // areadesc is optional and stays "" when absent.
                if (json.has("areadesc")) {
                    this.areadesc = json.getString("areadesc");
                }

            } catch (Exception ex) {

            }

        }

    }
}
