/*
 * Holds one consultation entry (its id, a second id named queryId, title, creation time string, a
 * question count, and the account and citizen name and photo strings) and flattens it into an
 * Android Parcel. Ints travel as Parcel ints and everything else as strings, written and read back
 * in one fixed order.
 */
package cn.fendelia.mobile.business.api.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class Consultation implements Parcelable {
    /**
     * Starts both ids at -1 so writeToParcel can unbox them before any setter runs; qNum is a
     * primitive and already 0.
     */
    public Consultation(){
        this.id = -1;
        this.queryId = -1;
    }

    public Consultation(Parcel src){
        readFromParcel(src);
    }
    private Integer id;
    public Integer getId(){
        return this.id;
    }

    public void setId(Integer id){
        this.id = id;
    }

    private Integer queryId;
    public Integer getQueryId(){
        return this.queryId;
    }

    public void setQueryId(Integer queryId){
        this.queryId = queryId;
    }

    private String title;
    public String getTitle(){
        return this.title;
    }

    public void setTitle(String title){
       this.title = title;
    }

    private String createTime;
    public String getCreateTime(){
        return this.createTime;
    }

    public void setCreateTime(String createTime){
      this.createTime = createTime;
    };

    /**
     * Primitive count behind boxed accessors: getQNum never returns null, and setQNum(null) throws
     * NullPointerException on unboxing.
     */
    private int qNum;
    public Integer getQNum(){
        return this.qNum;
    }

    public void setQNum(Integer questionNumber){
        this.qNum = questionNumber;
    }

    private String account;
    public String getAccount(){
        return this.account;
    }

    public void setAccount(String account){
       this.account = account;
    }

    private String citizenName;
    public String getCitizenName(){
        return this.citizenName;
    }

    public void setCitizenName(String citizenName){
        this.citizenName = citizenName;
    }

    private String citizenPhoto;
    public String getCitizenPhoto(){
        return this.citizenPhoto;
    }

    public void setCitizenPhoto(String citizenPhoto){
        this.citizenPhoto = citizenPhoto;
    }

    /**
     * Returns 0 since only ints and strings are flattened.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match readFromParcel exactly. id and queryId are unboxed by writeInt,
     * so they must be non-null here.
     */
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeInt(id);
        dest.writeInt(queryId);
        dest.writeString(title);
        dest.writeString(createTime);
        dest.writeInt(qNum);
        dest.writeString(account);
        dest.writeString(citizenName);
        dest.writeString(citizenPhoto);
    }
    /**
     * Mirrors writeToParcel field by field: id, queryId, title, createTime, qNum, account,
     * citizenName, citizenPhoto. Changing one order without the other misassigns every later
     * field.
     */
    private void readFromParcel(Parcel src) {
        this.id = src.readInt();
        this.queryId = src.readInt();
        this.title = src.readString();
        this.createTime = src.readString();
        this.qNum = src.readInt();
        this.account = src.readString();
        this.citizenName = src.readString();
        this.citizenPhoto = src.readString();
    }

    /**
     * Looked up by the Android runtime to rebuild Consultation objects; createFromParcel hands the
     * Parcel to the constructor that calls readFromParcel.
     */
    public static final Creator<Consultation> CREATOR = new Creator<Consultation>() {
        public Consultation createFromParcel(Parcel src) {
            return new Consultation(src);
        }

        @Override
        public Consultation[] newArray(int size) {
            return new Consultation[size];
        }
    };
}
