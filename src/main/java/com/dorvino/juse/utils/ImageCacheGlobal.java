/*
 * Enum singleton that holds one ImageCache reference in memory, set and read through
 * ImageCacheRetain.
 */
package com.dorvino.juse.utils;

import com.dorvino.juse.utils.cache.ImageCache;

/**
 * 全局变量
 */
public enum ImageCacheGlobal implements ImageCache.ImageCacheRetain {
    INSTANCE;
    
    private ImageCache imageCache;

	@Override
	public ImageCache getImageCache() {return imageCache;}

	@Override
	public void setImageCache(ImageCache imageCache) {this.imageCache = imageCache;}
}
