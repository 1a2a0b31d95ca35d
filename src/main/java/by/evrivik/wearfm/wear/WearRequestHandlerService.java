/*
 * Runs watch requests on the IntentService worker thread. startRequest packs the channel and the
 * request into an Intent, and onHandleIntent unpacks them. Only the "list" command gets an answer,
 * sent to the channel's node through WearChannelWriterService. Without storage permission it opens
 * the permission screen on the phone and replies with code 1. Otherwise it replies with code 4 and
 * the names of the entries in the storage directory.
 */
package by.evrivik.wearfm.wear;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import by.evrivik.wearfm.RequestStoragePermissionActivity;
import by.evrivik.wearfm.common.wear.WearChannelWriterService;
import by.evrivik.wearfm.common.wear.WearRequest;
import by.evrivik.wearfm.common.wear.WearResponse;
import by.evrivik.wearfm.shared.util.StorageUtils;

import com.google.android.gms.wearable.Channel;

public class WearRequestHandlerService extends IntentService {
	private static final String SIMPLE_NAME = WearRequestHandlerService.class.getSimpleName();
	/**
	 * The extra keys are prefixed with the full class name so they do not clash with other extras.
	 */
	private static final String EXT_CHANNEL = WearRequestHandlerService.class.getName() + ".EXT_CHANNEL";
	private static final String EXT_REQUEST = WearRequestHandlerService.class.getName() + ".EXT_REQUEST";

	public static void startRequest(Context context, Channel channel, WearRequest request) {
		Intent intent = new Intent(context, WearRequestHandlerService.class);
		intent.putExtra(EXT_CHANNEL, channel);
		intent.putExtra(EXT_REQUEST, request);
		context.startService(intent);
	}

	public WearRequestHandlerService() {
		super("IntentService[" + SIMPLE_NAME + "]");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// IntentService can pass a null intent when the service is restarted, so there is nothing
		// to handle.
		if (intent == null) {
			return;
		}

		Channel channel = intent.getParcelableExtra(EXT_CHANNEL);
		WearRequest request = intent.getParcelableExtra(EXT_REQUEST);

		// When an extra is missing, the method ends without a reply because there is no node or
		// request code to answer.
		if (channel == null || request == null) {
			return;
		}

		// Any other command is ignored, and no response is sent back.
		if ("list".equals(request.cmd)) {
			if (!StorageUtils.hasStoragePermission(this)) {
				// We have no permissions, launch permission request UI on a phone
				RequestStoragePermissionActivity.start(this, request.requestCode, channel.getNodeId());
				// Reply no permission
				WearChannelWriterService.sendResponse(this, channel.getNodeId(),
						new WearResponse(request.requestCode, 1));
			} else {
				// The reply reuses the request's requestCode so the watch can match it to its
				// request, and carries the names in the phone's storage directory.
				WearChannelWriterService.sendResponse(this, channel.getNodeId(),
						new WearResponse(request.requestCode, 4, Environment.getExternalStorageDirectory().list()));
			}
		}
	}
}
