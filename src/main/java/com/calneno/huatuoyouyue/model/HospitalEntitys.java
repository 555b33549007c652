/*
 * Holds a short doctor listing as a Parcelable bean: id, name, thumbnail and title, all strings.
 * These are the same four fields DoctorEntity carries, without its ratings, texts or schedule.
 * writeToParcel and the Parcel constructor move the four strings in one shared order, and CREATOR
 * exposes that constructor to Android.
 */
package com.calneno.huatuoyouyue.model;

import android.os.Parcel;
import android.os.Parcelable;

public class HospitalEntitys implements Parcelable {
    private String did;
    private String dname;
    private String thumb;
    private String jtitle;

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getDname() {
        return dname;
    }

    public void setDname(String dname) {
        this.dname = dname;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getJtitle() {
        return jtitle;
    }

    public void setJtitle(String jtitle) {
        this.jtitle = jtitle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor exactly: did, dname, thumb, jtitle.
        dest.writeString(this.did);
        dest.writeString(this.dname);
        dest.writeString(this.thumb);
        dest.writeString(this.jtitle);
    }

    public HospitalEntitys() {
    }

    protected HospitalEntitys(Parcel in) {
        this.did = in.readString();
        this.dname = in.readString();
        this.thumb = in.readString();
        this.jtitle = in.readString();
    }

    /**
     * Android finds this field by its exact name to rebuild instances and allocate typed arrays.
     */
    public static final Parcelable.Creator<HospitalEntitys> CREATOR = new Parcelable.Creator<HospitalEntitys>() {
        @Override
        public HospitalEntitys createFromParcel(Parcel source) {
            return new HospitalEntitys(source);
        }

        @Override
        public HospitalEntitys[] newArray(int size) {
            return new HospitalEntitys[size];
        }
    };
}
