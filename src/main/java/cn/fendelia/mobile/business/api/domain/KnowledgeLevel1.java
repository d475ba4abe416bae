/*
 * Holds one top-level knowledge category (name, number and picture strings) and flattens it into
 * an Android Parcel as three strings in a fixed order, rebuilt through CREATOR and the Parcel
 * constructor.
 */
package cn.fendelia.mobile.business.api.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class KnowledgeLevel1 implements Parcelable {
    /**
     * Leaves all three fields null; Parcel.writeString accepts null, so even an empty instance can
     * be parceled.
     */
    public KnowledgeLevel1(){}
    public KnowledgeLevel1(Parcel src){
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

    private String classPicture;
    public String getClassPicture() {
        return classPicture;
    }

    public void setClassPicture(String classPicture) {
        this.classPicture = classPicture;
    }

    /**
     * Returns 0 because only strings are flattened.
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.className);
        dest.writeString(this.classNumber);
        dest.writeString(this.classPicture);
    }
    /**
     * Must read className, classNumber and classPicture in the order writeToParcel writes them,
     * because a Parcel is read by position.
     */
    private void readFromParcel(Parcel src) {
        this.className = src.readString();
        this.classNumber = src.readString();
        this.classPicture = src.readString();
    }

    public static final Creator<KnowledgeLevel1> CREATOR = new Creator<KnowledgeLevel1>()
    {
        public KnowledgeLevel1 createFromParcel(Parcel src) {
            return new KnowledgeLevel1(src);
        }

        @Override
        public KnowledgeLevel1[] newArray(int size) {
            return new KnowledgeLevel1[size];
        }
    };
}
