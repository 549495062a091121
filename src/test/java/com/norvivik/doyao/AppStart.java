/*
 * Launches the app's launcher activity under Robolectric against a local GuardServer and follows
 * up to five further activities that each screen starts. It then lets the main looper run for
 * about a second, prints the front activity's class name and the texts of its shown views, and
 * saves a PNG of its window. The server is stopped in the finally block even when a step before it
 * throws.
 */
package com.norvivik.doyao;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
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

import server.GuardServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, the host's part only (not in the test suite): brings up the backend stand-in on
 * 4405, lets Robolectric create the manifest's application (AppMain), launches the launcher
 * activity, follows the screens it opens, and prints what the screen in front shows.
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        GuardServer server = GuardServer.start(4405);
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity front = null;
            // Each launched activity may start another, so the loop takes the next started intent
            // until there is none, capped at five hops so a screen that keeps starting screens
            // still ends the loop.
            for (int i = 0; intent != null && i < 5; i++) {
                front = launch(intent);
                intent = shadowOf(app).getNextStartedActivity();
            }
            // Fifty rounds of idling plus a 20 ms sleep give about one second of real time for
            // replies from background threads to be posted and handled on the main looper.
            for (int i = 0; i < 50; i++) {
                shadowOf(android.os.Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            View root = front.getWindow().getDecorView();
            System.out.println("== " + front.getClass().getSimpleName() + " ==");
            StringBuilder texts = new StringBuilder();
            collectTexts(root, texts);
            System.out.print(texts.length() > 0 ? texts : "(no text on this page: a picture)\n");
            // 360 by 640 pixels matches the w360dp-h640dp-mdpi qualifiers, since one dp is one
            // pixel at mdpi.
            Bitmap bitmap = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    private static Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, resume and makes the window visible, so the decor view has
        // laid-out content to read and draw.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void collectTexts(View view, StringBuilder out) {
        // isShown() is false when this view or any ancestor is not visible, so hidden subtrees are
        // skipped whole, and empty texts are left out so blank labels add no lines.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }
}
