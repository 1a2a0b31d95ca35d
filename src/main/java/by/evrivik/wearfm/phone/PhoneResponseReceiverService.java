/*
 * Parses each text arriving on a Wear channel as JSON into a WearResponse and posts it, wrapped in
 * a NodeHolder, to the default EventBus, so subscribers receive every reply the phone gets; each
 * call builds its own Gson instance.
 */
package by.evrivik.wearfm.phone;

import by.evrivik.wearfm.common.wear.WearChannelListenerService;
import by.evrivik.wearfm.common.wear.WearResponse;
import by.evrivik.wearfm.shared.data.NodeHolder;

import com.google.android.gms.wearable.Channel;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.greenrobot.eventbus.EventBus;

public class PhoneResponseReceiverService extends WearChannelListenerService {

    @Override
    public void onTextReceived(Channel channel, String text) {
        try {
            WearResponse wearResponse = new Gson().fromJson(text, WearResponse.class);
            EventBus.getDefault().post(new NodeHolder<>(wearResponse));
        } catch (JsonSyntaxException e) {
            // When JsonSyntaxException is thrown, the stack trace is printed and nothing is posted for this text.
            e.printStackTrace();
        }
    }
}
