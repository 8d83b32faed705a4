// Stand-in for Toro's PlaybackInfo: resume window and position, parcelable.
package im.ene.toro.media;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Toro's PlaybackInfo also carries volume info and writes it into the parcel; this stub holds only
 * the resume window and position, so nothing else survives a parcel round trip.
 */
public class PlaybackInfo implements Parcelable {
    public static final int INDEX_UNSET = -1;
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private int resumeWindow = INDEX_UNSET;
    private long resumePosition = TIME_UNSET;

    public PlaybackInfo() {}

    public PlaybackInfo(int resumeWindow, long resumePosition) {
        this.resumeWindow = resumeWindow;
        this.resumePosition = resumePosition;
    }

    protected PlaybackInfo(Parcel in) {
        resumeWindow = in.readInt();
        resumePosition = in.readLong();
    }

    public int getResumeWindow() { return resumeWindow; }
    public void setResumeWindow(int resumeWindow) { this.resumeWindow = resumeWindow; }
    public long getResumePosition() { return resumePosition; }

    @Override public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(resumeWindow);
        dest.writeLong(resumePosition);
    }

    public static final Creator<PlaybackInfo> CREATOR = new Creator<PlaybackInfo>() {
        @Override public PlaybackInfo createFromParcel(Parcel in) { return new PlaybackInfo(in); }
        @Override public PlaybackInfo[] newArray(int size) { return new PlaybackInfo[size]; }
    };
}
