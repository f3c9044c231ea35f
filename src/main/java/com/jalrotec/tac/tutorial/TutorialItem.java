/*
 * Holds one tutorial page, its URL and a type code where 1 means image and any other value means
 * video. It writes both to a Parcel so the page can pass through fragment arguments.
 */
package com.jalrotec.tac.tutorial;

import android.os.Parcel;
import android.os.Parcelable;

public class TutorialItem implements Parcelable{

    public String sourceUrl;
    public int sourceType;
    // sourceType
    // 1 == image
    // otherwise video

    public TutorialItem(String url, int type)
    {
        sourceUrl = url;
        sourceType = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as a string then an int, and read back in that same order.
        dest.writeString(sourceUrl);
        dest.writeInt(sourceType);
    }

    protected TutorialItem(Parcel in) {
        sourceUrl = in.readString();
        sourceType = in.readInt();
    }

    public static final Creator<TutorialItem> CREATOR = new Creator<TutorialItem>() {
        @Override
        public TutorialItem createFromParcel(Parcel in) {
            return new TutorialItem(in);
        }

        @Override
        public TutorialItem[] newArray(int size) {
            return new TutorialItem[size];
        }
    };
}
