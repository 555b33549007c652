/*
 * Holds one review entry: author, doctor, score, content and time. getAuthor masks the author name
 * for display.
 */
package com.calneno.huatuoyouyue.vo;

import org.json.JSONObject;

public class FinderVO {
	public String authorId;
	public String author;
	public String authorLogo;
	public String docotorId;
	public String doctorName;
	public String doctorLogo;
	public String score;
	public String content;
	public double time;
	public String jtitle;
	
	public String getAuthor(){
		String authorNo = "";
		if(this.author != null && this.author.length() > 0){
			// Longer names keep their last four characters, "abcdefg" giving "****defg"; names of
			// one to four characters keep only the first, "abc" giving "a**"; null or empty gives
			// "".
			if(this.author.length() > 4){
				authorNo = "****" + this.author.substring(this.author.length() - 4);
			}else{
				authorNo = this.author.substring(0,1) + "**";
			}
			
			
		}
		return authorNo;
	}
	
	public FinderVO(){
		
		
	}
	
	public void initWithJson(JSONObject json){
		try {
			this.authorId = json.getString("authorId");
			this.author = json.getString("author");
			this.authorLogo = json.getString("authorLogo");
			// The JSON key is spelled "docotorId" to match the field, so the key and field must be
			// renamed together.
			this.docotorId = json.getString("docotorId");
			this.doctorName = json.getString("doctorName");
			this.doctorLogo = json.getString("doctorLogo");
			this.score = json.getString("score");
			this.content = json.getString("content");
			this.time = json.getDouble("time");
			this.jtitle = json.getString("jtitle");
			
			
		} catch (Exception ex) {
			
			
		}
		
	}
	
	
}
