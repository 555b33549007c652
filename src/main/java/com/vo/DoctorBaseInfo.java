/*
 * Holds a doctor's summary parsed from JSON and computes the average rating shown for them.
 */
package com.vo;

import java.text.DecimalFormat;

import org.json.JSONObject;

public class DoctorBaseInfo {
    public String jtitle;
    public int price;
    public int score;
    public int scount;
    public String dname;
    public String docid;
    public String thumb;
    public String skill="";
    public String areadesc="";
    
    /**
     * Divides score by scount and formats with at most one decimal: 23/5 gives "4.6" and 20/5
     * gives "4". With no ratings (scount 0) it returns "5" instead of dividing.
     */
    public String getScountAva(){
        String str="";
        
        if(scount==0){
            str="5";
        }else{
            float r=(float)score/(float)scount;
            DecimalFormat D1= new DecimalFormat ("#.#");
            str=D1.format (r);
        }

        return str;
    }
    
    public void initWithJson(JSONObject data)
    {
        // A null object leaves every field at its default.
        if (data != null) {
          try {
            dname = data.getString("dname").trim();
            docid = data.getString("did");
            thumb = data.getString("thumb");
            // Paths longer than four characters switch to the 150x150 variant, so "a/b.jpg"
            // becomes "a/b_150x150.jpg". Every ".jpg" occurrence is replaced.
            if(thumb.length()>4){
                thumb=thumb.replace(".jpg", "_150x150.jpg");
            }
            score = data.getInt("score");
            scount = data.getInt("scount");
            jtitle = data.getString("jtitle").trim();
            price = data.getInt("price");
            skill=data.getString("skill");
            // areadesc is optional and keeps its empty default when absent.
            if(data.has("areadesc")){
              areadesc= data.getString("areadesc");
            }
          }
          catch (Exception localException) {
          }
        }
    }
}
