/*
 * Carries one hospital's details as a mutable Parcelable bean: id, image, name, address, phone,
 * traffic and introduction, all held as strings. writeToParcel writes the seven strings in
 * declaration order. The Parcel constructor, called through CREATOR, reads them back in that
 * order, so the two lists must always change together.
 */
package com.calneno.huatuoyouyue.model;

import android.os.Parcel;
import android.os.Parcelable;

public class HospitalDetailEntity implements Parcelable {

    private String hospitalID;
    private String hospitalImage;
    private String hospitalName;
    private String hospitalAddress;
    private String hospitalPhone;
    private String hospitalTraffic;
    private String hospitalIntroduction;

    public String getHospitalID() {
        return hospitalID;
    }

    public void setHospitalID(String HospitalID) {
        this.hospitalID = HospitalID;
    }

    public String getHospitalImage() {
        return hospitalImage;
    }

    public void setHospitalImage(String HospitalImage) {
        this.hospitalImage = HospitalImage;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String HospitalName) {
        this.hospitalName = HospitalName;
    }

    public String getHospitalAddress() {
        return hospitalAddress;
    }

    public void setHospitalAddress(String HospitalAddress) {
        this.hospitalAddress = HospitalAddress;
    }

    public String getHospitalPhone() {
        return hospitalPhone;
    }

    public void setHospitalPhone(String HospitalPhone) {
        this.hospitalPhone = HospitalPhone;
    }

    public String getHospitalTraffic() {
        return hospitalTraffic;
    }

    public void setHospitalTraffic(String HospitalTraffic) {
        this.hospitalTraffic = HospitalTraffic;
    }

    public String getHospitalIntroduction() {
        return hospitalIntroduction;
    }

    public void setHospitalIntroduction(String HospitalIntroduction) {
        this.hospitalIntroduction = HospitalIntroduction;
    }

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Seven strings in a fixed order; a field added here must be read at the same position in
        // the Parcel constructor, or every field after it receives its neighbour's value.
        dest.writeString(this.hospitalID);
        dest.writeString(this.hospitalImage);
        dest.writeString(this.hospitalName);
        dest.writeString(this.hospitalAddress);
        dest.writeString(this.hospitalPhone);
        dest.writeString(this.hospitalTraffic);
        dest.writeString(this.hospitalIntroduction);
    }

    public HospitalDetailEntity() {
    }

    /**
     * Reads the strings in exactly the order writeToParcel wrote them; a null string written there
     * comes back as null here.
     */
    protected HospitalDetailEntity(Parcel in) {
        this.hospitalID = in.readString();
        this.hospitalImage = in.readString();
        this.hospitalName = in.readString();
        this.hospitalAddress = in.readString();
        this.hospitalPhone = in.readString();
        this.hospitalTraffic = in.readString();
        this.hospitalIntroduction = in.readString();
    }

    /**
     * Required static field that lets Android rebuild an instance from a Parcel and create arrays
     * of this type.
     */
    public static final Creator<HospitalDetailEntity> CREATOR = new Creator<HospitalDetailEntity>() {
        @Override
        public HospitalDetailEntity createFromParcel(Parcel source) {
            return new HospitalDetailEntity(source);
        }

        @Override
        public HospitalDetailEntity[] newArray(int size) {
            return new HospitalDetailEntity[size];
        }
    };
}
