/*
 * Holds one doctor's record as a mutable bean that can cross Android component boundaries as a
 * Parcelable. The record covers area, id, name, thumbnail, rating totals, title, skill,
 * introduction, a duty value and a list of integers. Fields are filled through the setters.
 * writeToParcel flattens them in a fixed order, and the Parcel constructor, reached through
 * CREATOR, reads them back in that same order. getScountAva derives a display rating from the two
 * rating integers.
 */
package com.calneno.huatuoyouyue.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class DoctorEntity implements Parcelable {

    private String areadesc;
    private String did;
    private String dname;
    private String thumb;
    private int score;
    /**
     * Number of ratings received; zero makes getScountAva skip the division instead of dividing by
     * zero.
     */
    private int scount;
    private String jtitle;
    private String skill;
    private String intro;
    private int duty;
    private List<Integer> timeList;

    public String getAreadesc() {
        return areadesc;
    }

    public void setAreadesc(String areadesc) {
        this.areadesc = areadesc;
    }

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

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    /** score is the sum of the ratings: the average, as the other doctor lists show it (5 before any rating). */
    public String getScountAva() {
        // The cast to float keeps the fraction: score 14 over scount 3 gives 4.666..., which the
        // pattern "#.#" prints as "4.7", while 20 over 4 gives 5.0, printed as "5" because the
        // pattern drops a zero decimal.
        return scount == 0 ? "5" : new DecimalFormat("#.#").format((float) score / scount);
    }

    public int getScount() {
        return scount;
    }

    public void setScount(int scount) {
        this.scount = scount;
    }

    public String getJtitle() {
        return jtitle;
    }

    public void setJtitle(String jtitle) {
        this.jtitle = jtitle;
    }

    public String getSkill() {
        return skill;
    }

    public void setSkill(String skill) {
        this.skill = skill;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public int getDuty() {
        return duty;
    }

    public void setDuty(int duty) {
        this.duty = duty;
    }

    public List<Integer> getTimeList() {
        return timeList;
    }

    public void setTimeList(List<Integer> timeList) {
        this.timeList = timeList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the wire format; the Parcel constructor must read the same
        // fields at the same positions, so a new field has to be added to both or every later read
        // shifts.
        dest.writeString(this.areadesc);
        dest.writeString(this.did);
        dest.writeString(this.dname);
        dest.writeString(this.thumb);
        dest.writeInt(this.score);
        dest.writeInt(this.scount);
        dest.writeString(this.jtitle);
        dest.writeString(this.skill);
        dest.writeString(this.intro);
        dest.writeInt(this.duty);
        dest.writeList(this.timeList);
    }

    public DoctorEntity() {
    }

    protected DoctorEntity(Parcel in) {
        this.areadesc = in.readString();
        this.did = in.readString();
        this.dname = in.readString();
        this.thumb = in.readString();
        this.score = in.readInt();
        this.scount = in.readInt();
        this.jtitle = in.readString();
        this.skill = in.readString();
        this.intro = in.readString();
        this.duty = in.readInt();
        // readList fills this fresh list rather than replacing it, so an instance rebuilt from a
        // Parcel never has a null timeList.
        this.timeList = new ArrayList<Integer>();
        in.readList(this.timeList, Integer.class.getClassLoader());
    }

    /**
     * Android looks up this static field by its exact name to rebuild instances from a Parcel and
     * to allocate typed arrays of them.
     */
    public static final Parcelable.Creator<DoctorEntity> CREATOR = new Parcelable.Creator<DoctorEntity>() {
        @Override
        public DoctorEntity createFromParcel(Parcel source) {
            return new DoctorEntity(source);
        }

        @Override
        public DoctorEntity[] newArray(int size) {
            return new DoctorEntity[size];
        }
    };
}
