package by.evrivik.wearfm.phone;

import c.a.b.e_2;
import c.a.b.r;
import by.evrivik.wearfm.common.wear.WearChannelListenerService;
import by.evrivik.wearfm.common.wear.WearResponse;
import by.evrivik.wearfm.shared.data.NodeHolder;

public class PhoneResponseReceiverService extends WearChannelListenerService {

    @Override
    public void onTextReceived(com.google.android.gms.wearable.c_2 channel, String text) {
        try {
            e_2 gson = new e_2();
            WearResponse wearResponse = gson.i(text, WearResponse.class);
            g.a.a.c_2.c().k(new NodeHolder(wearResponse));
        } catch (r e) {
            // When r is thrown, the stack trace is printed and nothing is posted for this text.
            e.printStackTrace();
        }
    }
}
