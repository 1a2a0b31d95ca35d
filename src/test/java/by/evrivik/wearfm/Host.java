package by.evrivik.wearfm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The host's part in tests: Robolectric does not run the services that the app starts, so this
 * runs each started service as the system would (one instance per component until it stops itself
 * for its last start), hands a running service's binder to the app's open bindings (the app binds
 * without BIND_AUTO_CREATE), and pumps the main looper meanwhile.
 */
public final class Host {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    private final Map<ComponentName, ServiceController<? extends Service>> running = new HashMap<>();
    private final Map<ComponentName, Integer> lastStartIds = new HashMap<>();
    private int startId;

    public Host() {
        try {
            // A binding made while a service is not running connects nothing until it runs.
            for (ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
                shadowApp.declareComponentUnbindable(new ComponentName(info.packageName, info.name));
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper and the started services until the condition holds (10 s at most). */
    public void runUntil(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!step(condition)) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("Timed out waiting for " + what);
            }
        }
    }

    /** Runs the main looper and the started services for the given time. */
    public void runFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        runUntil(millis + " ms", () -> System.currentTimeMillis() > end);
    }

    public <T extends Service> T service(Class<T> serviceClass) {
        ServiceController<? extends Service> controller = running.get(new ComponentName(app, serviceClass));
        return controller == null ? null : serviceClass.cast(controller.get());
    }

    private boolean step(BooleanSupplier condition) {
        // The main looper's clock moves on with the steps, so delayed posts and animations run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        Intent intent;
        while ((intent = shadowApp.getNextStartedService()) != null) {
            start(intent);
            shadowOf(Looper.getMainLooper()).idle();
        }
        stopFinished();
        if (condition.getAsBoolean()) {
            return true;
        }
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        ComponentName component = intent.getComponent();
        ServiceController<? extends Service> controller = running.get(component);
        if (controller == null) {
            try {
                Class<? extends Service> serviceClass = (Class<? extends Service>) Class.forName(component.getClassName());
                controller = Robolectric.buildService(serviceClass, intent).create();
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            running.put(component, controller);
            IBinder binder = controller.get().onBind(intent);
            if (binder != null) {
                List<ServiceConnection> open = new ArrayList<>(shadowApp.getBoundServiceConnections());
                open.removeAll(shadowApp.getUnboundServiceConnections());
                for (ServiceConnection connection : open) {
                    connection.onServiceConnected(component, binder);
                }
            }
        }
        lastStartIds.put(component, ++startId);
        controller.withIntent(intent).startCommand(0, startId);
    }

    /** A service that stopped itself for its last start, or with stopSelf(), is destroyed. */
    private void stopFinished() {
        for (ComponentName component : new ArrayList<>(running.keySet())) {
            ServiceController<? extends Service> controller = running.get(component);
            ShadowService shadow = shadowOf(controller.get());
            int stopId = Math.max(shadow.getStopSelfId(), shadow.getStopSelfResultId());
            if (shadow.isStoppedBySelf() && (stopId <= 0 || stopId >= lastStartIds.get(component))) {
                running.remove(component);
                controller.destroy();
            }
        }
    }
}
