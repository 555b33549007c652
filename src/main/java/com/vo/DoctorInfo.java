/*
 * Extends the doctor summary with duty status, profile text and a rating breakdown. Its parse adds
 * only the intro field on top of the base parse.
 */
package com.vo;

import java.util.ArrayList;

import org.json.JSONObject;

public class DoctorInfo extends DoctorBaseInfo{
    public static String DUTY_DEFAULT="0";
    public static String DUTY_WORKING="1";
    public static String DUTY_STOPED="2";
    
    public Boolean duty=false;
    public String dutyValue="0";
    public String remarks = "";
    public String sex;
    public String ls;
    public String title;
    public String intro;
    public Boolean favAdded; 
    
    public ArrayList<PraiseVo> praiseList;
    public ArrayList<String> timeList;
    
    //各星级评价数量
    public int[] praiseCount;
    
    /**
     * Creates empty lists and five star-level counters so callers can fill them without null
     * checks.
     */
    public DoctorInfo(){
        super();
        praiseList=new ArrayList<PraiseVo>();
        timeList=new ArrayList<String>();
        praiseCount=new int[5];
    }
    
    /**
     * Maps dutyValue "1" to the on-duty label and "2" to the stopped label. "0" or any other value
     * gives an empty string.
     */
    public String getDutyDes(){
        String str="";
        if(dutyValue.equals(DUTY_WORKING)){
            str="当班";
        }else if(dutyValue.equals(DUTY_STOPED)){
            str="停诊";
        }
        
        return str;
    }
    
    /**
     * Returns the share of ratings at index grade (0 to 4): 3 of scount 12 gives 0.25. With scount
     * 0, float division yields NaN or Infinity.
     */
    public float getPraiseCount(int grade){
        float f=praiseCount[grade];
        float s=f/(float)scount;
        
        return s;
    }
    
    
    @Override
    public void initWithJson(JSONObject data)
    {
      // The base parse catches its own failures, so intro is still read even if a base field was
      // missing.
      super.initWithJson(data);
        
        if (data != null) {
          try {
            intro = data.getString("intro");
            
          }
          catch (Exception localException) {
          }
        }
    }
}
