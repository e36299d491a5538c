/*
 * Checks the image loader end to end and its memory cache alone. The first test writes a real PNG
 * into the app's cache folder and asks ThumbnailCache to show it in an ImageView. It then polls
 * until the view holds a bitmap, and checks that bitmap's size and that the cache holds that same
 * bitmap. The second test uses SizeLimitedMemoryCache directly, with no loader, to pin down its
 * eviction order.
 */
package thumbnail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.media.helpers.MediaUtils;
import imagecache.SizeLimitedMemoryCache;
import videoplayer.mediaplayer.hdplayer.MyApplication;

@RunWith(RobolectricTestRunner.class)
public class ThumbnailCacheTest {

    @Test
    public void imageFileShownInViewThroughCacheMyApplicationConfigured() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        File file = new File(app.getCacheDir(), "photo.png");
        // 960x640 is twice the 480x320 decode cap each way, so the asserted size proves the image
        // was scaled down.
        ImageIO.write(new BufferedImage(960, 640, BufferedImage.TYPE_INT_RGB), "png", file);
        String uri = Uri.fromFile(file).toString();
        ImageView view = new ImageView(app);

        // Loading runs off the main thread, so the view is still empty right after this call.
        ThumbnailCache.getInstance().displayImage(uri, view, MediaUtils.thumbnailOptions);

        Bitmap shown = null;
        // Up to 200 rounds of 20 ms, about four seconds, each idling the main looper so a result
        // posted from the loader thread reaches the view.
        for (int i = 0; i < 200 && shown == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            Drawable drawable = view.getDrawable();
            if (drawable instanceof BitmapDrawable) {
                shown = ((BitmapDrawable) drawable).getBitmap();
            }
        }
        assertNotNull("thumbnail never reached the view", shown);
        // MyApplication caps decoding at 480x320; the options keep it in memory under its URI.
        assertEquals(480, shown.getWidth());
        assertEquals(320, shown.getHeight());
        // assertSame, not equals: the cache must keep the very bitmap shown, keyed by the raw URI
        // string.
        assertSame(shown, ThumbnailCache.getInstance().getCache().peek(uri));
    }

    @Test
    public void memoryCacheDropsLeastRecentlyUsedBeyondItsLimit() {
        // With a limit of 2, three puts of one 1x1 bitmap leave two keys.
        SizeLimitedMemoryCache cache = new SizeLimitedMemoryCache(2);
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        cache.put("a", bitmap);
        cache.put("b", bitmap);
        // Reading "a" makes it the most recently used, so putting "c" evicts "b" rather than "a".
        cache.get("a");
        cache.put("c", bitmap);
        assertEquals(new HashSet<>(Arrays.asList("a", "c")), new HashSet<>(cache.keys()));
        assertTrue(cache.peek("b") == null);
    }
}
