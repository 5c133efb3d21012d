/*
 * One track's fields as strings, passed across the player binder as a Parcelable. The parcel
 * constructor reads the fields in the same order that writeToParcel writes them. Adding a field
 * means adding it to both at the same position, or every later field reads the wrong value.
 */
package com.prinerix.eq.booster.music.player.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track. It crosses the player binder, so it is parcelled field by field in declaration order.
 */
public class Music implements Parcelable {
    public String id;
    public String author;
    public String title;
    public String lrc;
    public String pic;
    public String url;
    /**
     * Milliseconds as text.
     */
    public String duration;

    /**
     * Lets callers build a track field by field.
     */
    public Music() {
    }

    protected Music(Parcel in) {
        id = in.readString();
        author = in.readString();
        title = in.readString();
        lrc = in.readString();
        pic = in.readString();
        url = in.readString();
        duration = in.readString();
    }

    /**
     * Parcelable requires this static CREATOR, which rebuilds tracks and arrays of tracks on the
     * receiving side.
     */
    public static final Creator<Music> CREATOR = new Creator<Music>() {
        @Override
        public Music createFromParcel(Parcel in) {
            return new Music(in);
        }

        @Override
        public Music[] newArray(int size) {
            return new Music[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because a track carries only strings, no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(author);
        dest.writeString(title);
        dest.writeString(lrc);
        dest.writeString(pic);
        dest.writeString(url);
        dest.writeString(duration);
    }
}
