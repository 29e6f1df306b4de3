/*
 * Hand-run start command that launches the app as the launcher would and reports the first screen
 * the user reaches. It starts the local server, creates MainActivity_ with ACTION_MAIN and follows
 * the activity that one starts. It waits about two seconds for loading, then prints the screen's
 * class name and texts. Native graphics mode lets drawing the window's root view produce real
 * pixels, which are saved as target/screen.png.
 */
package ch.vs.apps.android.infovs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import ch.vs.apps.android.infovs.application.MainActivity_;

/**
 * The README's start command (not part of the test run): launches the app as Android would,
 * follows the screen it opens, prints that screen's texts and saves a picture of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Screens.startServer();
        // setup() drives the activity through create, start and resume, as a real launch does.
        Activity main = Robolectric.buildActivity(MainActivity_.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        Activity screen = Screens.next(main);
        // One hundred rounds of 20 ms give background fetches about two seconds; each idle runs
        // the main-looper work they post back.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            Screens.idle();
        }
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        System.out.print(Screens.texts(root));
        // The bitmap takes the laid-out size of the decor view, so the picture covers the whole
        // window.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect on the saved file.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getPath());
    }
}
