// Stand-in for the Play Services Wearable data layer (see README): not the real library.
package com.google.android.gms.wearable;

import android.os.Parcelable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Unlike the real Channel, this stub declares no sendFile, receiveFile or listener methods.
 */
public interface Channel extends Parcelable {

    interface GetInputStreamResult extends Result {
        InputStream getInputStream();
    }

    interface GetOutputStreamResult extends Result {
        OutputStream getOutputStream();
    }

    String getNodeId();

    String getPath();

    PendingResult<GetInputStreamResult> getInputStream(GoogleApiClient client);

    PendingResult<GetOutputStreamResult> getOutputStream(GoogleApiClient client);

    PendingResult<Status> close(GoogleApiClient client);
}
