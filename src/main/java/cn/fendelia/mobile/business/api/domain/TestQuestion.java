/*
 * Holds one question of a test, with its id, owning test id, number and text plus its list of
 * answer options, as a Parcelable. The options are written as a typed list of TestQuestionOption
 * and rebuilt with that class's CREATOR. Each option is therefore parceled by its own
 * writeToParcel.
 */
package cn.fendelia.mobile.business.api.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class TestQuestion implements Parcelable {
    public TestQuestion(){}
    public TestQuestion(Parcel src){
        readFromParcel(src);
    }

    private String id;
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Set and parceled, but there is no getter.
     */
    private String testId;
    public void setTestId(String testId) {
        this.testId = testId;
    }

    private String number;
    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    private String name;
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private ArrayList<TestQuestionOption> options;
    public ArrayList<TestQuestionOption> getOptions() {
        return options;
    }

    public void setOptions(ArrayList<TestQuestionOption> options) {
        this.options = options;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.testId);
        dest.writeString(this.number);
        dest.writeString(this.name);
        // writeTypedList records the size, or -1 for a null list. createTypedArrayList therefore
        // restores null for a null list and an empty list for an empty one.
        dest.writeTypedList(this.options);
    }

    private void readFromParcel(Parcel src) {
        this.id = src.readString();
        this.testId = src.readString();
        this.number = src.readString();
        this.name = src.readString();
        // Reading must follow the write order exactly: four strings first, then the list.
        this.options = src.createTypedArrayList(TestQuestionOption.CREATOR);
    }

    public static final Creator<TestQuestion> CREATOR = new Creator<TestQuestion>()
    {
        public TestQuestion createFromParcel(Parcel src) {
            return new TestQuestion(src);
        }

        @Override
        public TestQuestion[] newArray(int size) {
            return new TestQuestion[size];
        }
    };
}
