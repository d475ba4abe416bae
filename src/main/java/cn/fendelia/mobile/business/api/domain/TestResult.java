/*
 * Carries a test's outcome, its score, result text and detail, all as strings, between components
 * as a Parcelable.
 */
package cn.fendelia.mobile.business.api.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class TestResult implements Parcelable {
    public TestResult(){}
    public TestResult(Parcel src){
        readFromParcel(src);
    }

    /**
     * The score is stored as text, so a caller that needs a number must parse it.
     */
    private String score;
    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    private String result;
    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    private String resultDetail;
    public String getResultDetail() {
        return resultDetail;
    }

    public void setResultDetail(String resultDetail) {
        this.resultDetail = resultDetail;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Written as score, result, detail. readFromParcel reads the same three in the same order, so
     * changing the order on one side only would swap the values.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.score);
        dest.writeString(this.result);
        dest.writeString(this.resultDetail);
    }

    private void readFromParcel(Parcel src) {
        this.score = src.readString();
        this.result = src.readString();
        this.resultDetail = src.readString();
    }

    /**
     * Rebuilds instances through the Parcel constructor, and newArray serves typed array reads.
     */
    public static final Creator<TestResult> CREATOR = new Creator<TestResult>()
    {
        public TestResult createFromParcel(Parcel src) {
            return new TestResult(src);
        }

        @Override
        public TestResult[] newArray(int size) {
            return new TestResult[size];
        }
    };
}
