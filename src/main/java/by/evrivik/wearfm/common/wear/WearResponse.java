/*
 * Carries a request code, a status code and optional string data. It goes as JSON over a channel
 * and can also be written to a Parcel.
 */
package by.evrivik.wearfm.common.wear;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.List;

public class WearResponse implements Parcelable {

    public final int requestCode;
    public final int statusCode;
    public final List<String> data;

    public WearResponse(int requestCode, int statusCode, String... data) {
        this.requestCode = requestCode;
        this.statusCode = statusCode;
        // Missing data or an empty array is stored as null, so readers must check for null rather
        // than for an empty list.
        this.data = data != null && data.length > 0 ? Arrays.asList(data) : null;
    }

    private WearResponse(Parcel in) {
        // The field order must match writeToParcel: two ints, then the string list.
        requestCode = in.readInt();
        statusCode = in.readInt();
        data = in.createStringArrayList();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "requestCode=" + requestCode
               + ", statusCode=" + statusCode
               + ", data=" + data;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(requestCode);
        dest.writeInt(statusCode);
        dest.writeStringList(data);
    }

    public static final Creator<WearResponse> CREATOR = new Creator<WearResponse>() {
        @Override
        public WearResponse createFromParcel(Parcel in) {
            return new WearResponse(in);
        }

        @Override
        public WearResponse[] newArray(int size) {
            return new WearResponse[size];
        }
    };
}
