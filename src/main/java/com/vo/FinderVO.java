/*
 * Holds an entry that pairs an author's text and score with a doctor's details, parsed from JSON,
 * and masks the author name for display.
 */
package com.vo;

import org.json.JSONObject;

public class FinderVO {

    public String authorId;
    public String authorLogo;
    public String author;
    public String jtitle;
    public String docotorId;
    public String content;
    public double time;
    public String doctorLogo;
    public String doctorName;
    public String score;
    
    /**
     * Names longer than four characters keep their last four after "****", so "abcdefg" gives
     * "****defg". Shorter names keep the first character plus "**", so "ab" gives "a**". A null or
     * empty name gives "".
     */
    public String getAuthor(){
        String d="";
        if(author!=null&&author.length()>0){
            if(author.length()>4){
                d="****"+author.substring(author.length()-4);
            }else{
                d=author.substring(0,1)+"**";
            }
        }
        
        return d;
    }
    
    public void initWithJson(JSONObject jObject){
        try {
            authorId=jObject.getString("authorId");
            author=jObject.getString("author");
            authorLogo=jObject.getString("authorLogo");
            docotorId=jObject.getString("docotorId");
            doctorName=jObject.getString("doctorName");
            doctorLogo=jObject.getString("doctorLogo");
            score=jObject.getString("score");
            content=jObject.getString("content");
            // time is read as a double, so fractional values are kept.
            time=jObject.getDouble("time");
            
            // jtitle is read last, so any earlier missing key leaves it null.
            jtitle=jObject.getString("jtitle"); 
        } catch (Exception e) {
        }
    }
}
