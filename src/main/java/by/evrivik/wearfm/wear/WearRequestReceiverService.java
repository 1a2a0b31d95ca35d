package by.evrivik.wearfm.wear;

import com.google.android.gms.wearable.Channel;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.greenrobot.eventbus.EventBus;

import by.evrivik.wearfm.shared.data.NodeHolder;
import by.evrivik.wearfm.common.wear.WearChannelListenerService;
import by.evrivik.wearfm.common.wear.WearRequest;

public class WearRequestReceiverService extends WearChannelListenerService {

	@Override
	public void onTextReceived(Channel channel, String text) {
		// Text that fails to parse throws JsonSyntaxException and is only logged: nothing is posted and no handler
		// starts.
		try {
			WearRequest request = new Gson().fromJson(text, WearRequest.class);
			EventBus.getDefault().post(new NodeHolder<>(request));
			WearRequestHandlerService.startRequest(this, channel, request);
		} catch (JsonSyntaxException ex) {
			ex.printStackTrace();
		}
	}
}
