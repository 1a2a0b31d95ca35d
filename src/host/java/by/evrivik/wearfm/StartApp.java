/*
 * Launches each device's main activity under Robolectric if the manifest lists it as a launcher
 * activity of this package. Host then runs the main looper and any started services for 300 ms.
 * Both tests share show(); the watch test runs under the watch qualifier. show() prints every
 * shown, non-empty text that collectTexts finds in the view tree, and draws the decor view into
 * target/screen-<device>.png.
 */
package by.evrivik.wearfm;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The start: Robolectric, the host, launches the app's launcher activities from the manifest as
 * Android would (the watch's with the watch qualifier), prints what each screen shows and writes a
 * PNG of it under target/. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void phone() throws Exception {
        show("phone", "by.evrivik.wearfm.MainActivity");
    }

    @Test
    @Config(qualifiers = "watch")
    public void watch() throws Exception {
        show("watch", "by.evrivik.wearfm.activity.MainActivity");
    }

    private void show(String device, String activityName) throws Exception {
        // Limited to this app's package, so the query below returns only its own launcher entries.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        boolean declared = false;
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0)) {
            // OR-ing keeps the flag set once any entry matches. An activity that is not declared
            // is reported and skipped without failing the test.
            declared |= info.activityInfo.name.equals(activityName);
        }
        if (!declared) {
            System.out.println("== " + device + ": " + activityName + " is not a launcher activity of the manifest");
            return;
        }
        launcher.setClassName(RuntimeEnvironment.getApplication(), activityName);
        // Made before setup, so the services are already unbindable when the activity binds during
        // start-up.
        Host host = new Host();
        Activity activity = Robolectric.buildActivity(Class.forName(activityName).asSubclass(Activity.class), launcher).setup().get();
        // Lets delayed posts and the services started at launch run before the screen is read.
        host.runFor(300);
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("== " + device + " screen (" + activityName + "):" + texts);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen-" + device + ".png");
        // A failed write or compression prints the reason and returns without failing the test.
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException | RuntimeException e) {
            System.out.println("   (no picture: " + e + ")");
            return;
        }
        System.out.println("   picture: " + png.getAbsolutePath());
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // An invisible view hides its whole subtree, so its children are not searched either.
        if (view.getAlpha() == 0) {
            return;
        }
        // isShown also requires every ancestor to be visible. Each text goes on its own indented
        // line.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.append("\n   ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
