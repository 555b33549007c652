/*
 * Holds one order parsed from JSON in one of two layouts and turns its state code and time strings
 * into display text. The one-argument parse reads booking fields such as ticket, patient name,
 * check time and clinic. The two-argument parse reads thumbnail and rating fields instead. Both
 * treat hosid and hosName as optional.
 */
package com.vo;

import com.utils.CommonUtil;

import org.json.JSONObject;

public class OrderVO {
    public String oid="";
    public String date="";
    public String time="";
    public String dname="";
    public String did="";
    public String hosid="";
    public String hosName="";
    public String sname="";
    public String ticket="";//第几号
    public String price="";
    public String uname="";
    public String scount="";
    public String score="";
    public String checktime="";//就诊时间
    
    public String clinic="";//门诊
    public String thumb="";
    /**
     * Starts at -1 so an order that has not been parsed shows no state label.
     */
    public int state=-1;// 1 :未付款  2:未评价  3:已完成  4:就诊中 5:需要换号
    
    /**
     * An empty checktime returns "" without calling the formatter. A null checktime would throw
     * here, unlike in getFormatTime.
     */
    public String getFormatCheckTime(){
        String ct="";
        if(checktime.length()>0){
            ct=CommonUtil.formatAppTimeStr2(checktime);
        }
        return ct;
    }
    
    /**
     * Checks time for null, not for emptiness, before formatting.
     */
    public String getFormatTime(){
        String str="";
        if(time!=null){
            str=CommonUtil.formatAppTimeStr(time);
        }
        return str;
    }
    
    /**
     * Only the codes in OrderType produce text. NOT_PAY, TREATING and NEED_CHANGE are returned as
     * red HTML font markup, so the view must render HTML. -1, ALL and unknown codes give "".
     */
    public String getStateDescribe(){
        String str="";
        
        if(state>-1&&state!=OrderType.ALL){
            if(state==OrderType.FINISH){
                str="已完成";
            }else if(state==OrderType.NOT_PAY){
                str="<font color=\"#ff0000\">未付款</font>";
            }else if(state==OrderType.NOT_PRAISE){
                str="未评价";
            }else if(state==OrderType.TREATING){
                str="<font color=\"#ff0000\">就诊中</font>";
            }else if(state==OrderType.NEED_CHANGE){
                str="<font color=\"#ff0000\">请换号</font>";
            }
        }
        return str;
    }
    
    public void initWithJson(JSONObject jObject){
        try {
            oid=jObject.getString("oid");
            // The order date is read from the JSON key "data".
            date=jObject.getString("data");
            time=jObject.getString("time");
            dname=jObject.getString("dname");
            sname=jObject.getString("sname");
            price=jObject.getString("price");
            // state must be an integer. A non-numeric value ends parsing and leaves did, uname and
            // the later fields at their defaults.
            state=jObject.getInt("state");
            did=jObject.getString("did");
            uname=jObject.getString("uname");
            ticket=jObject.getString("ticket");
            checktime=jObject.getString("checktime");
            clinic=jObject.getString("clinic");
            // hosid and hosName are optional; when they are missing they keep their empty
            // defaults.
            if(jObject.has("hosid")){
                hosid=jObject.getString("hosid");
            }
            
            if(jObject.has("hosName")){
                hosName=jObject.getString("hosName");
            }
        } catch (Exception e) {
        }
    }
    
    /**
     * Reads thumb, scount and score in place of uname, ticket, checktime and clinic, which keep
     * their defaults after this parse.
     */
    public void initWithJson(JSONObject jObject,Boolean isComplete){
        try {
            oid=jObject.getString("oid");
            date=jObject.getString("data");
            time=jObject.getString("time");
            dname=jObject.getString("dname");
            sname=jObject.getString("sname");
            price=jObject.getString("price");
            state=jObject.getInt("state");
           
            thumb=jObject.getString("thumb");
            // Thumbnails longer than four characters switch to the 150x150 variant, the same way
            // as in DoctorBaseInfo.
            if(thumb.length()>4){
                thumb=thumb.replace(".jpg", "_150x150.jpg");
            }
            scount=jObject.getString("scount");
            score=jObject.getString("score");
           
            did=jObject.getString("did");
            
            if(jObject.has("hosid")){
                hosid=jObject.getString("hosid");
            }
            
            if(jObject.has("hosName")){
                hosName=jObject.getString("hosName");
            }
        } catch (Exception e) {
        }
    }
}
