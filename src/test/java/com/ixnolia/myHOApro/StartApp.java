/*
 * Launches the activity the manifest marks as launcher against the server on 8089. It finds it
 * with a MAIN/LAUNCHER intent limited to the app's package and takes the first match. The window
 * is laid out at a fixed 480x800 and drawn into a PNG. NATIVE graphics mode is what makes draw
 * produce real pixels.
 */
package com.ixnolia.myHOApro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command (not run by a plain `mvn test`): starts the stand-in server, launches the
 * manifest's launcher activity under Robolectric and writes its screen to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        TestSupport.startServer();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) throws if no launcher activity resolves.
        ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        Activity a = Robolectric.buildActivity(Class.forName(ri.activityInfo.name).asSubclass(Activity.class),
                launch.setClassName(ri.activityInfo.packageName, ri.activityInfo.name)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = a.getWindow().getDecorView();
        // The decor view is measured and laid out at exactly the bitmap's size, so the drawing
        // fills it without clipping.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File out = new File("target/start-screen.png");
        // FileOutputStream fails if the target directory doesn't exist; the path is relative to
        // the working directory.
        try (FileOutputStream os = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("Started " + ri.activityInfo.name + "; screen: " + out.getAbsolutePath());
    }
}
