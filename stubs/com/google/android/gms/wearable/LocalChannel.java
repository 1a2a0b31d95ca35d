// Stand-in for the Play Services Wearable data layer (see README): not the real library.
package com.google.android.gms.wearable;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A channel is a pipe between its output and its input stream. It parcels as a token, so that a
 * copy passed in an Intent reaches the same pipe. The receiver is told onInputClosed once it has
 * read to the end after the sender closed its stream, and onChannelClosed after that once the
 * channel is closed.
 */
final class LocalChannel implements Channel {
    private static final Map<String, Pipe> PIPES = new ConcurrentHashMap<>();

    final String token;
    private final String nodeId;
    private final String path;

    private LocalChannel(String token, String nodeId, String path) {
        this.token = token;
        this.nodeId = nodeId;
        this.path = path;
    }

    static LocalChannel open(String nodeId, String path) {
        LocalChannel channel = new LocalChannel(UUID.randomUUID().toString(), nodeId, path);
        PIPES.put(channel.token, channel.new Pipe());
        return channel;
    }

    @Override
    public String getNodeId() {
        return nodeId;
    }

    @Override
    public String getPath() {
        return path;
    }

    private <R extends com.google.android.gms.common.api.Result> PendingResult<R> stream(boolean input) {
        Pipe pipe = PIPES.get(token);
        Status status = pipe == null ? new Status(8, "Channel closed") : Status.RESULT_SUCCESS;
        @SuppressWarnings("unchecked")
        R answer = (R) new LocalDataLayer.Answer(status, pipe == null ? null : input ? pipe.input : pipe.output);
        return new PendingResult<>(answer);
    }

    @Override
    public PendingResult<GetInputStreamResult> getInputStream(GoogleApiClient client) {
        return stream(true);
    }

    @Override
    public PendingResult<GetOutputStreamResult> getOutputStream(GoogleApiClient client) {
        return stream(false);
    }

    @Override
    public PendingResult<Status> close(GoogleApiClient client) {
        Pipe pipe = PIPES.get(token);
        if (pipe != null) {
            pipe.closeChannel();
        }
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }

    /** Copies of one channel (parcelled in Intents) are equal. */
    @Override
    public boolean equals(Object other) {
        return other instanceof LocalChannel && token.equals(((LocalChannel) other).token);
    }

    @Override
    public int hashCode() {
        return token.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(token);
        dest.writeString(nodeId);
        dest.writeString(path);
    }

    public static final Parcelable.Creator<LocalChannel> CREATOR = new Parcelable.Creator<LocalChannel>() {
        @Override
        public LocalChannel createFromParcel(Parcel in) {
            return new LocalChannel(in.readString(), in.readString(), in.readString());
        }

        @Override
        public LocalChannel[] newArray(int size) {
            return new LocalChannel[size];
        }
    };

    /** An unbounded byte queue: writes never block, reads wait for data or the writer's close. */
    private final class Pipe {
        private byte[] buffer = new byte[1024];
        private int start;
        private int end;
        private boolean writerClosed;
        private boolean readerClosed;
        private boolean inputEnded;
        private boolean channelClosed;

        /**
         * Both copies of a channel share this one pipe, so it carries bytes one way only: what is
         * written to either side's output comes out of either side's input. A real channel is
         * bidirectional between two nodes, and each side reads what the other wrote.
         */
        final InputStream input = new InputStream() {
            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                boolean ended;
                synchronized (Pipe.this) {
                    while (start == end && !writerClosed && !readerClosed) {
                        try {
                            Pipe.this.wait();
                        } catch (InterruptedException e) {
                            throw new InterruptedIOException();
                        }
                    }
                    if (readerClosed) {
                        throw new IOException("Stream closed");
                    }
                    if (start < end) {
                        int n = Math.min(len, end - start);
                        System.arraycopy(buffer, start, b, off, n);
                        start += n;
                        return n;
                    }
                    ended = !inputEnded;
                    inputEnded = true;
                }
                if (ended) {
                    LocalDataLayer.INSTANCE.inputClosed(LocalChannel.this);
                    closedIfEnded();
                }
                return -1;
            }

            @Override
            public void close() {
                synchronized (Pipe.this) {
                    readerClosed = true;
                    Pipe.this.notifyAll();
                }
            }
        };

        final OutputStream output = new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                synchronized (Pipe.this) {
                    if (writerClosed || readerClosed) {
                        throw new IOException("Stream closed");
                    }
                    if (end + len > buffer.length) {
                        byte[] bigger = new byte[Math.max(buffer.length * 2, end - start + len)];
                        System.arraycopy(buffer, start, bigger, 0, end - start);
                        end -= start;
                        start = 0;
                        buffer = bigger;
                    }
                    System.arraycopy(b, off, buffer, end, len);
                    end += len;
                    Pipe.this.notifyAll();
                }
            }

            @Override
            public void close() {
                synchronized (Pipe.this) {
                    writerClosed = true;
                    Pipe.this.notifyAll();
                }
            }
        };

        synchronized void closeChannel() {
            channelClosed = true;
            writerClosed = true;
            notifyAll();
            closedIfEnded();
        }

        /** onChannelClosed follows onInputClosed, once the channel is closed and read to its end. */
        private synchronized void closedIfEnded() {
            if (channelClosed && inputEnded && PIPES.remove(token) != null) {
                LocalDataLayer.INSTANCE.channelClosed(LocalChannel.this);
            }
        }
    }
}
