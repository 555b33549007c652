/*
 * Plain holder for a pushed message's id, type, text, time and title.
 */
package com.calneno.huatuoyouyue.vo;

public class PullMsgVO {
    public String mid;
    public String type;
    public String msg;
    public String time = "";
    public String title = "";

    public PullMsgVO() {
    }

}
