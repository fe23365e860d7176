/*
 * Checks that a wallpaper engine animates the selected GIF onto its surface while it is visible.
 * The test points the shared path at a test GIF and hands the engine a fake holder that draws into
 * a 13x13 bitmap. It then advances the main looper and samples one pixel between steps. It also
 * checks that an empty path still yields an engine.
 */
package com.valdalix.dinoofflinewallpaper.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import core.data.app.gif.SelectedGif;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class GIFWallpaperServiceTest {
    @Test
    public void playsTheGifThreeTimesItsSizeWhileVisible() throws Exception {
        SelectedGif.file = "src/test/resources/red-then-blue.gif";
        Bitmap screen = Bitmap.createBitmap(13, 13, Bitmap.Config.ARGB_8888);
        GIFWallpaperService.Engine engine = Robolectric.setupService(GIFWallpaperService.class).onCreateEngine();
        // lockCanvas wraps the screen bitmap, so whatever the engine draws can be read back pixel
        // by pixel.
        engine.onCreate(new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas() {
                return new Canvas(screen);
            }
        });
        engine.onVisibilityChanged(true);
        Set<Integer> shown = new HashSet<>();
        // Each pass waits 10 ms of real time and runs 20 ms of queued main-looper work, so 40
        // passes cover about 800 ms of looper time. The set keeps only distinct colors.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            shown.add(screen.getPixel(11, 11));
        }
        // Set equality fails if any third color ever appears at (11,11), or if either color never
        // does.
        Assert.assertEquals(Set.of(Color.RED, Color.BLUE), shown);
        Assert.assertEquals(Color.TRANSPARENT, screen.getPixel(12, 12));
        // An empty path must still produce an engine and must not throw.
        SelectedGif.file = "";
        Assert.assertNotNull(new GIFWallpaperService().onCreateEngine());
    }
}
