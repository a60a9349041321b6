/*
 * Downloads images over HTTP either straight into a file or into an in-memory bitmap cache keyed
 * by URL. downloadBitmap decodes the bytes and, when the pixel data is above 8 MiB, scales the
 * bitmap down before storing it. getBitmap later reads the cache with the same URL.
 */
package cn.m4399.operate;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import cn.m4399.operate.common.Callback;
import cn.m4399.operate.common.Result;
import cn.m4399.operate.support.network.HttpRequest;
import cn.m4399.operate.support.network.RawResponse;
import cn.m4399.operate.support.network.cache.BitmapCache;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

class ImageLoader {
    // Bitmap 缓存器
    private final BitmapCache bitmapCache =
            new BitmapCache();

    private void saveFile(String imagePath, byte[] imageData) {
        File file = new File(imagePath);
        // If FileUtil.prepareFile reports failure, nothing is written. Write errors are only
        // printed.
        if (!FileUtil.prepareFile(file))
            return;

        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            outputStream.write(imageData, 0, imageData.length);
            outputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    Bitmap getBitmap(String imageUrl) {
        return bitmapCache.get(imageUrl);
    }

    void downloadToFile(final String imagePath, String imageUrl) {
        HttpRequest.get().url(imageUrl)
                .fetch(new Callback<RawResponse>() {
                    @Override
                    public void onResult(Result<RawResponse> response) {
                        // A response with no data writes nothing, and the target file is left as
                        // it was.
                        if (response.data() != null) {
                            saveFile(imagePath, response.data().bytes());
                        }
                    }
                });
    }

    void downloadBitmap(final String imageUrl) {
        HttpRequest.get().url(imageUrl)
                .fetch(new Callback<RawResponse>() {
                    @Override
                    public void onResult(Result<RawResponse> response) {
                        if (response.data() != null) {
                            byte[] image = response.data().bytes();
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            Bitmap original = BitmapFactory.decodeByteArray(image, 0, image.length, options);
                            // Bytes that do not decode to an image are ignored, and nothing is
                            // cached.
                            if (original == null) return;
                            // The size is row bytes times height, which is the pixel memory of the
                            // decoded bitmap.
                            int originalSize = original.getRowBytes() * original.getHeight();
                            if (originalSize > 8 * 1024 * 1024) {
                                DecimalFormat decimalFormat = new DecimalFormat("##0.0", DecimalFormatSymbols.getInstance(Locale.ROOT));
                                // each side shrinks by the root of the size ratio
                                float factor = Float.parseFloat(decimalFormat.format(Math.sqrt((8.f * 1024.f * 1024.f) / originalSize)));
                                Matrix matrix = new Matrix();
                                matrix.setScale(factor, factor);
                                original = Bitmap.createBitmap(original,
                                        0, 0,
                                        original.getWidth(), original.getHeight(),
                                        matrix, true);
                            }
                            // The scaled bitmap, or the original when it is small enough, is
                            // cached under the URL it was fetched from.
                            bitmapCache.store(imageUrl, original);
                        }
                    }
                });
    }
}
