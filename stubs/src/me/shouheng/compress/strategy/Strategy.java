// Stand-in for Compressor's compression strategy: decodes with BitmapFactory (sampled down) and re-encodes as JPEG into the cache dir.
package me.shouheng.compress.strategy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import me.shouheng.compress.listener.CompressListener;

public class Strategy {
    private Context context;
    private File file;
    private int quality;
    private CompressListener listener;

    public void setUp(Context context, File file, int quality, CompressListener listener) {
        this.context = context;
        this.file = file;
        this.quality = quality;
        this.listener = listener;
    }

    /**
     * Runs on the calling thread and calls the listener before returning; Compressor's launch
     * works in the background and reports on the main thread.
     */
    public void launch() {
        if (listener != null) listener.onStart();
        try {
            // Sampled down so the long side is at most 1280 px, then re-encoded.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 1280) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            if (bitmap == null) throw new IOException("cannot decode " + file);
            File out = new File(context.getCacheDir(), "compress_" + System.nanoTime() + ".jpg");
            try (OutputStream os = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
            }
            if (listener != null) listener.onSuccess(out);
        } catch (IOException e) {
            if (listener != null) listener.onError(e);
        }
    }
}
