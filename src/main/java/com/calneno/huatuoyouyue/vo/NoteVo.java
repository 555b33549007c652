/*
 * Plain holder pairing a note's identifier with its title.
 */
package com.calneno.huatuoyouyue.vo;

public class NoteVo{
    public String nid;
    public String title;

    public NoteVo() {
    }
}
