/*
 * Shows whether a wear node is connected and the text of the last request from the watch. onCreate
 * injects the wear client and finds the two text views. onStart registers for bus events, connects
 * the client and subscribes to its node stream, and onStop undoes these in reverse order. Node
 * updates reach showNodeState and requests reach onRequest, and each writes only to its own text
 * view.
 */
package by.evrivik.wearfm;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import by.evrivik.wearfm.common.wear.WearRequest;
import by.evrivik.wearfm.shared.data.NodeHolder;

import by.evrivik.wearfm.wear.WearCapabilityClient;

import io.reactivex.disposables.CompositeDisposable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends AppCompatActivity {

    /**
     * Package-private so that MainActivityBinder can assign it. It has to be set by the injection
     * in onCreate before onStart calls connect on it.
     */
    WearCapabilityClient wearService;

    private TextView nodeText;
    private TextView messageText;
    private CompositeDisposable subscription = new CompositeDisposable();

    @SuppressLint("SetTextI18n")
    private void showNodeState(WearCapabilityClient.NodeWrapper connected) {
        // A null wrapper and a wrapper without a node both show as disconnected.
        if (connected == null || connected.node == null) {
            nodeText.setText("Node not connected");
        } else {
            // For example, a nearby node named W with id 1 shows "Node connected: name=W id=1
            // nearby". The suffix is left out when the node is not nearby.
            nodeText.setText("Node connected:" +
                    " name=" + connected.node.getDisplayName() +
                    " id=" + connected.node.getId() +
                    (connected.node.isNearby() ? " nearby" : ""));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Uses the component that WearFmApp.onCreate builds. The application's onCreate runs
        // before any activity is created.
        WearFmApp.getComponent().inject(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        nodeText = findViewById(R.id.text_node);

        messageText = findViewById(R.id.text_message);
    }

    /**
     * Shows the last request received from the watch. Replies to the watch are not for this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequest(NodeHolder<?> holder) {
        if (holder.node instanceof WearRequest) {
            messageText.setText(holder.node.toString());
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        EventBus.getDefault().register(this);
        wearService.connect();

        // Clearing before adding keeps at most one node subscription alive, even if an earlier one
        // was left in the set.
        subscription.clear();
        subscription.add(wearService.getNodeSubject()
                .subscribe(this::showNodeState));
    }

    @Override
    public void onStop() {
        // clear() rather than dispose(), so that the next onStart can subscribe again.
        if (subscription.size() > 0) {
            subscription.clear();
        }

        wearService.disconnect();

        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}
