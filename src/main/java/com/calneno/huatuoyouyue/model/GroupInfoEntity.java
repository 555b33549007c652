package com.calneno.huatuoyouyue.model;

/**
 * 圈子信息 (searchTopics 返回的 data.groupinfo, read with Gson): name of the circle and did of its
 * doctor.
 */
public class GroupInfoEntity {

    private String name;
    private String did;

    public String getName() {
        return name;
    }

    public String getDid() {
        return did;
    }
}
