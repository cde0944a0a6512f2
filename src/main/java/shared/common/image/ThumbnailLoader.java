package shared.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.norritec.misc.BitmapLoader;

import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows a small thumbnail of an image file in an ImageView. The image is decoded off the UI thread.
 */
public class ThumbnailLoader {
    private static final int SIZE = 96;
    private final Context context;
    private final boolean contentUris;     // true: the sources are content:// URIs, else file paths
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ThumbnailLoader(Context context) {
        this(context, false);
    }

    public ThumbnailLoader(Context context, boolean contentUris) {
        this.context = context.getApplicationContext();
        this.contentUris = contentUris;
    }

    public void displayImage(final String source, final ImageView imageView) {
        imageView.setTag(source);
        // A row recycled for another item gets a new icon or tag; then this result is dropped.
        final Drawable before = imageView.getDrawable();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = contentUris ? decodeUri(source) : BitmapLoader.decodeSampledBitmap(source, SIZE, SIZE);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null && source.equals(imageView.getTag()) && imageView.getDrawable() == before) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private Bitmap decodeUri(String uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decodeStream(uri, options);
        options.inSampleSize = BitmapLoader.calculateInSampleSize(options, SIZE, SIZE);
        options.inJustDecodeBounds = false;
        return decodeStream(uri, options);
    }

    private Bitmap decodeStream(String uri, BitmapFactory.Options options) {
        try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(uri))) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            return null;
        }
    }
}
