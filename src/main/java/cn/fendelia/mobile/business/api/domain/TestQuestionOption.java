/*
 * Holds one answer choice of a test question, with its id, owning question id, text and label, as
 * a Parcelable. TestQuestion parcels its options through this class's CREATOR.
 */
package cn.fendelia.mobile.business.api.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class TestQuestionOption implements Parcelable {
    public TestQuestionOption(){}
    public TestQuestionOption(Parcel src){
        readFromParcel(src);
    }

    private String id;
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    private String questionId;
    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    private String name;
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * label has a setter but no getter, yet it is still parceled.
     */
    private String label;
    public void setLabel(String label) {
        this.label = label;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes four strings in a fixed order, which readFromParcel must follow field for field.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.questionId);
        dest.writeString(this.name);
        dest.writeString(this.label);
    }

    private void readFromParcel(Parcel src) {
        this.id = src.readString();
        this.questionId = src.readString();
        this.name = src.readString();
        this.label = src.readString();
    }

    /**
     * Used by TestQuestion's createTypedArrayList and by any Parcel read of a single option.
     */
    public static final Creator<TestQuestionOption> CREATOR = new Creator<TestQuestionOption>()
    {
        public TestQuestionOption createFromParcel(Parcel src) {
            return new TestQuestionOption(src);
        }

        @Override
        public TestQuestionOption[] newArray(int size) {
            return new TestQuestionOption[size];
        }
    };
}
