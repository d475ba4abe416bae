/*
 * Holds one node of a knowledge category tree, with a name, number, parent number and a leaf flag
 * stored as a string, and makes it a Parcelable. The four strings are written and read in one
 * fixed order through writeToParcel and the Parcel constructor.
 */
package cn.fendelia.mobile.business.api.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class KnowledgeLevelX implements Parcelable {
    public KnowledgeLevelX(){}
    public KnowledgeLevelX(Parcel src){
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
     * There is no getter, but the value is still parceled.
     */
    private String classParentNumber;
    public void setClassParentNumber(String classParentNumber) {
        this.classParentNumber = classParentNumber;
    }

    /**
     * Kept as text exactly as set; this class never interprets it.
     */
    private String isLeaf;
    public String getIsLeaf() {
        return isLeaf;
    }

    public void setIsLeaf(String isLeaf) {
        this.isLeaf = isLeaf;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.className);
        dest.writeString(this.classNumber);
        dest.writeString(this.classParentNumber);
        dest.writeString(this.isLeaf);
    }

    /**
     * Must read in the same order that writeToParcel writes, or the values land in the wrong
     * fields.
     */
    private void readFromParcel(Parcel src) {
        this.className = src.readString();
        this.classNumber = src.readString();
        this.classParentNumber = src.readString();
        this.isLeaf = src.readString();
    }

    public static final Creator<KnowledgeLevelX> CREATOR = new Creator<KnowledgeLevelX>()
    {
        public KnowledgeLevelX createFromParcel(Parcel src) {
            return new KnowledgeLevelX(src);
        }

        @Override
        public KnowledgeLevelX[] newArray(int size) {
            return new KnowledgeLevelX[size];
        }
    };
}
