// Stand-in for android.graphics.Movie, which Robolectric lacks: reads GIFs with ImageIO.
package stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.TreeMap;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.w3c.dom.Element;

/**
 * Robolectric routes Movie's decodeStream, duration, setTime and draw calls here, so GIF playback
 * runs on the JVM.
 */
@Implements(Movie.class)
public class ShadowMovie {
    /**
     * Each key is the cumulative end time of a frame in milliseconds, and each frame is shown
     * until its key. A frame with zero delay gets its predecessor's key and replaces that frame.
     */
    private final TreeMap<Integer, Bitmap> frames = new TreeMap<>();
    private int time;

    @Implementation
    public static Movie decodeStream(InputStream is) throws IOException {
        Movie movie = Shadow.newInstanceOf(Movie.class);
        ShadowMovie shadow = Shadow.extract(movie);
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        reader.setInput(ImageIO.createImageInputStream(is));
        int end = 0;
        for (int i = 0; i < reader.getNumImages(true); i++) {
            BufferedImage image = reader.read(i);
            Element tree = (Element) reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
            // GIF delayTime counts hundredths of a second, so multiplying by 10 gives
            // milliseconds. For example, delays of 50 and 30 produce keys 500 and 800.
            end += 10 * Integer.parseInt(((Element) tree.getElementsByTagName("GraphicControlExtension").item(0)).getAttribute("delayTime"));
            int w = image.getWidth(), h = image.getHeight();
            shadow.frames.put(end, Bitmap.createBitmap(image.getRGB(0, 0, w, h, null, 0, w), w, h, Bitmap.Config.ARGB_8888));
        }
        return movie;
    }

    @Implementation
    public int duration() {
        // The last key is the sum of all frame delays, which is 800 in the example above.
        return frames.lastKey();
    }

    @Implementation
    public boolean setTime(int time) {
        // The time is only stored here, and draw uses it to choose a frame.
        this.time = time;
        return true;
    }

    @Implementation
    public void draw(Canvas canvas, float x, float y) {
        // higherEntry picks the first frame that ends strictly after time. With keys 500 and 800,
        // times 0 to 499 show the first frame and 500 to 799 show the second. The time must
        // therefore stay below duration().
        canvas.drawBitmap(frames.higherEntry(time).getValue(), x, y, null);
    }
}
