/*
 * Follows the launch chain of a fresh install. It takes the package's launch intent, builds the
 * activity that intent names, runs the main looper, and repeats with whatever activity was started
 * next, until nothing new was started. The last activity built is the screen the user sees. Its
 * visible non-empty texts are printed in depth-first order, and its decor view is drawn into a
 * bitmap saved as target/start-screen.png. NATIVE graphics mode makes the draw produce real
 * pixels. The test prints its findings and asserts nothing.
 */
package it.welvatra.stsmartcontrol;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way a phone does on a fresh install: the launcher intent opens the manifest's
 * launcher activity, each activity it opens is followed, and the screen that shows is printed
 * with its visible texts and saved as target/start-screen.png. Run with: mvn test -Dtest=PhoneStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneStart {

    @Test
    public void start() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // A phone's Wi-Fi service answers an empty scan list until it has scanned
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
                .setScanResults(new ArrayList<ScanResult>());
        // Holds the last activity built in the loop, which is the one read and drawn afterwards.
        Activity activity = null;
        while (intent != null) {
            // Loads the class named in the intent's component and narrows it to Activity.
            // asSubclass throws if that class is not an Activity.
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            // Running posted work lets an activity that forwards from onCreate or onResume record
            // its startActivity before the check below.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // Returns null once no further start is queued, which ends the loop.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null) {
                System.out.println("Opened: " + intent.getComponent().getShortClassName());
            }
        }

        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("Screen: " + activity.getClass().getSimpleName() + "\nTexts:" + texts);

        // The bitmap takes the size of the laid-out decor view, and ARGB_8888 keeps full colour
        // for the PNG.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // isShown is false if the view or any ancestor is not visible, so a hidden branch is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        // Only TextViews with text are listed, each on its own indented line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
