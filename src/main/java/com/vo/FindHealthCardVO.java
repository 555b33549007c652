/*
 * Holds a health card's details and bind state parsed from JSON, with helpers for the bind check
 * and a masked card number.
 */
package com.vo;

import org.json.JSONObject;

public class FindHealthCardVO {
	public String uname = "";
	public String cardid = "";
	public String cardnum = "";
	public String originCardNum = "";// 原始的卡号
	public String balance = "";
	public int bind = 0;
	public String twoCodeUrl = "";
	
	/**
	 * Bound only when bind is exactly 1.
	 */
	public Boolean isBind() { return bind == 1 ? true : false; }
	
	public void initWithJson(JSONObject jObject)
	  {
	    try
	    {
	      this.uname = jObject.getString("name");
	      this.cardid = jObject.getString("cardid");
	      this.cardnum = jObject.getString("cardnum");
	      // Keeps the card number exactly as received in a separate field.
	      originCardNum = cardnum;
	      this.balance = jObject.getString("balance");
	      this.twoCodeUrl =jObject.getString("twoCodeUrl");
	      this.bind = jObject.getInt("bind");
	      // Drops the first two characters, so "abXYZ" becomes "XYZ". A one-character value throws
	      // inside the try and keeps its text, while bind has already been read.
	      if (twoCodeUrl != null && twoCodeUrl.length() > 0) {
	        twoCodeUrl = twoCodeUrl.substring(2, twoCodeUrl.length());
	      }
	    } catch (Exception localException) {
	    }
	  }

	  /**
	   * Shows only the last four characters after a fixed masked prefix; cardnum must have at
	   * least four characters or substring throws.
	   */
	  public String getPrivateCardNum() {
	    return "✻✻✻✻ ✻✻✻✻ " + 
	      this.cardnum.substring(this.cardnum.length() - 4, this.cardnum.length());
	  }
}
