/*
 * Records the node of each NodeHolder posted on the default EventBus from construction, which
 * registers it, until close, which unregisters it. The copy-on-write list lets a test read it
 * while another thread adds to it.
 */
package by.evrivik.wearfm;

import by.evrivik.wearfm.shared.data.NodeHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Collects what the app posts on EventBus while registered. */
public class Received {
    public final List<Object> nodes = new CopyOnWriteArrayList<>();

    public Received() {
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void on(NodeHolder<?> holder) {
        nodes.add(holder.node);
    }

    public void close() {
        EventBus.getDefault().unregister(this);
    }
}
