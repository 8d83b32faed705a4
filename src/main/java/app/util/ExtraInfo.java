/*
 * Extends Toro's PlaybackInfo so that one parcelable value can carry a map of per-position
 * PlaybackInfo entries along with the inherited playback state. writeToParcel puts the superclass
 * fields first and the sparse array after them. The parcel constructor reads them back in the same
 * order, so the two must change together.
 */
package app.util;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

/**
 * Wraps a sparse array of im.ene.toro.media.PlaybackInfo entries on top of the superclass state.
 */
public class ExtraInfo extends im.ene.toro.media.PlaybackInfo {

    /**
     * Keyed by int; the reference is final, but the array it points to can still be changed.
     */
    public final SparseArray<im.ene.toro.media.PlaybackInfo> actualInfo;

    public ExtraInfo(SparseArray<im.ene.toro.media.PlaybackInfo> actualInfo) {
        this.actualInfo = actualInfo;
    }

    @Override
    public String toString() {
        return "ExtraInfo{" +
                "actualInfo=" + actualInfo +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeSparseArray(actualInfo);
    }

    protected ExtraInfo(Parcel parcel) {
        super(parcel);
        // PlaybackInfo's class loader is passed so that the nested parcelable entries can be
        // recreated.
        actualInfo = parcel.readSparseArray(im.ene.toro.media.PlaybackInfo.class.getClassLoader());
    }

    /**
     * Both createFromParcel variants ignore any supplied class loader and call the parcel
     * constructor.
     */
    public static final Parcelable.Creator<ExtraInfo> CREATOR = new Parcelable.ClassLoaderCreator<ExtraInfo>() {
        @Override
        public ExtraInfo createFromParcel(Parcel parcel, ClassLoader classLoader) {
            return new ExtraInfo(parcel);
        }

        @Override
        public ExtraInfo createFromParcel(Parcel parcel) {
            return new ExtraInfo(parcel);
        }

        @Override
        public ExtraInfo[] newArray(int i) {
            return new ExtraInfo[i];
        }
    };

}
