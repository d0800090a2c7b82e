/*
 * Launches the home screen through a full Robolectric create, start and resume cycle and waits for
 * its news list to fill. It then draws the whole window into a bitmap and writes it out as a PNG.
 * Native graphics mode is what lets draw() put real pixels into that bitmap.
 */
package id.co.norvarel.medapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): the launcher, MainActivity, under Robolectric against the stand-in server, with the
 * first screen saved to target/start.png (or -Dstart.png=FILE).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends ScreenTestSupport {

    @Test
    public void start() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView news = main.get().findViewById(R.id.activity_main_news_list_view);
        // The adapter can still be null at first, and drawing before any news row arrives would
        // capture a screen without them.
        waitUntil(() -> news.getAdapter() != null && news.getAdapter().getItemCount() > 0);
        View screen = main.get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(System.getProperty("start.png", "target/start.png"))) {
            // PNG is lossless, so the quality of 100 has no effect; the stream closes even if
            // compress fails.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
