/*
 * Holds one knowledge entry, made of a class name, number and parent number plus four content
 * strings, and lets it pass between Android components as a Parcelable. writeToParcel writes the
 * seven strings in a fixed order. readFromParcel, called from the Parcel constructor that CREATOR
 * uses, reads them back in that same order. Null fields pass through as null.
 */
package cn.fendelia.mobile.business.api.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class KnowledgeContent implements Parcelable {
    public KnowledgeContent(){}
    public KnowledgeContent(Parcel src){
        readFromParcel(src);
    }

    private String className;
    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    private String classNumber;
    public String getClassNumber() {
        return classNumber;
    }

    public void setClassNumber(String classNumber) {
        this.classNumber = classNumber;
    }

    /**
     * Has a setter but no getter, yet it is still written to and restored from the parcel.
     */
    private String classParentNumber;
    public void setClassParentNumber(String classParentNumber) {
        this.classParentNumber = classParentNumber;
    }

    private String content1;
    public String getContent1() {
        return content1;
    }

    public void setContent1(String content1) {
        this.content1 = content1;
    }

    private String content2;
    public String getContent2() {
        return content2;
    }

    public void setContent2(String content2) {
        this.content2 = content2;
    }

    private String content3;
    public String getContent3() {
        return content3;
    }

    public void setContent3(String content3) {
        this.content3 = content3;
    }

    private String content4;
    public String getContent4() {
        return content4;
    }

    public void setContent4(String content4) {
        this.content4 = content4;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The field order here must match readFromParcel exactly, because a parcel carries no field
     * names. A new field must be added at the same position in both methods.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.className);
        dest.writeString(this.classNumber);
        dest.writeString(this.classParentNumber);
        dest.writeString(this.content1);
        dest.writeString(this.content2);
        dest.writeString(this.content3);
        dest.writeString(this.content4);
    }

    private void readFromParcel(Parcel src) {
        this.className = src.readString();
        this.classNumber = src.readString();
        this.classParentNumber = src.readString();
        this.content1 = src.readString();
        this.content2 = src.readString();
        this.content3 = src.readString();
        this.content4 = src.readString();
    }

    /**
     * Parcel reads and Intent extras use this static field to rebuild instances; newArray serves
     * typed array reads.
     */
    public static final Creator<KnowledgeContent> CREATOR = new Creator<KnowledgeContent>()
    {
        public KnowledgeContent createFromParcel(Parcel src) {
            return new KnowledgeContent(src);
        }

        @Override
        public KnowledgeContent[] newArray(int size) {
            return new KnowledgeContent[size];
        }
    };
}
