/*
 * Asks the user for storage write permission on behalf of a watch request and reports the outcome
 * to that watch node. start packs the caller's request code and the node id into extras and
 * launches the activity. onCreate either shows the system prompt or finishes at once if permission
 * is already held. The prompt's result is sent back as a WearResponse through
 * WearChannelWriterService.
 */
package by.evrivik.wearfm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import by.evrivik.wearfm.shared.util.StorageUtils;
import by.evrivik.wearfm.common.wear.WearChannelWriterService;
import by.evrivik.wearfm.common.wear.WearResponse;

public class RequestStoragePermissionActivity extends AppCompatActivity {

    /**
     * Both extra keys are prefixed with the class name, so they cannot clash with other extras in
     * the same intent.
     */
    public static final String EXTRA_REQUEST_CODE = RequestStoragePermissionActivity.class.getName() + ".EXT_REQUEST_CODE";
    public static final String EXTRA_NODE_ID = RequestStoragePermissionActivity.class.getName() + ".EXT_NODE_ID";

    public static void start(Context context, int requestCode, String nodeId) {
        Intent intent = new Intent(context, RequestStoragePermissionActivity.class);
        intent.putExtra(EXTRA_REQUEST_CODE, requestCode);
        intent.putExtra(EXTRA_NODE_ID, nodeId);
        // The request handler starts it from a service, outside any task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!StorageUtils.hasStoragePermission(this)) {
            // When permission is already held, the activity finishes here and no response is sent
            // to the watch.
            requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Checks the current permission state instead of reading grantResults, so the answer
        // matches what later storage calls will see.
        boolean storagePermissionGranted = StorageUtils.hasStoragePermission(this);

        int callerRequestCode = getIntent().getIntExtra(EXTRA_REQUEST_CODE, -1);
        String nodeId = getIntent().getStringExtra(EXTRA_NODE_ID);
        // -1 is the default when the extra is missing. A response goes out only when both the
        // request code and the node id were supplied, with result 2 if granted and 3 if not.
        if (callerRequestCode != -1 && nodeId != null) {
            WearChannelWriterService.sendResponse(this, nodeId,
                    new WearResponse(callerRequestCode,
                            (storagePermissionGranted ? 2 : 3)));
        }

        if (!storagePermissionGranted) {
            Toast.makeText(this, R.string.access_to_storage_denied, Toast.LENGTH_SHORT).show();
        }
        finish();
    }
}
