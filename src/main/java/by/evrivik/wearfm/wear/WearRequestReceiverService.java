package by.evrivik.wearfm.wear;

import c.a.b.e_2;
import c.a.b.r;

import com.google.android.gms.wearable.c_2;

import by.evrivik.wearfm.shared.data.NodeHolder;
import by.evrivik.wearfm.common.wear.WearChannelListenerService;
import by.evrivik.wearfm.common.wear.WearRequest;

public class WearRequestReceiverService extends WearChannelListenerService {

	@Override
	public void onTextReceived(c_2 channel, String text) {
		// Text that fails to parse throws r and is only logged: nothing is posted and no handler
		// starts.
		try {
			WearRequest request = new e_2().i(text, WearRequest.class);
			g.a.a.c_2.c().k(new NodeHolder(request));
			WearRequestHandlerService.startRequest(this, channel, request);
		} catch (r ex) {
			ex.printStackTrace();
		}
	}
}
