/*
 * A plain Parcelable holder of four strings, so a tracker can travel in an Intent or a Bundle.
 */
package com.baidu.wearable.tracker;

import android.os.Parcel;
import android.os.Parcelable;

/** A device that records the data: the phone itself or a bracelet. */
public class Tracker implements Parcelable {

    public String id;
    public String model;
    public String function;
    public String manufacturer;

    public Tracker() {
    }

    /**
     * Must read the fields in the same order writeToParcel writes them (id, model, function,
     * manufacturer), or the values would land in the wrong fields.
     */
    private Tracker(Parcel in) {
        id = in.readString();
        model = in.readString();
        function = in.readString();
        manufacturer = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 since only strings are written and no file descriptors are carried.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(model);
        out.writeString(function);
        out.writeString(manufacturer);
    }

    /**
     * Android looks up this static field by name to rebuild Tracker objects and arrays from a
     * Parcel.
     */
    public static final Creator<Tracker> CREATOR = new Creator<Tracker>() {
        @Override
        public Tracker createFromParcel(Parcel in) {
            return new Tracker(in);
        }

        @Override
        public Tracker[] newArray(int size) {
            return new Tracker[size];
        }
    };
}
