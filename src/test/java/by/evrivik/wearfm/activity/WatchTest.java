package by.evrivik.wearfm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import by.evrivik.wearfm.Host;
import by.evrivik.wearfm.R;
import by.evrivik.wearfm.shared.model.FileItem;
import by.evrivik.wearfm.view.SwipeableLayout;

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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The watch main screen: W1 browse, W2 storage permission, W3 open files, W4 side menu, W8 phone. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "watch")
public class WatchTest {
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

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
        assertTrue(storage.isDirectory() || storage.mkdirs());
        for (File file : storage.listFiles()) {
            delete(file);
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        host.runFor(100);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }

    static File write(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    static List<String> texts(ViewGroup group) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            texts.add(((TextView) group.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    static ViewGroup currentList(MainActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        return (ViewGroup) fragment.getView();
    }

    static List<String> rows(MainActivity activity) {
        return texts(currentList(activity));
    }

    static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i)).getText().toString().equals(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("No row " + text + " in " + texts(list));
    }

    /** Taps a row of the current list and waits until the list has changed. */
    static void tap(Host host, MainActivity activity, String text) {
        ViewGroup before = currentList(activity);
        row(before, text).performClick();
        host.runUntil("list after " + text, () -> currentList(activity) != before && currentList(activity).getChildCount() > 0);
    }

    @Test
    public void browsesPlacesAndFoldersAndGoesBack() throws Exception {
        assertEquals(Arrays.asList("Root", "Storage", "Phone"), rows(activity));
        shadowOf(app).grantPermissions(STORAGE);
        write(new File(storage, "b.txt"), 1);
        write(new File(storage, "a.txt"), 1);
        write(new File(storage, "zdir/inner.txt"), 1);
        new File(storage, "adir").mkdirs();

        tap(host, activity, "Storage");
        assertEquals(Arrays.asList("adir/", "zdir/", "a.txt", "b.txt"), rows(activity));
        tap(host, activity, "zdir/");
        assertEquals(Arrays.asList("..", "inner.txt"), rows(activity));
        tap(host, activity, "..");
        assertEquals(Arrays.asList("adir/", "zdir/", "a.txt", "b.txt"), rows(activity));

        ViewGroup storageList = currentList(activity);
        activity.onBackPressed();
        host.runUntil("places", () -> currentList(activity) != storageList);
        assertEquals(Arrays.asList("Root", "Storage", "Phone"), rows(activity));
    }

    @Test
    public void storageAsksForThePermissionAndToastsWhenDenied() {
        row(currentList(activity), "Storage").performClick();
        host.runUntil("permission request", () -> shadowOf(activity).getLastRequestedPermission() != null);
        activity.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.access_to_storage_denied), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Root", "Storage", "Phone"), rows(activity));

        ViewGroup places = currentList(activity);
        shadowOf(app).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        host.runUntil("storage list", () -> currentList(activity) != places);
        assertEquals(0, rows(activity).size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void opensImagesInThePhotoViewAndApksInTheInstaller() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        File image = write(new File(storage, "IMG.JPG"), 100);
        File apk = write(new File(storage, "app.apk"), 100);
        tap(host, activity, "Storage");

        row(currentList(activity), "IMG.JPG").performClick();
        host.runUntil("photo view", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent photo = shadowOf(app).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals(Uri.fromFile(image), photo.getData());

        // The file holds no image: the view toasts and closes.
        PhotoViewActivity view = Robolectric.buildActivity(PhotoViewActivity.class, photo).setup().get();
        host.runUntil("load error", view::isFinishing);
        assertEquals(app.getString(R.string.error_loading_image), ShadowToast.getTextOfLatestToast());

        row(currentList(activity), "app.apk").performClick();
        host.runUntil("installer", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertEquals("by.evrivik.wearfm.fileprovider", install.getData().getAuthority());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, install.getFlags());
        assertTrue(install.getData().getPath().endsWith(apk.getName()));
    }

    private void touch(SwipeableLayout layout, int action, float x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, layout.getHeight() / 2f, 0);
        layout.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void sideMenuOpensByTapClosesBySwipeAndListsPlacesAndMenuItems() throws Exception {
        SwipeableLayout menu = activity.findViewById(R.id.layout_menu);
        ViewGroup items = activity.findViewById(R.id.recyclerview_menu);
        // The layout takes a tap just left of its child's edge; the child's list takes the rest.
        float edge = menu.getChildAt(0).getTranslationX() - 2;
        touch(menu, MotionEvent.ACTION_DOWN, edge);
        touch(menu, MotionEvent.ACTION_UP, edge);
        host.runUntil("menu open", menu::isExpanded);
        assertEquals(Arrays.asList("Root", "Storage", "Phone"), texts(items));

        touch(menu, MotionEvent.ACTION_DOWN, 50);
        touch(menu, MotionEvent.ACTION_MOVE, 150);
        touch(menu, MotionEvent.ACTION_MOVE, 250);
        touch(menu, MotionEvent.ACTION_UP, 250);
        host.runUntil("menu closed", () -> !menu.isExpanded() && !menu.canScrollHorizontally(-1));

        // A selected file brings the file list's menu items; a place navigates.
        shadowOf(app).grantPermissions(STORAGE);
        write(new File(storage, "a.txt"), 1);
        row(items, "Storage").performClick();
        host.runUntil("storage", () -> rows(activity).contains("a.txt"));
        row(currentList(activity), "a.txt").performLongClick();
        host.runFor(50);
        assertEquals(Arrays.asList("Root", "Storage", "Phone", "Copy", "Move", "Delete"), texts(items));
    }

    @Test
    public void phoneBringsThePhonesStorageNames() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        write(new File(Environment.getExternalStorageDirectory(), "from-the-phone.txt"), 1);
        row(currentList(activity), "Phone").performClick();
        host.runUntil("phone reply", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("from-the-phone.txt", ShadowToast.getTextOfLatestToast());
    }
}
