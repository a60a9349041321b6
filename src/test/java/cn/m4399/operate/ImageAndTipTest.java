/*
 * Robolectric tests, run on the server and SDK the base class starts, for the image loader's
 * download, cache and downscaling, the anti-addiction tip's parsing and success check, and the
 * share dialog's lookup of views.
 */
package cn.m4399.operate;

import android.graphics.Bitmap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class ImageAndTipTest extends SdkTest {

    @Test
    public void imagesAreSavedToFilesAndDecodedIntoTheCache() throws Exception {
        ImageLoader loader = new ImageLoader();
        File file = new File(activity.getCacheDir(), "shots/one.png");
        loader.downloadToFile(file.getPath(), "https://img.example/images/8x6.png");
        await(() -> file.length() > 0);
        // 0x89 opens the PNG signature, so the file holds the image's raw bytes.
        assertEquals((byte) 0x89, java.nio.file.Files.readAllBytes(file.toPath())[0]);

        loader.downloadBitmap("https://img.example/images/64x32.png");
        // Loading is asynchronous, so the cache is polled by the same URL until the bitmap
        // appears.
        await(() -> loader.getBitmap("https://img.example/images/64x32.png") != null);
        Bitmap small = loader.getBitmap("https://img.example/images/64x32.png");
        assertEquals(64, small.getWidth());
        assertEquals(32, small.getHeight());

        // a wrong path or a page that is not an image caches nothing; Android decodes no bitmap from a page
        org.robolectric.shadows.ShadowBitmapFactory.setAllowInvalidImageData(false);
        loader.downloadBitmap("https://img.example/no-such-image.png");
        loader.downloadBitmap("https://img.example/pages/coupons.html");
        // The failures leave nothing to wait on, so the test waits for both requests to reach the
        // server, then half a second more for any late decode to land.
        await(() -> server.requests().containsAll(java.util.Arrays.asList("GET /no-such-image.png", "GET /pages/coupons.html")));
        long settled = System.currentTimeMillis() + 500;
        await(() -> System.currentTimeMillis() > settled);
        assertNull(loader.getBitmap("https://img.example/no-such-image.png"));
        assertNull(loader.getBitmap("https://img.example/pages/coupons.html"));
    }

    @Test
    public void bitmapsPastEightMegabytesAreScaledDownWhateverTheLocale() {
        ImageLoader loader = new ImageLoader();
        java.util.Locale locale = java.util.Locale.getDefault();
        // The German default locale is restored in finally so it cannot leak into later tests.
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        try {
            loader.downloadBitmap("https://img.example/images/1600x1600.png");
            await(() -> loader.getBitmap("https://img.example/images/1600x1600.png") != null);
        } finally {
            java.util.Locale.setDefault(locale);
        }
        Bitmap scaled = loader.getBitmap("https://img.example/images/1600x1600.png");
        assertTrue(scaled.getWidth() < 1600);
        // At four bytes a pixel, 1600 by 1600 needs 10,240,000 bytes, which is over 8 MiB
        // (8,388,608), so the loader must shrink the bitmap to fit.
        assertTrue(scaled.getRowBytes() * scaled.getHeight() <= 8 * 1024 * 1024);
    }

    @Test
    public void antiAddictionTipParsesItsButtonsAndChecksCodeAndResult() throws Exception {
        AntiAddictionTip tip = new AntiAddictionTip();
        JSONObject answer = new JSONObject("{\"code\":200,\"result\":true,\"title\":\"提示\",\"under_age_tip\":\"未成年\","
                + "\"btn_ok\":{\"name\":\"知道了\",\"action\":\"close\"}}");
        assertTrue(tip.isSuccess(200, answer));
        tip.parse(answer);
        assertEquals("提示", tip.getTitle());
        assertEquals("未成年", tip.getUnderAgeTip());
        assertEquals("知道了", tip.getOkButton().name);
        // The cancel button is absent from the answer, yet it comes back with an empty name, not
        // null.
        assertEquals("", tip.getCancelButton().name);
        // isSuccess needs code 200 and result true in the body; a 500 code, a false result or a
        // missing result each fail.
        assertFalse(tip.isSuccess(200, new JSONObject("{\"code\":500,\"result\":true}")));
        assertFalse(tip.isSuccess(200, new JSONObject("{\"code\":200,\"result\":false}")));
        assertFalse(tip.isSuccess(200, new JSONObject("{\"code\":200}")));
    }

    @Test
    public void theShareDialogStopsAtTheViewsItLooksUpByBlankNames() {
        try {
            new ShareDialog(activity, "");
            fail("the blank view names find nothing");
        } catch (NullPointerException expected) {
            // The top stack frame must belong to ShareDialog, so the exception rises in the
            // dialog's own code.
            assertTrue(expected.getStackTrace()[0].getClassName().equals(ShareDialog.class.getName()));
        }
    }
}
