package by.evrivik.wearfm;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import by.evrivik.wearfm.wear.WearCapabilityClient;

/**
 * Shows whether a wear node is connected, refreshed while the activity is started.
 */
public class MainActivity extends AppCompatActivity {

    WearCapabilityClient wearService;

    private TextView nodeText;
    private e.a.f.a_2 subscription = new e.a.f.a_2();

    @SuppressLint("SetTextI18n")
    private void showNodeState(WearCapabilityClient.NodeWrapper connected) {
        if (connected == null || connected.node == null) {
            nodeText.setText("Node not connected");
        } else {
            nodeText.setText("Node connected:" +
                    " name=" + connected.node.p() +
                    " id=" + connected.node.a() +
                    (connected.node.m() ? " nearby" : ""));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Injection fills wearService, so it must run before onStart calls connect on it.
        WearFmApp.getComponent().inject(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        nodeText = findViewById(R.id.text_node);

        TextView text = findViewById(R.id.text_message);
    }

    @Override
    public void onStart() {
        super.onStart();

        g.a.a.c_2.c().o(this);
        // The service connects before the subscription is made, so node state follows the current
        // connection.
        wearService.connect();

        subscription.b();
        subscription.a(wearService.getNodeSubject()
                .j(this::showNodeState));
    }

    @Override
    public void onStop() {
        if (subscription.e() > 0) {
            subscription.d();
        }

        // Teardown undoes onStart's steps in reverse order.
        wearService.disconnect();

        g.a.a.c_2.c().q(this);
        super.onStop();
    }
}
