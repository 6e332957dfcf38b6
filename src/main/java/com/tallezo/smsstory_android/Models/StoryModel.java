/*
 * Story metadata that can be passed between Android components as a Parcelable. writeToParcel
 * flattens the seven strings and the line count in a fixed order. CREATOR rebuilds an instance
 * through the protected Parcel constructor, which reads them back in that same order.
 */
package com.tallezo.smsstory_android.Models;

import android.os.Parcel;
import android.os.Parcelable;

public class StoryModel implements Parcelable{
    public String id;
    public String version;
    public String title;
    public String chapters;
    public String image;
    public String by;
    public String description;
    public int lines;

    /**
     * The argument order differs from the parcel order: chapters comes seventh here, after
     * description, so positional callers must match this signature.
     */
    public StoryModel(String id, String version, String title, String image, String by, String description, String chapters, int lines){
        this.id = id;
        this.version = version;
        this.title = title;
        this.image = image;
        this.by = by;
        this.description = description;
        this.chapters =chapters;
        this.lines = lines;
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild StoryModel instances and
     * arrays from a Parcel.
     */
    public static final Parcelable.Creator<StoryModel> CREATOR = new Parcelable.Creator<StoryModel>() {
        @Override
        public StoryModel createFromParcel(Parcel source) {
            return new StoryModel(source);
        }

        @Override
        public StoryModel[] newArray(int size) {
            return new StoryModel[size];
        }
    };

    /**
     * Reads must follow writeToParcel exactly (id, version, title, chapters, image, by,
     * description, then lines); any reordering silently shifts values into the wrong fields.
     */
    protected StoryModel(Parcel in) {
        this.id = in.readString();
        this.version = in.readString();
        this.title = in.readString();
        this.chapters = in.readString();
        this.image = in.readString();
        this.by = in.readString();
        this.description = in.readString();
        this.lines = in.readInt();
    }

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire contract with the Parcel constructor; adding a field means adding
        // it at the same position in both.
        dest.writeString(this.id);
        dest.writeString(this.version);
        dest.writeString(this.title);
        dest.writeString(this.chapters);
        dest.writeString(this.image);
        dest.writeString(this.by);
        dest.writeString(this.description);
        dest.writeInt(this.lines);
    }
}
