/*
 * A plain id, name and image record that Android can pass between components as a Parcelable.
 * writeToParcel writes the three strings in a fixed order, and the Parcel constructor, reached
 * through CREATOR, reads them back in that same order.
 */
package cn.fendelia.mobile.business.api.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class TestType implements Parcelable {
    public TestType(){}
    public TestType(Parcel src){
        readFromParcel(src);
    }

    private String id;
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    private String name;
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private String image;
    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Returns 0 because the parcel carries only strings and no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * The order id, name, image must match readFromParcel exactly; reordering one side would swap
     * values between fields on the receiving end.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.image);
    }

    private void readFromParcel(Parcel src) {
        this.id = src.readString();
        this.name = src.readString();
        this.image = src.readString();
    }

    public static final Creator<TestType> CREATOR = new Creator<TestType>()
    {
        public TestType createFromParcel(Parcel src) {
            return new TestType(src);
        }

        @Override
        public TestType[] newArray(int size) {
            return new TestType[size];
        }
    };
}
