/*
 * Parcels a bubble tag as an int flag followed by its text, and CREATOR reads them back in that
 * order.
 */
package com.belrazo.binder.ui.annotation.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A bubble tag on a shared page: its text, or its audio when isAudio is set.
 */
public class BubbleTagData implements Parcelable {
    public boolean isAudio;
    public String text;

    public BubbleTagData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean travels as 1 or 0, and on reading any value other than 1 counts as false.
        dest.writeInt(isAudio ? 1 : 0);
        dest.writeString(text);
    }

    public static final Creator<BubbleTagData> CREATOR = new Creator<BubbleTagData>() {
        @Override
        public BubbleTagData createFromParcel(Parcel in) {
            BubbleTagData data = new BubbleTagData();
            data.isAudio = in.readInt() == 1;
            // A null text is written and read back as null.
            data.text = in.readString();
            return data;
        }

        @Override
        public BubbleTagData[] newArray(int size) {
            return new BubbleTagData[size];
        }
    };
}
