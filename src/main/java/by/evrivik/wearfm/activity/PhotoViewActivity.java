/*
 * Shows one image, read from the intent's data URI, in a zoomable tiled view, with a progress bar
 * hidden once the image is ready or loaded. A missing URI ends the activity at once, and a load
 * error ends it after a toast.
 */
package by.evrivik.wearfm.activity;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import by.evrivik.wearfm.R;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

public class PhotoViewActivity extends FragmentActivity {
    private static final String TAG = PhotoViewActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);

        Uri uri = getIntent().getData();
        // With no URI there is nothing to show, so the activity closes before any listener is set.
        if (uri == null) {
            finish();
            return;
        }

        ProgressBar progress = findViewById(R.id.progress);
        SubsamplingScaleImageView imageView = findViewById(R.id.imageview);
        imageView.setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
            @Override
            public void onReady() {
                // Both ready and loaded hide the spinner, so whichever callback comes first
                // removes it.
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onImageLoaded() {
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onPreviewLoadError(Exception e) {

            }

            @Override
            public void onImageLoadError(Exception e) {
                // A failed load logs the path and closes the viewer rather than leaving an empty
                // screen.
                Log.w(TAG, "Error loading image: " + uri.getPath(), e);

                progress.setVisibility(View.GONE);

                Toast.makeText(PhotoViewActivity.this, R.string.error_loading_image, Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onTileLoadError(Exception e) {

            }

            @Override
            public void onPreviewReleased() {

            }
        });
        // With tiling enabled, the view can decode large images in regions at the current zoom
        // instead of as one full bitmap.
        imageView.setImage(ImageSource.uri(uri).tilingEnabled());
    }

}
