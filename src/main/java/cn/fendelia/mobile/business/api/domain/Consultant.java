/*
 * Carries one consultant's profile (identity, rating, text details, price and status strings,
 * integer coordinates) and flattens it into an Android Parcel. Most fields are strings set one by
 * one through setters. id, lat and lon are boxed Integers, while star is a primitive int behind
 * boxed accessors. writeToParcel and readFromParcel must walk the fields in the same order, and
 * CREATOR ties the Parcel constructor to the framework.
 */
package cn.fendelia.mobile.business.api.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class Consultant implements Parcelable {
    /**
     * id starts at -1 and lat and lon at 0 rather than null, so their getters return a value and
     * writeToParcel can unbox them on a fresh instance.
     */
    public Consultant(){
        this.id = -1;
        this.lat = 0;
        this.lon = 0;
    }

    /**
     * Rebuilds an instance only through readFromParcel, so the Parcel must have been filled by
     * writeToParcel; values come back purely by position.
     */
    public Consultant(Parcel src){
        readFromParcel(src);
    }

    /**
     * Boxed, so it can be set to null, but writeToParcel unboxes it; a null id makes writeToParcel
     * throw NullPointerException.
     */
    private Integer id;
    public Integer getId(){
        return this.id;
    }

    public void setId(Integer id){
        this.id = id;
    }

    /**
     * Primitive, so it is 0 on a new instance; the getter boxes it, and setStar unboxes its
     * argument, so setStar(null) throws NullPointerException.
     */
    private int  star;
    public  Integer  getStar(){
        return this.star;
    }

    public void setStar(Integer star){
       this.star = star;
    }

    private String name;
    public String getName(){
        return this.name;
    }

    public void setName(String name){
        this.name = name;
    }

    private String thumbnailUrl;
    public String getThumbnailUrl(){
        return this.thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl){
        this.thumbnailUrl = thumbnailUrl;
    }

    private String specialtyLevel;
    public String getSpecialtyLevel(){
        return this.specialtyLevel;
    }

    public void setSpecialtyLevel(String specialtyLevel){
        this.specialtyLevel = specialtyLevel;
    }

    private String oraName;
    public String getOraName(){
        return this.oraName;
    }

    public void setOraName(String oraName){
        this.oraName = oraName;
    }

    private String speciality;
    public String getSpeciality(){
        return this.speciality;
    }

    public void setSpeciality(String speciality){
        this.speciality = speciality;
    }

    private String consultingType;
    public String getConsultingType(){
        return this.consultingType;
    }

    public void setConsultingType(String consultingType){
        this.consultingType = consultingType;
    }

    private String interviewPrice;
    public String getInterviewPrice(){
        return this.interviewPrice;
    }

    public void setInterviewPrice(String interviewPrice){
        this.interviewPrice = interviewPrice;
    }

    private String honour;
    public String getHonour(){
        return this.honour;
    }

    public void setHonour(String honour){
        this.honour = honour;
    }

    private String intro;
    public String getIntro(){
        return this.intro;
    }

    public void setIntro(String intro){
        this.intro = intro;
    }

    private String cloudStatus;
    public String getCloudStatus(){
        return this.cloudStatus;
    }

    public void setCloudStatus(String cloudStatus){
        this.cloudStatus = cloudStatus;
    }

    private String cloudTel;
    public String getCloudTel(){
        return this.cloudTel;
    }

    public void setCloudTel(String cloudTel){
        this.cloudTel = cloudTel;
    }

    private String curStatus;
    public String getCurStatus(){
        return this.curStatus;
    }

    public void setCurStatus(String curStatus){
        this.curStatus = curStatus;
    }

    private String cloudPrice;
    public String getCloudPrice() {
        return cloudPrice;
    }

    public void setCloudPrice(String cloudPrice) {
        this.cloudPrice = cloudPrice;
    }

    /**
     * Integer coordinate; neither lat nor lon may be set to null before writeToParcel, which
     * unboxes both.
     */
    private Integer lat;
    public Integer getLat(){
        return this.lat;
    }

    public void setLat(Integer lat){
        this.lat = lat;
    }

    private Integer lon;
    public Integer getLon(){
        return this.lon;
    }

    public void setLon(Integer lon){
        this.lon = lon;
    }
    /**
     * Returns 0 because the flattened form holds only ints and strings, with no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Writes id and star, then the nine profile strings, then lat and lon, then the four cloud and
     * status strings. Null strings are allowed because Parcel.writeString records null and
     * readString returns it. The flag argument is not used.
     */
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeInt(id);
        dest.writeInt(star);
        dest.writeString(name);
        dest.writeString(thumbnailUrl);
        dest.writeString(specialtyLevel);
        dest.writeString(oraName);
        dest.writeString(speciality);
        dest.writeString(consultingType);
        dest.writeString(interviewPrice);
        dest.writeString(honour);
        dest.writeString(intro);
        dest.writeInt(lat);
        dest.writeInt(lon);
        dest.writeString(cloudStatus);
        dest.writeString(cloudTel);
        dest.writeString(curStatus);
        dest.writeString(cloudPrice);
    }

    /**
     * Reads purely by position, so a field added to writeToParcel must be read at the same point
     * here; otherwise every field after it gets the wrong value.
     */
    private void readFromParcel(Parcel src) {
        this.id = src.readInt();
        this.star = src.readInt();
        this.name = src.readString();
        this.thumbnailUrl = src.readString();
        this.specialtyLevel = src.readString();
        this.oraName = src.readString();
        this.speciality = src.readString();
        this.consultingType = src.readString();
        this.interviewPrice = src.readString();
        this.honour = src.readString();
        this.intro = src.readString();
        this.lat = src.readInt();
        this.lon = src.readInt();
        this.cloudStatus = src.readString();
        this.cloudTel = src.readString();
        this.curStatus = src.readString();
        this.cloudPrice = src.readString();
    }

    /**
     * The Android runtime looks this up to recreate Consultant objects from a Parcel;
     * createFromParcel delegates to the Parcel constructor.
     */
    public static final Creator<Consultant> CREATOR = new Creator<Consultant>() {
        public Consultant createFromParcel(Parcel src) {
            return new Consultant(src);
        }

        @Override
        public Consultant[] newArray(int size) {
            return new Consultant[size];
        }
    };
}
