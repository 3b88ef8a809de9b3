/*
 * start resolves the launcher activity from the manifest, builds it through setup and idles the
 * main looper. It then prints the launcher's name, the screen shown, any activity that screen
 * started next, and every visible text. Finally it writes a PNG of the decor view, with the latest
 * showing dialog drawn on top. printTexts walks the view tree depth-first to produce that listing.
 */
package com.syvafen.filecleaner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.List;

import server.AppServer;

/**
 * The start command (README): launches the manifest's launcher activity as Android does, through
 * MintsApplication, with the app's server stand-in running, and reports the screen it reaches with
 * a screenshot in target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        AppServer server = AppServer.start();
        // Set before any activity is built, so the URL is already in place when startup runs.
        System.setProperty("filecleaner.server", server.url());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0);
        // Takes the first match; with no launcher activity, get(0) throws.
        String name = found.get(0).activityInfo.name;
        Class<? extends Activity> launcher = Class.forName(name).asSubclass(Activity.class);
        // setup takes the activity through create, start and resume and makes it visible.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Activity shown = activity;
        // This only reports a started activity; the screenshot still shows the launcher itself.
        Intent next = shadowOf(activity).getNextStartedActivity();
        System.out.println("[start] launcher: " + name);
        System.out.println("[start] screen: " + shown.getClass().getName()
                + (next != null ? " (it starts " + next.getComponent().getClassName() + ")" : ""));
        View root = shown.getWindow().getDecorView();
        printTexts(root);
        // At xhdpi one dp is two pixels, so the w360dp qualifier gives a decor view 720 pixels
        // wide.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        // A dialog shows in a window of its own; it is drawn centred over the screen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            System.out.println("[start] dialog: " + dialog.getClass().getName());
            printTexts(window);
            // Centres the dialog: a 600 by 400 dialog over a 720 by 1280 screen is drawn from (60,
            // 440).
            canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[start] screenshot: target/start-screen.png");
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE hides its whole subtree, so none of its texts are printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and other TextView subclasses are printed too; empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("[start] text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
