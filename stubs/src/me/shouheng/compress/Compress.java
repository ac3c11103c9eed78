// Stand-in for the Compressor library's Compress builder: collects the source, quality and listener for a strategy.
package me.shouheng.compress;

import android.content.Context;

import java.io.File;

import me.shouheng.compress.listener.CompressListener;
import me.shouheng.compress.strategy.Strategy;

public final class Compress {
    private final Context context;
    private final File file;
    private int quality = 75;
    private CompressListener listener;

    private Compress(Context context, File file) {
        this.context = context;
        this.file = file;
    }

    public static Compress with(Context context, File file) {
        return new Compress(context, file);
    }

    public Compress setQuality(int quality) {
        this.quality = quality;
        return this;
    }

    public Compress setCompressListener(CompressListener listener) {
        this.listener = listener;
        return this;
    }

    public <T extends Strategy> T strategy(T strategy) {
        strategy.setUp(context, file, quality, listener);
        return strategy;
    }
}
