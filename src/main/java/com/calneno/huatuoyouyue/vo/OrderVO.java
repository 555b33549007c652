/*
 * Holds one appointment order parsed from server JSON and turns its raw fields into display
 * strings. One of the initWithJson overloads fills the fields. The formatting getters then build
 * text from them: appointment and check times go through CommonUtil, and the status code becomes a
 * label. Fields start as empty strings, except hosAdress, which starts null, so a key the parser
 * skips keeps that default.
 */
package com.calneno.huatuoyouyue.vo;

import com.calneno.huatuoyouyue.utils.CommonUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class OrderVO implements Serializable {
    public String oid = "";
    public String date = "";
    public String time = "";
    public String dname = "";
    public String sname = "";
    public String price = "";
    public String uname = "";
    /**
     * Starts at -1, meaning no status has been parsed yet; getStateDescribe returns an empty label
     * for it.
     */
    public int state = -1;
    public String clinic = "";
    public String checktime = "";
    public String ticket = "";
    public String hosid = "";
    public String hosName = "";
    public String hosAdress;

    /**
     * Filled only when the JSON carries canCancel; otherwise it stays 0.
     */
    public int canCancel;
    public String cancelAttention = "";

    //医生信息
    public String did = "";
    public String thumb = "";
    public String scount = "";
    public String score = "";

    public OrderVO() {
    }

    @Override
    public String toString() {
        return "OrderVO{" +
                "oid='" + oid + '\'' +
                ", date='" + date + '\'' +
                ", time='" + time + '\'' +
                ", dname='" + dname + '\'' +
                ", sname='" + sname + '\'' +
                ", price='" + price + '\'' +
                ", uname='" + uname + '\'' +
                ", state=" + state +
                ", clinic='" + clinic + '\'' +
                ", checktime='" + checktime + '\'' +
                ", ticket='" + ticket + '\'' +
                ", hosid='" + hosid + '\'' +
                ", hosName='" + hosName + '\'' +
                ", hosAdress='" + hosAdress + '\'' +
                ", canCancel=" + canCancel +
                ", did='" + did + '\'' +
                ", thumb='" + thumb + '\'' +
                ", scount='" + scount + '\'' +
                ", score='" + score + '\'' +
                '}';
    }

    public String getCancelAttention() {
        return cancelAttention;
    }

    public void setCancelAttention(String cancelAttention) {
        this.cancelAttention = cancelAttention;
    }

    public String getHosAdress() {
        return hosAdress;
    }

    public void setHosAdress(String hosAdress) {
        this.hosAdress = hosAdress;
    }

    public int getCanCancel() {
        return canCancel;
    }

    public void setCanCancel(int canCancel) {
        this.canCancel = canCancel;
    }

    /**
     * Returns an empty string when checktime is empty, which is its default and also what happens
     * when parsing stopped before reaching it.
     */
    public String getFormatCheckTime() {
        String formatTime = "";
        if(checktime.length() > 0) {
            formatTime = CommonUtil.formatAppTimeStr2(checktime);
        }
        return formatTime;
    }

    /**
     * Guards against null rather than empty, so an empty time is still passed to
     * CommonUtil.formatAppTimeStr.
     */
    public String getFormatTime() {
        String formatTime = "";
        if(time != null) {
            formatTime = CommonUtil.formatAppTimeStr(time);
        }
        return formatTime;
    }

    /**
     * 订单状态描述: 已完成、未付款、未评价、就诊中、请换号
     */
    public String getStateDescribe() {
        // Only codes 1 to 5 get a label. For example, state 3 gives 已完成 and state 1 gives 未付款
        // wrapped in a red font tag. The default -1, 0 (ALL) and any unknown code fall through to
        // an empty string.
        if(state > -1 && state != OrderType.ALL) {
            if(state == OrderType.FINISH) {
                return "已完成";
            } else if(state == OrderType.NOT_PAY) {
                return "<font color=\"#ff0000\">未付款</font>";
            } else if(state == OrderType.NOT_PRAISE) {
                return "未评价";
            } else if(state == OrderType.TREATING) {
                return "<font color=\"#ff0000\">就诊中</font>";
            } else if(state == OrderType.NEED_CHANGE) {
                return "<font color=\"#ff0000\">请换号</font>";
            }
        }
        return "";
    }

    /**
     * Required keys are read in order with getString/getInt, and the first missing one throws into
     * the empty catch. Fields assigned before it keep their new values and the rest keep their
     * defaults. The date field comes from the key "data".
     */
    public void initWithJson(JSONObject json) {
        try{
            this.oid = json.getString("oid");
            this.date = json.getString("data");
            this.time = json.getString("time");
            this.dname = json.getString("dname");
            this.sname = json.getString("sname");
            this.price = json.getString("price");
            this.state = json.getInt("state");
            this.did = json.getString("did");

            this.uname = json.getString("uname");
            this.ticket = json.getString("ticket");
            this.checktime = json.getString("checktime");
            this.clinic = json.getString("clinic");

            // The hospital, address, cancel-flag and cancel-notice keys are optional, so each is
            // read only when present.
            if(json.has("hosid")){
                this.hosid = json.getString("hosid");
            }

            if(json.has("hosName")){
                this.hosName = json.getString("hosName");
            }

            if(json.has("hosAdress")){
                this.hosAdress = json.getString("hosAdress");
            }

            if(json.has("canCancel")){
                this.canCancel = json.getInt("canCancel");
            }

            if(json.has("cancelAttention")){
                this.cancelAttention = json.getString("cancelAttention");
            }

        } catch (Exception e) {}
    }

    /**
     * Parses the variant that carries doctor details (thumb, scount, score). It does not touch
     * uname, ticket, checktime, clinic, hosAdress or the cancel fields. The Boolean argument is
     * not read.
     */
    public void initWithJson(JSONObject json, Boolean isUseNewKey) {
        try{
            this.oid = json.getString("oid");
            this.date = json.getString("data");
            this.time = json.getString("time");
            this.dname = json.getString("dname");
            this.sname = json.getString("sname");
            this.price = json.getString("price");
            this.state = json.getInt("state");

            this.thumb = json.getString("thumb");
            // Points the thumbnail at a sized image by rewriting every ".jpg", so "p/a.jpg"
            // becomes "p/a_150x150.jpg"; a value of four characters or fewer is left as received.
            if(this.thumb.length() > 4) {
                this.thumb = this.thumb.replace(".jpg", "_150x150.jpg");
            }
            this.scount = json.getString("scount");
            this.score = json.getString("score");
            this.did = json.getString("did");

            if(json.has("hosid")){
                this.hosid = json.getString("hosid");
            }

            if(json.has("hosName")){
                this.hosName = json.getString("hosName");
            }

        } catch (Exception e) {}
    }
}
