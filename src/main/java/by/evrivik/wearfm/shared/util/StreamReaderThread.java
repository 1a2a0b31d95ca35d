package by.evrivik.wearfm.shared.util;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * Reads a stream on its own thread and passes newline-separated lines to the listener on that
 * thread.
 */
public class StreamReaderThread extends Thread {

    private static final String TAG = StreamReaderThread.class.getSimpleName();

    public interface LineListener {
        void onLine(String line);
    }

    private final InputStream stream;
    private final LineListener listener;

    public StreamReaderThread(InputStream stream, LineListener listener) {
        this.stream = stream;
        this.listener = listener;
    }

    /**
     * Closing the stream is what unblocks a read() in progress. The interrupt flag alone does not.
     */
    @Override
    public void interrupt() {
        super.interrupt();
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        Log.v(TAG, "InputStreamReaderThread started");
        // Characters are decoded across reads, so one split by a read boundary stays whole.
        Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8);
        char[] chars = new char[1024];
        StringBuilder sb = new StringBuilder();
        while (!isInterrupted() && !interrupted()) {
            int read;
            try {
                read = reader.read(chars);
            } catch (IOException e) {
                // An exception after interrupt() is expected because interrupt closes the stream.
                // Only other failures print a trace.
                if (isInterrupted()) {
                    Log.v(TAG, "InputStreamReaderThread interrupted");
                } else {
                    e.printStackTrace();
                }
                break;
            }
            if (read > 0) {
                sb.append(chars, 0, read);
            }
            if (sb.length() > 0) {
                // Every whole line in the buffer is delivered before the next read, which may
                // block. Empty lines are dropped, but their newline is consumed.
                int pos;
                while ((pos = sb.indexOf("\n")) != -1) {
                    String line = sb.substring(0, pos);
                    sb.delete(0, pos + 1);
                    if (line.length() > 0) {
                        listener.onLine(line);
                    }
                }
            }
            // Without a newline the buffer is capped at 1,048,576 chars. Past that, the whole
            // buffer goes out as one line.
            if (sb.length() > 1024 * 1024) {
                listener.onLine(sb.toString());
                sb.delete(0, sb.length());
            }
        }
        // Closed only when reading ends, so a line that arrives over several reads stays whole.
        try {
            stream.close();
        } catch (IOException ignored) {
        }
        Log.v(TAG, "InputStreamReaderThread stopped");
    }

}
