/*
 * Provides a lazily created second ImageLoader singleton, kept apart from the default one so that
 * SVG decoding does not share its configuration or cache.
 */
package com.valbetec.dms.model.core;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * A second image loader, separate from ImageLoader.getInstance(), with its own configuration and
 * memory cache. ValbeTec initialises it with an SvgDecoder, so it turns SVG documents into
 * bitmaps.
 */
public class SvgImageLoader extends ImageLoader {

    private volatile static SvgImageLoader instance;

    /**
     * Gets the SVG loader instance. It must be initialised with init() before loading.
     *
     * @return SvgImageLoader
     */
    public static SvgImageLoader getInstance() {
        // Double-checked locking; the volatile field makes the finished instance visible to other
        // threads.
        if (instance == null) {
            synchronized (SvgImageLoader.class) {
                if (instance == null) {
                    instance = new SvgImageLoader();
                }
            }
        }
        return instance;
    }

    /**
     * Not public, so callers outside the package go through getInstance.
     */
    protected SvgImageLoader() {
    }
}
