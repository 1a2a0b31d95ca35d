/*
 * A command with a request code, a name and optional string arguments. It travels as JSON over a
 * channel and can also be written to a Parcel.
 */
package by.evrivik.wearfm.common.wear;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.List;

/**
 * Built by the watch, or from a Parcel via CREATOR.
 */
public class WearRequest implements Parcelable {

    public final int requestCode;
    public final String cmd;
    /**
     * A fixed-size list backed by the varargs array, or null when no arguments were given.
     */
    public final List<String> args;

    public WearRequest(int requestCode, String cmd, String... args) {
        this.requestCode = requestCode;
        this.cmd = cmd;
        // As in WearResponse, null or empty args are stored as null.
        this.args = args != null && args.length > 0 ? Arrays.asList(args) : null;
    }

    private WearRequest(Parcel in) {
        // Reads the fields in the same order that writeToParcel writes them: int, string, string
        // list. A null list written there comes back as null.
        requestCode = in.readInt();
        cmd = in.readString();
        args = in.createStringArrayList();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "requestCode=" + requestCode
               + ", cmd=" + cmd
               + ", args=" + args;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(requestCode);
        dest.writeString(cmd);
        dest.writeStringList(args);
    }

    public static final Creator<WearRequest> CREATOR = new Creator<WearRequest>() {
        @Override
        public WearRequest createFromParcel(Parcel in) {
            return new WearRequest(in);
        }

        @Override
        public WearRequest[] newArray(int size) {
            return new WearRequest[size];
        }
    };
}
