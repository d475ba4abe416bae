/*
 * Holds one test's summary as five strings (id, name, description, count and image) and passes it
 * between components as a Parcelable. count is kept as text, so a caller needing a number has to
 * parse it.
 */
package cn.fendelia.mobile.business.api.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class Test implements Parcelable {
    public Test(){}
    public Test(Parcel src){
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

    /**
     * desc has a setter but no getter, yet it still round-trips through the parcel.
     */
    private String desc;
    public void setDesc(String desc) {
        this.desc = desc;
    }

    private String count;
    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    private String image;
    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The five strings go out in declaration order, which is the order readFromParcel expects.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.desc);
        dest.writeString(this.count);
        dest.writeString(this.image);
    }

    private void readFromParcel(Parcel src) {
        this.id = src.readString();
        this.name = src.readString();
        this.desc = src.readString();
        this.count = src.readString();
        this.image = src.readString();
    }

    /**
     * Parcel reads and Intent extras call this to rebuild a Test from that stream.
     */
    public static final Creator<Test> CREATOR = new Creator<Test>()
    {
        public Test createFromParcel(Parcel src) {
            return new Test(src);
        }

        @Override
        public Test[] newArray(int size) {
            return new Test[size];
        }
    };
}
