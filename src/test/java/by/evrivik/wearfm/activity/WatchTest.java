/*
 * Tests the watch MainActivity under Robolectric, starting each test with an empty storage folder
 * and a freshly built activity. Its package-private fields and static helpers also serve
 * FileOperationsTest, which creates a WatchTest and calls setUp and tearDown itself. Lists are
 * read through the fragment in the container, rows are matched by their text, and navigation waits
 * through Host.runUntil until the fragment's view has been replaced. Touch tests build
 * MotionEvents and dispatch them to the window's decor view, so the window's own hit testing picks
 * the target.
 */
package by.evrivik.wearfm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import by.evrivik.wearfm.Host;
import by.evrivik.wearfm.R;
import by.evrivik.wearfm.shared.model.FileItem;
import by.evrivik.wearfm.view.SwipeableLayout;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The watch main screen: W1 browse, W2 storage permission, W3 open files, W4 side menu, W8 phone. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "watch")
public class WatchTest {
    /**
     * The single permission the tests grant or deny for storage access.
     */
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Package-private, so FileOperationsTest can use them through its own WatchTest instance.
     */
    Application app;
    Host host;
    File storage;
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        host = new Host();
        storage = FileItem.STORAGE_ITEM.file;
        // The folder is created if missing, so listFiles below returns an array rather than null.
        assertTrue(storage.isDirectory() || storage.mkdirs());
        // Removes whatever earlier tests left, so the list contents depend only on the current
        // test.
        for (File file : storage.listFiles()) {
            delete(file);
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Lets the activity finish its first loading before a test reads the places list.
        host.runFor(100);
    }

    @After
    public void tearDown() {
        // Takes the activity down in lifecycle order, undoing setup.
        controller.pause().stop().destroy();
    }

    /**
     * Deletes depth first, because a folder can only be removed once it is empty. For a plain
     * file, listFiles returns null, so the loop is skipped. Failed deletes are ignored.
     */
    static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }

    static File write(File file, int size) throws Exception {
        // Missing parent folders are created, so a path like zdir/inner.txt works in one call.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes size zero bytes, so size 0 leaves an empty file. The file is returned so
            // calls can be chained.
            out.write(new byte[size]);
        }
        return file;
    }

    static List<String> texts(ViewGroup group) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            // Each child is cast to TextView, so any row of another type fails the test with a
            // ClassCastException.
            texts.add(((TextView) group.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    static ViewGroup currentList(MainActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // The fragment in the container has the list itself as its root view.
        return (ViewGroup) fragment.getView();
    }

    static List<String> rows(MainActivity activity) {
        return texts(currentList(activity));
    }

    /**
     * Returns the first row whose text matches exactly, including a trailing slash for folders.
     */
    static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i)).getText().toString().equals(text)) {
                return list.getChildAt(i);
            }
        }
        // The failure lists the rows that do exist, to show what the screen held.
        throw new AssertionError("No row " + text + " in " + texts(list));
    }

    /** Taps a row of the current list and waits until the list has changed. */
    static void tap(Host host, MainActivity activity, String text) {
        ViewGroup before = currentList(activity);
        row(before, text).performClick();
        // Waits for a different list object with at least one row. A tap that leads to an empty
        // list therefore never satisfies this wait.
        host.runUntil("list after " + text, () -> currentList(activity) != before && currentList(activity).getChildCount() > 0);
    }

    @Test
    public void browsesPlacesAndFoldersAndGoesBack() throws Exception {
        // Before storage permission, the first screen lists the three places.
        assertEquals(Arrays.asList("Root", "Storage", "Phone"), rows(activity));
        shadowOf(app).grantPermissions(STORAGE);
        write(new File(storage, "b.txt"), 1);
        write(new File(storage, "a.txt"), 1);
        write(new File(storage, "zdir/inner.txt"), 1);
        // adir is left empty and still appears among the folders.
        new File(storage, "adir").mkdirs();

        tap(host, activity, "Storage");
        // At the top of storage there is no .. row, folders come before files, and each group is
        // sorted by name, not by the order of creation.
        assertEquals(Arrays.asList("adir/", "zdir/", "a.txt", "b.txt"), rows(activity));
        tap(host, activity, "zdir/");
        assertEquals(Arrays.asList("..", "inner.txt"), rows(activity));
        tap(host, activity, "..");
        assertEquals(Arrays.asList("adir/", "zdir/", "a.txt", "b.txt"), rows(activity));

        ViewGroup storageList = currentList(activity);
        activity.onBackPressed();
        // Back from the storage list returns to the places, a new list object.
        host.runUntil("places", () -> currentList(activity) != storageList);
        assertEquals(Arrays.asList("Root", "Storage", "Phone"), rows(activity));
    }

    @Test
    public void storageAsksForThePermissionAndToastsWhenDenied() {
        // Without the permission, the click asks for it instead of opening storage.
        row(currentList(activity), "Storage").performClick();
        host.runUntil("permission request", () -> shadowOf(activity).getLastRequestedPermission() != null);
        // A denial toasts and leaves the places list as it was.
        activity.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.access_to_storage_denied), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Root", "Storage", "Phone"), rows(activity));

        ViewGroup places = currentList(activity);
        shadowOf(app).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        host.runUntil("storage list", () -> currentList(activity) != places);
        // Once granted, the storage list opens. Storage was emptied in setUp and has no .. row, so
        // the list has no rows at all.
        assertEquals(0, rows(activity).size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void opensImagesInThePhotoViewAndApksInTheInstaller() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        File image = new File(storage, "IMG.PNG");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A real 8 by 8 PNG, so the photo view has something it can decode.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // 100 zero bytes under an image name, to make decoding fail.
        File broken = write(new File(storage, "broken.jpg"), 100);
        File apk = write(new File(storage, "app.apk"), 100);
        tap(host, activity, "Storage");

        // The upper-case name IMG.PNG must still be opened as an image.
        row(currentList(activity), "IMG.PNG").performClick();
        host.runUntil("photo view", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent photo = shadowOf(app).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), photo.getComponent().getClassName());
        // The photo view gets a file Uri of the image itself.
        assertEquals(Uri.fromFile(image), photo.getData());
        PhotoViewActivity view = Robolectric.buildActivity(PhotoViewActivity.class, photo).setup().get();
        SubsamplingScaleImageView imageView = view.findViewById(R.id.imageview);
        // The view loads its image as it is first drawn.
        Canvas screen = new Canvas(Bitmap.createBitmap(imageView.getWidth(), imageView.getHeight(), Bitmap.Config.ARGB_8888));
        host.runUntil("image loaded", () -> {
            // Draws on each pass, because drawing is what starts and completes the load.
            imageView.draw(screen);
            return imageView.isImageLoaded();
        });
        assertFalse(view.isFinishing());
        // A good image leaves the view open and shows no toast.
        assertNull(ShadowToast.getTextOfLatestToast());

        // A file that holds no image: the view toasts and closes.
        view = Robolectric.buildActivity(PhotoViewActivity.class, new Intent().setData(Uri.fromFile(broken))).setup().get();
        host.runUntil("load error", view::isFinishing);
        assertEquals(app.getString(R.string.error_loading_image), ShadowToast.getTextOfLatestToast());

        row(currentList(activity), "app.apk").performClick();
        host.runUntil("installer", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        // The apk is passed through the app's file provider rather than as a file Uri, with only
        // the read grant set.
        assertEquals("by.evrivik.wearfm.fileprovider", install.getData().getAuthority());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, install.getFlags());
        assertTrue(install.getData().getPath().endsWith(apk.getName()));
        // Android 8 and later refuse the installer to an app that does not ask for it.
        String[] requested = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        assertTrue(Arrays.asList(requested).contains(Manifest.permission.REQUEST_INSTALL_PACKAGES));
    }

    /** A touch on the screen, found by the window's own hit testing. */
    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same moment, and the meta state is 0. The event is
        // recycled once it has been dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        activity.getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
    }

    /** A tap on the view's middle; the finger slides sideways by shift, rests, and lifts. */
    private void tapOn(View view, float shift) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, x + shift, y);
        // The finger rests 100 ms of main-looper time between the slide and the lift.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        touch(MotionEvent.ACTION_UP, x + shift, y);
    }

    @Test
    public void sideMenuTogglesByTapAndSwipeAndListsPlacesAndMenuItems() throws Exception {
        SwipeableLayout menu = activity.findViewById(R.id.layout_menu);
        ViewGroup items = activity.findViewById(R.id.recyclerview_menu);
        View icon = activity.findViewById(R.id.image_action);
        // Closed means not expanded and also unable to scroll further left, that is, fully settled
        // rather than still sliding.
        BooleanSupplier closed = () -> !menu.isExpanded() && !menu.canScrollHorizontally(-1);
        tapOn(icon, 0);
        host.runUntil("menu open", menu::isExpanded);
        assertEquals(Arrays.asList("Root", "Storage", "Phone"), texts(items));
        tapOn(icon, 0);
        host.runUntil("menu closed", closed);

        // A swipe from the strip leftward opens it again.
        float y = menu.getHeight() / 2f;
        // The swipe starts 5 px inside the right edge, crosses to 50, and lifts there.
        touch(MotionEvent.ACTION_DOWN, menu.getWidth() - 5, y);
        touch(MotionEvent.ACTION_MOVE, menu.getWidth() - 100, y);
        touch(MotionEvent.ACTION_MOVE, 50, y);
        touch(MotionEvent.ACTION_UP, 50, y);
        host.runUntil("menu open by swipe", menu::isExpanded);

        // A slow drag in small steps, rested and let go short of halfway, settles back open.
        touch(MotionEvent.ACTION_DOWN, 40, y);
        // Thirty moves of 2 px from 42 to 100, each after 16 ms, then a 300 ms rest, so the
        // release carries almost no speed.
        for (int x = 42; x <= 100; x += 2) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            touch(MotionEvent.ACTION_MOVE, x, y);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        touch(MotionEvent.ACTION_UP, 100, y);
        host.runUntil("menu back open after a short drag", menu::isExpanded);

        // A finger that slides within the touch slop still taps; one that slides past it, but
        // not past twice the slop, taps too, and the open menu closes.
        int slop = ViewConfiguration.get(activity).getScaledTouchSlop();
        // A slide of 0.75 slop stays within the touch slop and still counts as a tap that closes
        // the menu.
        tapOn(icon, slop * 0.75f);
        host.runUntil("menu closed by a shaky tap", closed);
        tapOn(icon, 0);
        host.runUntil("menu open", menu::isExpanded);
        // A slide of 1.5 slop passes the slop but not twice the slop, and still closes the menu.
        tapOn(icon, slop * 1.5f);
        host.runUntil("menu closed by a sliding tap", closed);
        tapOn(icon, 0);
        host.runUntil("menu open", menu::isExpanded);

        // A selected file brings the file list's menu items; a place navigates, on a shaky tap too.
        shadowOf(app).grantPermissions(STORAGE);
        write(new File(storage, "a.txt"), 1);
        // A shaky tap on a place row in the menu still navigates to it.
        tapOn(row(items, "Storage"), slop * 0.75f);
        host.runUntil("storage", () -> rows(activity).contains("a.txt"));
        row(currentList(activity), "a.txt").performLongClick();
        host.runFor(50);
        // With a file selected, the menu shows the three places followed by Copy, Move and Delete.
        assertEquals(Arrays.asList("Root", "Storage", "Phone", "Copy", "Move", "Delete"), texts(items));
    }

    @Test
    public void phoneBringsThePhonesStorageNames() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        // With storage granted, this file in the external storage directory is the one name the
        // Phone reply toast is expected to show.
        write(new File(Environment.getExternalStorageDirectory(), "from-the-phone.txt"), 1);
        row(currentList(activity), "Phone").performClick();
        host.runUntil("phone reply", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("from-the-phone.txt", ShadowToast.getTextOfLatestToast());
    }
}
