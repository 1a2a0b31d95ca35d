/*
 * Runs file copy, move and delete requests in a started Android service, one request at a time on
 * a background HandlerThread. The service shows a foreground notification with progress and a
 * cancel button, and publishes ProgressEvents to bound clients. start() packs a request into
 * intent extras, and onStartCommand turns them into a TransferRequest that it queues as a Message
 * tagged with its start id. handleMessage checks the request, walks the items recursively through
 * processItems and copyFile, and emits events. The main thread sets a shared cancel flag, which
 * the worker checks between items and after every buffer write.
 */
package by.evrivik.wearfm.common.service;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import by.evrivik.wearfm.shared.ColorRes;
import by.evrivik.wearfm.shared.DrawableRes;
import by.evrivik.wearfm.shared.StringRes;
import by.evrivik.wearfm.shared.model.FileItem;
import by.evrivik.wearfm.shared.util.FileUtils;
import by.evrivik.wearfm.shared.util.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class FileWorkerService extends Service {

    private static final String logTag = FileWorkerService.class.getSimpleName();

    /**
     * Intent action sent by the notification's cancel button; onStartCommand checks it before
     * reading any extras.
     */
    private static final String actionCancel = FileWorkerService.class.getName() + ".ACTION_CANCEL";

    /**
     * Keys carry the fully qualified class name as a prefix; start() writes them and
     * onStartCommand reads them back.
     */
    private static final String extraFileItems = FileWorkerService.class.getName() + ".EXT_FILE_ITEMS";
    private static final String extraDestDir = FileWorkerService.class.getName() + ".EXT_DEST_DIR";
    private static final String extraMode = FileWorkerService.class.getName() + ".EXT_MODE";
    private static final String extraNotificationIntentClass = FileWorkerService.class.getName() + ".EXT_NOTIFICATION_INTENT_CLASS";

    /**
     * Rebuilt from intent extras in onStartCommand and handed to the handler as Message.obj; any
     * field can be null when an extra is absent, which handleMessage checks before use.
     */
    private static class TransferRequest {
        private List<FileItem> items;

        @Nullable
        private File destDir;

        private TransferMode mode;

        private Class<?> notificationIntentClass;
    }

    /**
     * Each mode's labelRes string begins the notification title; the enum travels through the
     * intent as a Serializable extra.
     */
    public enum TransferMode {
        COPY(StringRes.mode_copying), MOVE(StringRes.mode_moving), DELETE(StringRes.mode_deleting);

        public final int labelRes;

        TransferMode(int labelRes) {
            this.labelRes = labelRes;
        }
    }

    /**
     * A single event type covers every state: canceled, complete, a non-null error, or otherwise
     * in progress. progress is a percentage that means something only when indeterminate is false.
     */
    public static class ProgressEvent {
        @Nullable
        public final String fileName;
        public final boolean canceled;
        public final int progress;
        public final boolean indeterminate;
        public final boolean complete;
        @Nullable
        public final TransferMode mode;
        @Nullable
        public final Throwable error;

        private ProgressEvent(boolean canceled, @Nullable String fileName, int progress, boolean indeterminate, boolean complete, @Nullable TransferMode mode, @Nullable Throwable error) {
            this.canceled = canceled;
            this.fileName = fileName;
            this.progress = progress;
            this.indeterminate = indeterminate;
            this.complete = complete;
            this.mode = mode;
            this.error = error;
        }

        @Override
        public String toString() {
            // canceled takes precedence over complete, and error events have no branch of their
            // own; an error event built by handleMessage prints as "in_progress null / 0%".
            return this.canceled ? "canceled" : (this.complete ? "complete" : ("in_progress " + this.fileName + " / " + (this.indeterminate ? "indeterminate" : this.progress + "%")));
        }
    }

    /**
     * Thrown by copyFile before any byte is written, when the source is larger than the free space
     * reported for the destination.
     */
    public static class NoSpaceException extends IOException {
        NoSpaceException(long availableBytes, long totalBytes, File dir) {
            super("No space left on storage" + " (" + dir.getPath() + "): free " + FileUtils.formatSize(availableBytes, true) + " of " + FileUtils.formatSize(totalBytes, true));
        }
    }

    /**
     * Every binder returns the same PublishSubject, so a client receives only the events emitted
     * after it subscribes; earlier ones are not replayed.
     */
    public class LocalBinder extends Binder {
        public Observable<ProgressEvent> getEvents() {
            return serviceHandler.progressSubject;
        }
    }

    /**
     * Starts a transfer of the items; destDir is null for DELETE. The notification opens
     * notificationActivity.
     */
    public static void start(Context context, ArrayList<FileItem> items, @Nullable File destDir, TransferMode mode, Class<?> notificationActivity) {
        // Each call queues a separate request behind any that are already running; nothing is
        // merged.
        Intent intent = new Intent(context, FileWorkerService.class);
        intent.putParcelableArrayListExtra(extraFileItems, items);
        intent.putExtra(extraDestDir, destDir);
        intent.putExtra(extraMode, mode);
        intent.putExtra(extraNotificationIntentClass, notificationActivity);
        context.startService(intent);
    }

    /**
     * Handles every message on the HandlerThread's looper, so requests run strictly one after
     * another. canceled and currentRequest are also touched by cancel(), which runs on the thread
     * that calls onStartCommand.
     */
    private final class ServiceHandler extends Handler {
        /**
         * The only message type; hasMessages(MSG_COMMAND) tells handleMessage whether more
         * requests are waiting.
         */
        private final static int MSG_COMMAND = 0;

        private final NotificationManager notificationManager;
        private final PublishSubject<ProgressEvent> progressSubject;

        private TransferRequest currentRequest;

        private NotificationCompat.Builder notificationBuilder;

        /**
         * Set by cancel() or after an InterruptedException; while it is true, handleMessage
         * ignores queued requests.
         */
        private volatile boolean canceled;

        @SuppressLint("CheckResult")
        ServiceHandler(Context context, Looper looper) {
            super(looper);

            progressSubject = PublishSubject.create();
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Every event redraws the notification, and an error that ends the subject takes the
            // service out of the foreground.
            progressSubject
                    .subscribe(
                            ServiceHandler.this::updateNotification,
                            throwable -> stopForeground(true)
                    );

        }

        @Override
        public void handleMessage(Message msg) {
            // Turns false only when processing throws an IOException, which suppresses the final
            // "complete" event.
            boolean ok = true;

            currentRequest = null;

            // A null obj comes from onStartCommand receiving a null intent.
            if (msg.obj != null && !isCanceled()) {
                currentRequest = (TransferRequest) msg.obj;
                // A request runs only with a mode, a non-empty item list, and a destination unless
                // it is DELETE; otherwise it emits nothing but still passes through the stop logic
                // below.
                if (currentRequest.mode != null && currentRequest.items != null && currentRequest.items.size() > 0 &&
                        (currentRequest.mode == TransferMode.DELETE || currentRequest.destDir != null)) {
                    createNotification();
                    // Uses id 1, the same id that updateNotification posts under, so progress
                    // updates replace this notification.
                    startForeground(1, notificationBuilder.build());
                    progressSubject.onNext(new ProgressEvent(false, null, 0, true, false, currentRequest.mode, null));

                    try {
                        processItems(currentRequest.items, currentRequest.destDir);
                    }
                    catch (IOException err) {
                        ok = false;
                        progressSubject.onNext(new ProgressEvent(false, null, 0, false, false, currentRequest.mode, err));
                    }
                    catch (InterruptedException err) {
                        canceled = true;
                        progressSubject.onNext(new ProgressEvent(true, null, 0, false, false, currentRequest.mode, null));
                    }
                }
            }

            // With more requests queued, the notification stays up and the next request rebuilds
            // it; the final event is sent only when the queue is empty.
            if (!hasMessages(MSG_COMMAND)) {
                // After a failed transfer (ok is false) or a cancel, no "complete" event is
                // built, so callers see the error or cancel event as the last event for the
                // request.
                if (ok && !isCanceled()) {
                    progressSubject.onNext(new ProgressEvent(canceled, null, 0, false, true, currentRequest == null ? null : currentRequest.mode, null));
                }
                stopForeground(true);
            }

            // stopSelfResult stops the service only when msg.arg1 is the latest start id, so the
            // service stays alive while later requests are queued.
            if (stopSelfResult(msg.arg1)) {
                Log.v(logTag, "Service stopped");
                stopForeground(true);
            }

            // Cleared so that a cancel() arriving after this request has ended emits nothing.
            currentRequest = null;
        }

        private void createNotification() {
            Context context = getApplicationContext();

            // Creating a channel with an existing id does not make a duplicate; the null sound
            // keeps each progress update silent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelId = "wearfm";
                NotificationChannel notificationChannel = new NotificationChannel(channelId, "channel", NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setSound(null, null);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            // For example, COPY into /sdcard/Music gives the copy label followed by " to
            // /sdcard/Music", while DELETE gives its label followed by "...".
            String title = context.getString(currentRequest.mode.labelRes);
            if (currentRequest.mode == TransferMode.COPY || currentRequest.mode == TransferMode.MOVE) {
                title += " to " + currentRequest.destDir.getPath();
            }
            else {
                title += "...";
            }

            Intent notificationIntent = new Intent(getApplicationContext(), currentRequest.notificationIntentClass);
            // Tapping the notification opens the activity class that was passed to start().
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Intent cancelIntent = new Intent(context, FileWorkerService.class);
            cancelIntent.setAction(actionCancel);
            // Request code 1, unlike the 0 used for the content intent, keeps the two
            // PendingIntents distinct; tapping delivers actionCancel to onStartCommand.
            PendingIntent cancelPendingIntent = PendingIntent.getService(context, 1, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Action cancelAction = new NotificationCompat.Action.Builder(
                    DrawableRes.ic_action_cancel,
                    context.getString(android.R.string.cancel),
                    cancelPendingIntent
            ).build();


            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "wearfm");
            builder.setSmallIcon(DrawableRes.ic_stat_notify);
            builder.setColor(ContextCompat.getColor(context, ColorRes.color_primary));
            builder.setContentTitle(title);
            builder.setContentText("");
            // The bar stays indeterminate until the first event calls updateNotification.
            builder.setProgress(0, 0, true);
            builder.addAction(cancelAction);
            builder.setContentIntent(contentIntent);

            notificationBuilder = builder;
        }

        private void updateNotification(ProgressEvent e) {
            // For example, progress 42 on a.mp3 shows "42% - a.mp3"; events that carry no file
            // name show "null" in place of the name.
            notificationBuilder.setContentText(e.progress + "% - " + e.fileName);
            notificationBuilder.setProgress(100, e.progress, e.indeterminate);
            notificationManager.notify(1, notificationBuilder.build());
        }

        /**
         * Files are copied, moved or deleted directly. A directory maps to destDir/name, its
         * children are handled by a recursive call, and then the directory itself is removed for
         * MOVE or DELETE. Items that are not FILE places, or whose file is null or missing, are
         * skipped.
         */
        private void processItems(@NonNull List<FileItem> items, @Nullable File destDir) throws IOException, InterruptedException {
            for (FileItem i: items) {
                // A cancel seen here returns normally rather than throwing, so handleMessage sees
                // no error, and the set flag still keeps the "complete" event from being sent.
                if (isCanceled()) break;

                if (i.place != FileItem.Place.FILE || i.file == null || !i.file.exists()) {
                    continue;
                }

                progressSubject.onNext(new ProgressEvent(canceled, i.file.getName(), 0, true, false, currentRequest.mode, null));
                if (i.file.isFile()) {
                    if (currentRequest.mode == TransferMode.COPY || currentRequest.mode == TransferMode.MOVE) {
                        copyFile(i.file, destDir, currentRequest.mode);
                    }
                    else if (currentRequest.mode == TransferMode.DELETE) {
                        deleteFile(i.file);
                    }
                }
                else if (i.file.isDirectory()) {
                    // For DELETE, destDir is null, so this is a bare relative name that appears
                    // only in log messages.
                    File newDestDir = new File(destDir, i.file.getName());

                    List<FileItem> list = null;
                    try {
                        File[] files = i.file.listFiles();
                        if (files != null && files.length > 0) {
                            // fromArray runs on no scheduler, so blockingGet finishes
                            // synchronously on this thread.
                            list = Observable.fromArray(files).map(f -> new FileItem(FileItem.Place.FILE, f)).toList().blockingGet();
                        }
                    }
                    catch (SecurityException e) {
                        Log.w(logTag, "Error: can't get files list in \"" + i.file.getPath() + "\"", e);
                    }

                    // list stays null when the directory is empty, when listFiles returns null, or
                    // when it throws a SecurityException.
                    if (list != null) {
                        processItems(list, newDestDir);
                    }
                    else if (destDir != null) {
                        // An empty directory has no file whose copy would create it.
                        newDestDir.mkdirs();
                    }

                    if (currentRequest.mode == TransferMode.MOVE || currentRequest.mode == TransferMode.DELETE) {
                        // File.delete removes only an empty directory, so a directory with a child
                        // that was skipped or failed stays in place and the failure is only
                        // logged.
                        if (i.file.delete()) {
                            Log.v(logTag, "Dir moved:  \"" + i.file.getPath() + "\" to \"" + newDestDir.getPath() + "\"");
                        }
                        else {
                            Log.e(logTag, "Error: can't delete source dir \"" + i.file.getPath() + "\"");
                        }
                    }
                    else {
                        Log.v(logTag, "Dir copied:  \"" + i.file.getPath() + "\" to \"" + newDestDir.getPath() + "\"");
                    }
                }
            }
        }

        private void copyFile(@Nullable File s, @Nullable File destDir, TransferMode mode) throws IOException, InterruptedException {
            // An early return skips this file without error; processItems carries on with the next
            // item.
            if (s == null || destDir == null || isCanceled()) {
                return;
            }

            if (!destDir.exists() && !destDir.mkdirs()) {
                Log.e(logTag, "Error: can't create destination dir \"" + destDir.getPath() + "\"");
                return;
            }

            // The whole file size is compared with the free space; a 10 MB file against 8 MB free
            // throws NoSpaceException, and handleMessage's IOException catch then ends the
            // request.
            final long fileSize = s.length();

            StorageUtils.SpaceInfo si = StorageUtils.getStorageInfo(destDir);
            if (fileSize > si.availableBytes) {
                throw new NoSpaceException(si.availableBytes, si.totalBytes, destDir);
            }

            File d = FileUtils.uniqueFile(destDir, s.getName());
            // If FileUtils.uniqueFile returns a path that already exists, the file is skipped
            // rather than overwritten.
            if (d.exists()) {
                Log.e(logTag, "Error: can't create output file (already exists) \"" + d.getPath() + "\"");
                return;
            }

            long copiedBytes = 0;
            // uptimeMillis is monotonic, so changes to the wall clock do not disturb the
            // throttling below.
            long timeStarted = SystemClock.uptimeMillis();
            long timeProgressUpdated = timeStarted;

            try (InputStream is = new FileInputStream(s);
                 OutputStream os = new FileOutputStream(d)) {
                byte[] buf = new byte[4096];
                int len;

                // read returns -1 at the end of the stream, which ends the loop.
                while ((len = is.read(buf)) > 0) {
                    os.write(buf, 0, len);
                    copiedBytes += len;

                    // Checked after every 4 KB write, so a cancel stops the copy within one
                    // buffer.
                    if (isCanceled()) {
                        throw new InterruptedException();
                    }

                    // first progress update after 1 s, then at most every 500 ms
                    long now = SystemClock.uptimeMillis();
                    if (now - timeStarted > 1000 && now - timeProgressUpdated > 500) {
                        // The float arithmetic avoids long division, which would give 0 until the
                        // copy was done; 3,000,000 of 12,000,000 bytes gives 25.
                        progressSubject.onNext(new ProgressEvent(canceled, s.getName(), (int) (1.0f * copiedBytes / fileSize * 100.0f), false, false, mode, null));
                        timeProgressUpdated = now;
                    }
                }

                os.flush();
            }
            catch (FileNotFoundException e) {
                Log.e(logTag, "Error: source file not found \"" + s.getPath() + "\"");
                throw e;
            }
            catch (InterruptedException e) {
                Log.w(logTag, "Command canceled");
                // The partial output is removed, and the rethrow reaches handleMessage, which
                // emits the cancel event.
                d.delete();
                throw e;
            }
            catch (IOException e) {
                Log.e(logTag, "Error: copy file \"" + s.getPath() + "\" to \"" + d.getPath() + "\"", e);
                d.delete();
                throw e;
            }

            // The source is removed only after a complete copy, because every failure in the copy
            // block is rethrown before reaching this point, and the part written is deleted.
            if (mode == TransferMode.MOVE) {
                if (s.delete()) {
                    Log.v(logTag, "File moved:  \"" + s.getPath() + "\" to \"" + d.getPath() + "\"");
                }
                else {
                    Log.e(logTag, "Error: can't delete source file \"" + s.getPath() + "\"");
                }
            }
            else {
                Log.v(logTag, "File copied:  \"" + s.getPath() + "\" to \"" + d.getPath() + "\"");
            }
        }

        /**
         * A failed delete is only logged, so processItems continues with the remaining items.
         */
        private void deleteFile(@Nullable File file) {
            if (file == null) return;

            if (!file.exists()) {
                Log.w(logTag, "Error: file not exists \"" + file.getPath() + "\"");
            }

            if (!file.delete()) {
                Log.e(logTag, "Error: can't delete source file \"" + file.getPath() + "\"");
            }
        }

        /**
         * Called on the onStartCommand thread while the worker may be busy. Its event updates the
         * notification right away, before the copy loop notices the flag.
         */
        synchronized void cancel() {
            canceled = true;
            // With no request in hand (it has ended, or none came yet) there is nothing to report.
            TransferRequest request = currentRequest;
            if (request != null) {
                progressSubject.onNext(new ProgressEvent(true, null, 0, false, false, request.mode, null));
            }
        }

        private synchronized boolean isCanceled() {
            return canceled;
        }
    }

    /**
     * Both fields are written in onCreate and read from other threads, hence volatile.
     */
    private volatile Looper serviceLooper;
    private volatile ServiceHandler serviceHandler;

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // All requests run on this single thread, which keeps them in order.
        HandlerThread thread = new HandlerThread("IntentService[" + logTag + "]");
        thread.start();

        serviceLooper = thread.getLooper();
        serviceHandler = new ServiceHandler(this, serviceLooper);
    }

    @Override
    public void onDestroy() {
        // Quitting the looper discards queued requests and ends the worker thread after the
        // current message.
        serviceLooper.quit();
        stopForeground(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // stopSelf() with no start id stops the service even when later requests are still queued.
        if (intent != null && actionCancel.equals(intent.getAction())) {
            serviceHandler.cancel();
            stopSelf();

            return START_NOT_STICKY;
        }

        // The system can pass a null intent to onStartCommand; the resulting null obj is accepted
        // by handleMessage.
        TransferRequest request = null;

        if (intent != null) {
            request = new TransferRequest();
            request.items = intent.getParcelableArrayListExtra(extraFileItems);
            request.destDir = (File) intent.getSerializableExtra(extraDestDir);
            request.mode = (TransferMode) intent.getSerializableExtra(extraMode);
            request.notificationIntentClass = (Class) intent.getSerializableExtra(extraNotificationIntentClass);
        }

        Message message = serviceHandler.obtainMessage();
        message.what = ServiceHandler.MSG_COMMAND;
        // arg1 carries the start id that handleMessage passes to stopSelfResult.
        message.arg1 = startId;
        message.obj = request;
        message.sendToTarget();

        // The intent is redelivered after the process is killed, until stopSelfResult has been
        // called with its start id.
        return START_REDELIVER_INTENT;
    }

}
