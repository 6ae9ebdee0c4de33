/*
 * Loads an image from a URL with Ion along one of three paths. With a caller callback, it loads
 * into the image view and reports to that callback. Without one, it loads into the image view
 * alone. When no view was given, it fetches a bitmap using the main activity as context and keeps
 * it in the field that getImage and isLoaded report on. A static helper scales a bitmap to fit a
 * square bound.
 */
package ch.sbb.oevnavi.general;

import android.graphics.Bitmap;
import android.widget.ImageView;

import ch.sbb.oevnavi.MainActivity;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

public class ImageLoader {

    private Bitmap image = null;
    private String loadUrl;
    private final ImageView imageView;
    private Boolean justLoadedFromServer = false;
    private Boolean loaded = false;

    public ImageLoader(ImageView imageView) {
        this.imageView = imageView;
    }

    public Bitmap getImage() {
        return image;
    }

    public void loadImage(String url, int defaultImageId) {
        loadImage(url, null, defaultImageId);
    }

    private void logError(
            Exception e) {
        e.printStackTrace();
    }

    public void loadImage(String url, FutureCallback<ImageView> futureCallback, int defaultImageId) {
        if (futureCallback != null) {
            Ion.with(imageView).error(defaultImageId).placeholder(defaultImageId).load(url).setCallback(futureCallback);
        } else {
            if (imageView != null) {
                Ion.with(imageView).error(defaultImageId).placeholder(defaultImageId).load(url);
            } else {
                Ion.with(MainActivity.getInstance())
                        .load(url)
                        .asBitmap()
                        .setCallback(new FutureCallback<Bitmap>() {
                            @Override
                            public void onCompleted(Exception e, Bitmap bitmap) {
                                image = bitmap;
                                // loaded only becomes true once a non-null bitmap arrives; a
                                // failed load leaves it false and image null.
                                if (image != null)
                                    loaded = true;
                            }
                        });
            }
        }

    }

    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize,
            boolean filter) {
        // Taking the smaller ratio keeps the aspect and fits both sides: a 400x200 bitmap with a
        // max of 100 gives a ratio of 0.25, so 100x50.
        float ratio = Math.min(
                maxImageSize / realImage.getWidth(),
                maxImageSize / realImage.getHeight());

        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());

        Bitmap newBitmap = Bitmap.createScaledBitmap(realImage, width,
                height, filter);
        return newBitmap;
    }

    public boolean isLoaded() {
        return loaded;
    }
}
