/*
 * Extends the basic doctor profile with intro, duty status, praise counts and time lists. The
 * constructor allocates the lists and a five-slot praiseCount, and initWithJson runs the base
 * parser before reading intro.
 */
package com.calneno.huatuoyouyue.vo;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 医生vo
 */
public class DoctorInfo extends DoctorBaseInfo{
	public static String DUTY_WORKING="1";
	public static String DUTY_STOPED="2";
	public static String DUTY_DEFAULT="0";
	public String intro;
	public Boolean duty = false;
	public Boolean favAdded;
	/**
	 * dutyValue is compared with the DUTY_ constants; the default "0" gives an empty description.
	 */
	public String dutyValue = "0";

	public String getDutyDes() {
		if (this.dutyValue.equals(DUTY_WORKING)) {
			return "当班";
		} else if (this.dutyValue.equals(DUTY_STOPED)) {
			return "停诊";
		}else{
			return "";
		}
	}

	public String remarks = "";
	public String ls;
	public String sex;
	public String title;
	public ArrayList<PraiseVo> praiseList;
	public int[] praiseCount;
	public ArrayList<String> timeList;
	public DoctorInfo() {

		praiseList = new ArrayList<PraiseVo>();
		timeList = new ArrayList<String>();
		praiseCount = new int[5];
	}

	/**
	 * index must be 0 to 4, and scount must be nonzero or the result is not a finite ratio.
	 */
	public float getPraiseCount(int index) {
		// Divides one praise bucket by the total rating count, for example praiseCount[2] = 3 and
		// scount = 12 give 0.25.
		float value = (float) this.praiseCount[index] / this.scount;
		return value;
	}


	@Override
	public void initWithJson(JSONObject json) {

		// The base parser has its own try block, so intro is still attempted even if base parsing
		// stopped early.
		super.initWithJson(json);

		if (json != null) {

			try {

				this.intro = json.getString("intro");

			} catch (Exception ex) {

			}

		}

	}


}
