/*
 * Hosts the watch file browser, which has one container swapped between file list fragments, a
 * swipe-out menu built from the current fragment's menu resource, and a bottom drawer that shows
 * progress from a bound file worker service. Navigation requests from fragments run after a short
 * delay. Each one is resolved by its place into a new list fragment, a back stack pop, a
 * permission request, a request to the phone, opening an image or installing an APK. Between
 * onStart and onStop the activity listens on the event bus for phone replies, stays connected to
 * the phone and is bound to the worker service, whose event stream drives the drawer and the
 * toasts.
 */
package by.evrivik.wearfm.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.transition.Slide;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.wear.widget.WearableRecyclerView;
import androidx.wear.widget.drawer.WearableDrawerView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import by.evrivik.wearfm.R;
import by.evrivik.wearfm.WearFmApp;
import by.evrivik.wearfm.adapter.MenuAdapter;
import by.evrivik.wearfm.common.service.FileWorkerService;
import by.evrivik.wearfm.common.wear.WearRequest;
import by.evrivik.wearfm.common.wear.WearResponse;
import by.evrivik.wearfm.shared.data.NodeHolder;
import by.evrivik.wearfm.shared.model.FileItem;
import by.evrivik.wearfm.shared.util.StorageUtils;
import by.evrivik.wearfm.fragment.FileListFragment;
import by.evrivik.wearfm.host.FragmentHost;
import by.evrivik.wearfm.host.MenuFragment;
import by.evrivik.wearfm.navigation.Navigator;
import by.evrivik.wearfm.phone.PhoneConnection;
import by.evrivik.wearfm.view.SwipeableLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.util.Locale;

public class MainActivity extends FragmentActivity implements FragmentHost, MenuAdapter.Listener {
    /**
     * Requested with code 1; onRequestPermissionsResult matches that code and repeats the storage
     * navigation once the permission is granted.
     */
    private static final String[] STORAGE_PERMISSIONS = new String[] {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * Filled by the injection in onCreate, connected in onStart and disconnected in onStop.
     */
    PhoneConnection phoneConnection;

    private Handler handler = new Handler();
    private Navigator navigator;

    private SwipeableLayout menuLayout;
    private ImageView actionImage;
    private WearableRecyclerView menuList;
    private MenuAdapter menuAdapter;

    private WearableDrawerView drawer;
    private TextView progressText;
    private TextView progressTextSmall;

    private void onFileWorkerError(Throwable error) {
        Log.v(MainActivity.class.getSimpleName(), "onFileWorkerError()", error);
        drawer.getController().closeDrawer();
        Toast.makeText(this, "Error processing file(s)", Toast.LENGTH_SHORT).show();
    }

    /**
     * Subscription to the worker service's event stream; it exists only while bound and is
     * disposed both on disconnect and in onStop.
     */
    private Disposable subscription;

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            FileWorkerService.LocalBinder binder = (FileWorkerService.LocalBinder) service;
            // Events are observed on the main thread because onWorkerEvent updates views and shows
            // toasts.
            subscription = binder.getEvents()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(MainActivity.this::onWorkerEvent, MainActivity.this::onFileWorkerError);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            if (subscription != null) {
                subscription.dispose();
                subscription = null;
            }
        }
    };

    /**
     * Checks the outcomes in a fixed order: canceled or interrupted, then error, then complete,
     * otherwise progress. The first three close the drawer and end in a toast. Progress updates
     * both texts and peeks the drawer without a toast. A null event only closes the drawer, and a
     * complete event without a mode only refreshes the list, with no toast.
     */
    private void onWorkerEvent(FileWorkerService.ProgressEvent event) {
        if (event != null) {
            String message;
            if (event.canceled || event.error instanceof InterruptedException) {
                drawer.getController().closeDrawer();
                message = getString(event.mode.labelRes) + " canceled";
            } else if (event.error != null) {
                drawer.getController().closeDrawer();
                message = event.error instanceof FileWorkerService.NoSpaceException ? "No space left on storage" : "Error processing file(s)";
            } else if (event.complete) {
                drawer.getController().closeDrawer();
                // A finished operation may have changed the shown directory, so the visible list
                // is reloaded.
                Fragment shown = getSupportFragmentManager().findFragmentById(R.id.container);
                if (shown instanceof FileListFragment) {
                    ((FileListFragment) shown).refresh();
                }
                if (event.mode != null) {
                    message = getString(event.mode.labelRes) + " complete";
                } else {
                    return;
                }
            } else {
                String operationName = getString(event.mode.labelRes);
                if (event.indeterminate) {
                    message = String.format(Locale.getDefault(), "%s: %s\n%s", operationName, event.fileName, "...");
                    progressTextSmall.setText(operationName + "...");
                } else {
                    // For example, a mode label "Copy", file "a.txt" and progress 40 give "Copy:
                    // a.txt\n40%" in the drawer and "Copy: 40%" in its peek line.
                    message = String.format(Locale.getDefault(), "%s: %s\n%d%%", operationName, event.fileName, event.progress);
                    progressTextSmall.setText(String.format(Locale.getDefault(), "%s: %d%%", operationName, event.progress));
                }
                progressText.setText(message);
                // The drawer is peeked only when closed, so an opened drawer is left as it is.
                if (drawer.isClosed()) {
                    drawer.getController().peekDrawer();
                }
                return;
            }
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        } else {
            drawer.getController().closeDrawer();
        }
    }

    /**
     * Dispatches on the lower-cased extension, using Locale.ROOT so that case folding does not
     * depend on the device locale; files that are neither APKs nor listed image types are ignored.
     */
    private void openFile(File file) {
        String filename = file.getName().toLowerCase(Locale.ROOT);
        if (filename.endsWith(".apk")) {
            installApk(file);
        } else if (filename.endsWith(".jpg") || filename.endsWith(".jpeg")
                || filename.endsWith(".png") || filename.endsWith(".bmp") || filename.endsWith(".webp")
                || filename.endsWith(".gif")) {
            openPhoto(file);
        }
    }

    /**
     * Turns a navigation request into a new list fragment in the container; a null item shows the
     * initial list without a back stack entry. ROOT, STORAGE and directory FILE items push onto
     * the back stack so that BACK can pop them. BACK, PHONE, a missing permission and plain files
     * return before any transaction. When peek is set, an expanded menu collapses afterwards.
     */
    private void navigate(FileItem item, boolean peek) {
        FileItem fileItem;
        boolean addToBackstack = false;

        if (item != null) {
            switch (item.place) {
                case BACK:
                    // At the bottom of the stack BACK does nothing; otherwise the asynchronous pop
                    // is queued, the icon is refreshed and an expanded menu is collapsed to peek.
                    if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        getSupportFragmentManager().popBackStack();
                        updateActionIcon();
                        if (menuLayout.isExpanded()) {
                            menuLayout.peek(true);
                        }
                    }
                    return;

                case ROOT:
                    fileItem = new FileItem(FileItem.Place.ROOT, item.file);
                    addToBackstack = true;
                    break;
                case STORAGE:
                    // Without permission the navigation is dropped and then issued again from
                    // onRequestPermissionsResult.
                    if (!StorageUtils.hasStoragePermission(this)) {
                        requestPermissions(STORAGE_PERMISSIONS, 1);
                        return;
                    }

                    fileItem = new FileItem(FileItem.Place.STORAGE, item.file);
                    addToBackstack = true;
                    break;
                case PHONE:
                    // Nothing is shown here; the phone's reply arrives later through
                    // onPhoneResponse.
                    phoneConnection.sendRequest(this, new WearRequest(1, "list"));
                    return;

                case FILE:
                    if (item.file != null) {
                        if (item.file.isDirectory()) {
                            fileItem = new FileItem(FileItem.Place.FILE, item.file);
                            addToBackstack = true;
                        } else {
                            openFile(item.file);
                            return;
                        }
                    } else {
                        // A FILE item without a file builds a list from a null item, as for the
                        // initial screen.
                        fileItem = null;
                    }
                    break;

                default:
                    fileItem = null;
                    break;
            }
        } else {
            fileItem = null;
        }

        // The second argument is the back stack's entry count plus one.
        Fragment target = FileListFragment.newInstance(fileItem, getSupportFragmentManager().getBackStackEntryCount() + 1);
        // This fragment slides in from the end edge and, when it is later replaced, slides out
        // towards the start.
        target.setEnterTransition(new Slide(Gravity.END));
        target.setExitTransition(new Slide(Gravity.START));

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, target);
        if (addToBackstack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();

        updateActionIcon();

        if (peek && menuLayout.isExpanded()) {
            menuLayout.peek(true);
        }
    }

    private void updateActionIcon() {
        // Shows the chevron while the menu is expanded and the overflow icon otherwise, the same
        // choice the swipe listener makes in onCreate.
        actionImage.setImageResource(menuLayout.isExpanded() ? R.drawable.ic_chevron_right : R.drawable.ic_action_overflow);
    }

    private void openPhoto(File file) {
        Intent intent = new Intent(this, PhotoViewActivity.class);
        intent.setData(Uri.fromFile(file));
        startActivity(intent);
    }

    private void installApk(File file) {
        Uri uri;
        Intent installIntent;
        int flags;
        // From API 24, file URIs may not be handed to other apps, so the APK is exposed through
        // the FileProvider authority and read permission is granted on the intent. Older versions
        // pass the file URI with the package MIME type and start the installer in a new task.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, "by.evrivik.wearfm.fileprovider", file);
            installIntent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            installIntent.setData(uri);
            flags = Intent.FLAG_GRANT_READ_URI_PERMISSION;
        } else {
            uri = Uri.fromFile(file);
            installIntent = new Intent(Intent.ACTION_VIEW);
            installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
            flags = Intent.FLAG_ACTIVITY_NEW_TASK;
        }
        installIntent.setFlags(flags);
        startActivity(installIntent);
    }

    @Override
    public void onNavigate(FileItem item) {
        // Navigation runs 150 ms after the request on the main thread, always with peek, so an
        // expanded menu collapses.
        handler.postDelayed(() -> navigate(item, true), 150);
    }

    @Override
    public void setMenuFragment(MenuFragment fragment) {
        // The adapter's menu is rebuilt from the fragment's resource on every call.
        menuAdapter.setMenu(getMenuInflater(), fragment.getMenuRes());

        // menu could be created before, so manually handle fragment's
        // 'onPrepareMenu()' call
        Menu menu = menuAdapter.getMenu();
        if (menu != null && fragment.onPrepareMenu(menu)) {
            menuAdapter.notifyMenuChanged();
        }
    }

    @Override
    public void onMenuItemClick(MenuItem item) {
        // Clicks are forwarded only to a container fragment that is a MenuFragment; after the
        // click, the menu collapses to peek.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (!(fragment instanceof MenuFragment)) {
            return;
        }

        ((MenuFragment)fragment).onMenuItemSelected(item);
        menuLayout.peek(true);
    }

    @Override
    public Navigator getNavigator() {
        return navigator;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Injection must come before onStart, where phoneConnection is first used.
        WearFmApp.getComponent().inject(this);
        navigator = new Navigator(this);

        actionImage = findViewById(R.id.image_action);
        menuLayout = findViewById(R.id.layout_menu);
        // Past half of the swipe offset the list fades in and the chevron shows; below half, the
        // list fades out and the overflow icon returns.
        menuLayout.setListener(offset -> {
            if (offset < .5f) {
                menuList.animate().alpha(0).start();
                actionImage.setImageResource(R.drawable.ic_action_overflow);
            } else {
                menuList.animate().alpha(1).start();
                actionImage.setImageResource(R.drawable.ic_chevron_right);
            }
        });

        menuAdapter = new MenuAdapter(this, this);

        menuList = findViewById(R.id.recyclerview_menu);
        menuList.setLayoutManager(new LinearLayoutManager(this));
        menuList.setAdapter(menuAdapter);
        menuList.setItemAnimator(null);
        menuList.setEdgeItemsCenteringEnabled(true);
        // The list starts invisible to match the collapsed state, and the swipe listener fades it
        // in.
        menuList.setAlpha(0);

        drawer = findViewById(R.id.bottom_drawer);
        // The drawer starts closed with auto-peek off, so only worker progress events peek it.
        drawer.getController().closeDrawer();
        drawer.setIsAutoPeekEnabled(false);

        progressText = findViewById(R.id.text_progress);
        progressTextSmall = findViewById(R.id.text_progress_small);

        // On first creation the initial list is placed; after recreation the fragment manager
        // restores the container and back stack, so only the icon needs syncing.
        if (savedInstanceState == null) {
            navigate(null, false);
        } else {
            updateActionIcon();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 matches the storage permission request made in navigate.
        if (requestCode == 1) {
            if (StorageUtils.hasStoragePermission(this)) {
                navigate(FileItem.STORAGE_ITEM, true);
            } else {
                Toast.makeText(this, R.string.access_to_storage_denied, Toast.LENGTH_SHORT).show();
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The phone's replies: 4 brings the names in its storage, 3 says it was denied storage access
     * and 2 that it was granted, so the request is sent again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPhoneResponse(NodeHolder<?> holder) {
        if (!(holder.node instanceof WearResponse)) {
            return;
        }
        WearResponse response = (WearResponse) holder.node;
        if (response.statusCode == 4) {
            // The names are joined one per line into a long toast; a null list gives an empty
            // toast.
            Toast.makeText(this, response.data == null ? "" : TextUtils.join("\n", response.data), Toast.LENGTH_LONG).show();
        } else if (response.statusCode == 3) {
            Toast.makeText(this, R.string.access_to_storage_denied, Toast.LENGTH_SHORT).show();
        } else if (response.statusCode == 2) {
            // Navigating to PHONE sends the list request again.
            navigate(new FileItem(FileItem.Place.PHONE, null), false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registering enables onPhoneResponse; the bind flag 0 does not create the service, so
        // events arrive only while it is already running.
        EventBus.getDefault().register(this);
        phoneConnection.connect();

        bindService(new Intent(this, FileWorkerService.class), connection, 0);
    }

    @Override
    public void onStop() {
        // Disposed here because onServiceDisconnected is not called for a normal unbind.
        if (subscription != null) {
            subscription.dispose();
            subscription = null;
        }

        unbindService(connection);

        phoneConnection.disconnect();
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}
