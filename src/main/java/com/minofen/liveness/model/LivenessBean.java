/*
 * A Parcelable that carries one session's request and its result in the same object: the caller
 * fills duration, rule and level, and the result fields are filled on return. writeToParcel and
 * the Parcel constructor handle the nine fields in one fixed order, which must stay identical in
 * both. CREATOR is what Android uses to rebuild the object from a Parcel.
 */
package com.minofen.liveness.model;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The request of one liveness session and, when it returns, its result: result is one of
 * ZALivenessSDK.ZA_DETECT_*, and on success the best face image and the cropped face (Base64 JPEG)
 * come with their rectangles.
 */
public class LivenessBean implements Parcelable {

    /**
     * Seconds allowed for each action.
     */
    public float duration = 10f;
    public int result;
    public String resultMsg;
    public int rule;
    public int level;
    public Rect bestFaceRect;
    public String bestImage;
    public Rect croppedFaceRect;
    public String croppedFaceImage;

    public LivenessBean() {
    }

    protected LivenessBean(Parcel in) {
        // Reads mirror writeToParcel field for field, so a new field must be added at the same
        // position in both.
        duration = in.readFloat();
        result = in.readInt();
        resultMsg = in.readString();
        rule = in.readInt();
        level = in.readInt();
        // writeParcelable stores a marker for null, so a missing rectangle comes back as null.
        bestFaceRect = in.readParcelable(Rect.class.getClassLoader());
        bestImage = in.readString();
        croppedFaceRect = in.readParcelable(Rect.class.getClassLoader());
        croppedFaceImage = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(duration);
        dest.writeInt(result);
        dest.writeString(resultMsg);
        dest.writeInt(rule);
        dest.writeInt(level);
        dest.writeParcelable(bestFaceRect, flags);
        dest.writeString(bestImage);
        dest.writeParcelable(croppedFaceRect, flags);
        dest.writeString(croppedFaceImage);
    }

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so no content flags are set.
        return 0;
    }

    public static final Creator<LivenessBean> CREATOR = new Creator<LivenessBean>() {
        @Override
        public LivenessBean createFromParcel(Parcel in) {
            return new LivenessBean(in);
        }

        @Override
        public LivenessBean[] newArray(int size) {
            return new LivenessBean[size];
        }
    };
}
