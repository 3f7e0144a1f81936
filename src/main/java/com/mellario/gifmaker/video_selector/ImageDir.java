package com.mellario.gifmaker.video_selector;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the selector loads, and the video that it hands on to the trimmer.
 */
public class ImageDir {

    public enum Type {
        VEDIO
    }

    /**
     * The video chosen in the selector, passed as the "selectVideo" extra.
     */
    public static class SelectedVideo implements Parcelable {

        private final String filePath;

        public SelectedVideo(String filePath) {
            this.filePath = filePath;
        }

        protected SelectedVideo(Parcel in) {
            filePath = in.readString();
        }

        public String getFilePath() {
            return filePath;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(filePath);
        }

        public static final Creator<SelectedVideo> CREATOR = new Creator<SelectedVideo>() {
            @Override
            public SelectedVideo createFromParcel(Parcel in) {
                return new SelectedVideo(in);
            }

            @Override
            public SelectedVideo[] newArray(int size) {
                return new SelectedVideo[size];
            }
        };
    }
}
