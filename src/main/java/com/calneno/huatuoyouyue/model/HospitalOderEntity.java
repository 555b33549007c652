/*
 * Carries a hospital name, an id string and an integer tag as a Serializable bean. Unlike the
 * Parcelable models it relies on default Java serialization, so no field order is kept by hand.
 */
package com.calneno.huatuoyouyue.model;

import java.io.Serializable;

public class HospitalOderEntity implements Serializable {
    private String did;

    private int tag;
    private String hosName;

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public String getHosName() {
        return hosName;
    }

    public void setHosName(String hosName) {
        this.hosName = hosName;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }
}
