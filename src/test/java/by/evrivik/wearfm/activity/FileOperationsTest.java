/*
 * Tests copy, move and delete from the watch file list, carried out through the menu and
 * FileWorkerService, and reuses WatchTest's activity setup and helpers. Each test starts inside a
 * src folder holding a five-byte a.txt, with an empty dest folder beside it. A test selects rows
 * by long click, picks a menu item, pastes into dest, and waits for the completion toast before
 * checking the files on disk. The cancel tests bind to the service themselves and block its event
 * stream at a chosen event with a latch, so the notification's cancel arrives while the worker is
 * still in the middle of a file.
 */
package by.evrivik.wearfm.activity;

import static by.evrivik.wearfm.activity.WatchTest.STORAGE;
import static by.evrivik.wearfm.activity.WatchTest.currentList;
import static by.evrivik.wearfm.activity.WatchTest.row;
import static by.evrivik.wearfm.activity.WatchTest.rows;
import static by.evrivik.wearfm.activity.WatchTest.tap;
import static by.evrivik.wearfm.activity.WatchTest.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.ViewGroup;
import android.widget.TextView;

import by.evrivik.wearfm.R;
import by.evrivik.wearfm.common.service.FileWorkerService;

import io.reactivex.functions.Predicate;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.LockSupport;

/** W5 file operations through FileWorkerService, and W6 ConfirmActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "watch")
public class FileOperationsTest {
    /**
     * A plain WatchTest instance whose setUp and tearDown are called by hand, which gives access
     * to its app, host, storage and activity.
     */
    private final WatchTest screen = new WatchTest();
    private File src;
    private File dest;

    @Before
    public void setUp() throws Exception {
        // The activity subscribes to the service's events as soon as it is connected.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // The io scheduler hook is set before setUp builds the activity, so the activity's
        // subscriptions already see the trampoline.
        screen.setUp();
        shadowOf(screen.app).grantPermissions(STORAGE);
        src = new File(screen.storage, "src");
        dest = new File(screen.storage, "dest");
        assertTrue(dest.mkdirs());
        // Reports 100,000 free blocks for storage, so the free-space check lets the ordinary
        // copies through. The last test narrows this for dest alone.
        ShadowStatFs.registerStats(screen.storage, 100_000, 100_000, 100_000);
        write(new File(src, "a.txt"), 0);
        // write creates src and an empty a.txt, then its content is replaced by the five bytes
        // that movesAFileLeavingNoSource checks as the length.
        Files.write(new File(src, "a.txt").toPath(), "hello".getBytes());
        tap(screen.host, screen.activity, "Storage");
        // Every test begins with the src list on screen, reached through the Storage place.
        tap(screen.host, screen.activity, "src/");
    }

    @After
    public void tearDown() {
        screen.tearDown();
        // The RxJava hooks are reset after the activity is torn down, so no test leaves the
        // trampoline in place for the next one.
        RxJavaPlugins.reset();
    }

    private void select(String... names) {
        for (String name : names) {
            // A long click selects a row, and repeated long clicks add to the selection.
            row(currentList(screen.activity), name).performLongClick();
        }
    }

    private void menu(String item) {
        ViewGroup menu = screen.activity.findViewById(R.id.recyclerview_menu);
        // Lets pending work run before the item is looked up, so the menu already shows the items
        // for the current selection.
        screen.host.runFor(20);
        row(menu, item).performClick();
    }

    /** Goes to the folder beside this one, a fresh list of it. */
    private void openBeside(String folder) {
        // Going up and back down builds a new list, which is what tap waits for. It also shows
        // files written after the list was first loaded.
        tap(screen.host, screen.activity, "..");
        tap(screen.host, screen.activity, folder);
    }

    private void pasteInto(String folder) {
        openBeside(folder);
        menu("Paste");
    }

    private void awaitToast(String text) {
        // Host.runUntil keeps running until the latest toast's text equals the expected text, with
        // the text also serving as the wait's label.
        screen.host.runUntil(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void copiesFilesAndFoldersWithProgressAndANewNameBesideAnExistingOne() throws Exception {
        // A fixed seed gives the same 20,000 bytes on every run, so the copy can be compared byte
        // for byte.
        byte[] data = new byte[20_000];
        new Random(1).nextBytes(data);
        Files.write(write(new File(src, "b.bin"), 0).toPath(), data);
        write(new File(src, "folder/inner.txt"), 3);
        // dest already holds an a.txt, so the copied one must take the free name a (1).txt.
        write(new File(dest, "a.txt"), 1);
        openBeside("src/");

        select("a.txt", "b.bin", "folder/");
        menu("Copy");
        pasteInto("dest/");
        awaitToast("Copying complete");
        screen.host.runFor(50);
        // Folders are listed before files, each group in name order, with .. first. The untouched
        // a.txt in dest sits beside the renamed copy.
        assertEquals(Arrays.asList("..", "folder/", "a (1).txt", "a.txt", "b.bin"), rows(screen.activity));

        assertEquals("hello", new String(Files.readAllBytes(new File(dest, "a (1).txt").toPath())));
        assertArrayEquals(data, Files.readAllBytes(new File(dest, "b.bin").toPath()));
        assertEquals(3, new File(dest, "folder/inner.txt").length());
        // A copy leaves the source in place, unlike the move test below.
        assertTrue(new File(src, "b.bin").exists());
        // After completion, the small progress text still reads Copying....
        assertEquals("Copying...", ((TextView) screen.activity.findViewById(R.id.text_progress_small)).getText().toString());
    }

    @Test
    public void movesAFileLeavingNoSource() {
        select("a.txt");
        menu("Move");
        pasteInto("dest/");
        awaitToast("Moving complete");

        assertFalse(new File(src, "a.txt").exists());
        // The moved file keeps the five bytes of hello.
        assertEquals(5, new File(dest, "a.txt").length());
    }

    @Test
    public void deletesOnlyAfterConfirm() {
        select("a.txt");
        menu("Delete");
        // Delete does not remove anything at once; it starts ConfirmActivity for a result.
        Intent confirm = shadowOf(screen.activity).getNextStartedActivityForResult().intent;
        assertEquals(ConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        // A canceled confirmation, followed by time to run, must leave the file in place.
        shadowOf(screen.activity).receiveResult(confirm, Activity.RESULT_CANCELED, null);
        screen.host.runFor(100);
        assertTrue(new File(src, "a.txt").exists());

        menu("Delete");
        confirm = shadowOf(screen.activity).getNextStartedActivityForResult().intent;
        shadowOf(screen.activity).receiveResult(confirm, Activity.RESULT_OK, null);
        awaitToast("Deleting complete");
        assertFalse(new File(src, "a.txt").exists());
        screen.host.runFor(50);
        // With its only file deleted, the src list shows just the row for going up.
        assertEquals(Arrays.asList(".."), rows(screen.activity));
    }

    /** Holds the worker at the first event that matches, until the latch opens. */
    private void holdWorkerAt(Predicate<FileWorkerService.ProgressEvent> at, CountDownLatch release, AtomicBoolean reached) {
        // Binds with flags 0 and subscribes as soon as the binder arrives. take(1) blocks only at
        // the first matching event. The subscriber runs on the thread that emits, so await holds
        // that thread until the latch opens, and reached is set before blocking so the test can
        // see the hold has begun.
        screen.app.bindService(new Intent(screen.app, FileWorkerService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                ((FileWorkerService.LocalBinder) service).getEvents().filter(at).take(1).subscribe(e -> {
                    reached.set(true);
                    release.await();
                });
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, 0);
    }

    private List<Notification> notifications() {
        // Reads every notification the shadow NotificationManager has been given.
        return shadowOf((NotificationManager) screen.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static void send(PendingIntent intent) {
        try {
            intent.send();
        } catch (PendingIntent.CanceledException e) {
            // A canceled PendingIntent fails the test, rather than the checked exception being
            // declared by every caller.
            throw new AssertionError(e);
        }
    }

    @Test
    public void theNotificationsCancelStopsACopy() {
        // Holds the worker at its first file until the cancel has gone out.
        CountDownLatch canceled = new CountDownLatch(1);
        // The first event carrying a file name holds the worker before it has written the file.
        holdWorkerAt(e -> e.fileName != null, canceled, new AtomicBoolean());
        select("a.txt");
        menu("Copy");
        pasteInto("dest/");
        // Waits until the notification shows 0% for a.txt, which proves the worker is held at the
        // start of that file.
        screen.host.runUntil("progress in the notification", () -> !notifications().isEmpty()
                && "0% - a.txt".equals(String.valueOf(notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT))));

        // The test treats the notification's first action as its cancel.
        PendingIntent cancel = notifications().get(0).actions[0].actionIntent;
        send(cancel);
        awaitToast("Copying canceled");
        // The worker is released only after the cancel toast, so it resumes into a canceled copy
        // and must not create the destination file.
        canceled.countDown();
        screen.host.runFor(100);
        assertFalse(new File(dest, "a.txt").exists());

        // Cancel once more, with nothing left to stop.
        send(cancel);
        // The second cancel only needs to run through without an exception, since the copy has
        // already stopped.
        screen.host.runFor(100);
    }

    @Test
    public void aCopyCanceledHalfwayLeavesNoPartOfTheFile() throws Exception {
        try (RandomAccessFile big = new RandomAccessFile(write(new File(src, "big.bin"), 0), "rw")) {
            // setLength makes the source 64 MiB (64 << 20 bytes) without writing its content.
            big.setLength(64 << 20);
        }
        openBeside("src/");
        select("big.bin");
        menu("Copy");
        // Holds the worker at its first progress within the file until the cancel has gone out;
        // the clock runs fast meanwhile, as progress comes only after the first second.
        CountDownLatch canceled = new CountDownLatch(1);
        AtomicBoolean copying = new AtomicBoolean();
        // Matches the first progress event for big.bin with a known percentage, which marks a copy
        // already under way inside the file.
        holdWorkerAt(e -> "big.bin".equals(e.fileName) && !e.indeterminate, canceled, copying);
        Thread clock = new Thread(() -> {
            while (!copying.get()) {
                // Each pass moves the shadow clock 100 ms ahead and pauses about 0.1 ms of real
                // time, until the worker is held.
                ShadowSystemClock.advanceBy(Duration.ofMillis(100));
                LockSupport.parkNanos(100_000);
            }
        });
        // A daemon thread cannot keep the JVM alive if copying never becomes true.
        clock.setDaemon(true);
        clock.start();
        pasteInto("dest/");
        screen.host.runUntil("copying", copying::get);

        send(notifications().get(0).actions[0].actionIntent);
        awaitToast("Copying canceled");
        canceled.countDown();
        // The worker is released first, then the test waits until any partly written big.bin in
        // dest has been removed.
        screen.host.runUntil("no part of big.bin", () -> !new File(dest, "big.bin").exists());
    }

    @Test
    public void aCopyLargerThanTheFreeSpaceWritesNothing() throws Exception {
        // dest reports 10 blocks with only one free and available. The two-block file below is
        // therefore larger than the free space.
        ShadowStatFs.registerStats(dest, 10, 1, 1);
        write(new File(src, "big.bin"), 2 * ShadowStatFs.BLOCK_SIZE);
        openBeside("src/");
        select("big.bin");
        menu("Copy");
        pasteInto("dest/");
        // The copy is refused before anything is written, so no big.bin appears in dest.
        awaitToast("No space left on storage");
        assertFalse(new File(dest, "big.bin").exists());
    }

    @Test
    public void confirmReturnsOkOnlyThroughItsButton() {
        Intent intent = new Intent(screen.app, ConfirmActivity.class)
                .putExtra(ConfirmActivity.EXTRA_QUESTION, "Delete 2 selected?")
                .putExtra(ConfirmActivity.EXTRA_CONFIRM_BUTTON_TEXT, "Delete");
        // The question and button label come from the intent extras.
        ConfirmActivity confirmed = Robolectric.buildActivity(ConfirmActivity.class, intent).setup().get();
        assertEquals("Delete 2 selected?", ((TextView) confirmed.findViewById(R.id.text_question)).getText().toString());
        assertEquals("Delete", ((TextView) confirmed.findViewById(R.id.text_confirm)).getText().toString());
        confirmed.findViewById(R.id.button_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(confirmed).getResultCode());
        assertTrue(confirmed.isFinishing());

        ConfirmActivity canceled = Robolectric.buildActivity(ConfirmActivity.class, intent).setup().get();
        // The cancel button and back both end with RESULT_CANCELED; only the confirm button gives
        // RESULT_OK.
        canceled.findViewById(R.id.button_cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(canceled).getResultCode());

        ConfirmActivity back = Robolectric.buildActivity(ConfirmActivity.class, intent).setup().get();
        back.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
    }
}
