package com.calneno.huatuoyouyue.vo;

/**
 * 评价标签 (getPraiseList 返回的 data.commentList 的一项, read with fastjson). selected is the
 * user's choice on the screen.
 */
public class CommentVO {

    private String desc;
    private boolean selected;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
