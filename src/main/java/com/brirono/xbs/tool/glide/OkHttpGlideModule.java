/*
 * Configures Glide when it starts up. applyOptions puts a disk cache under the app's cache path
 * and sets memory cache and bitmap pool sizes computed for the device. registerComponents routes
 * GlideUrl loads through OkHttp. Glide calls applyOptions on the builder before it builds its
 * instance and registerComponents afterwards, so the caches exist before any image is loaded.
 */
package com.brirono.xbs.tool.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;
import com.brirono.common.FileUtils;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;

import java.io.InputStream;

public class OkHttpGlideModule implements GlideModule {

    //图片缓存文件夹
    private static final String IMAGE_CACHE_NAME = "image";

    /**
     * 250 * 1024 * 1024 is 262,144,000 bytes, which fits in an int. The disk cache lives in the
     * "image" subfolder of FileUtils.getCachePath(context). The memory cache and bitmap pool take
     * the sizes MemorySizeCalculator suggests for this device.
     */
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        //获取图片缓存文件目录
        String imageCachePath = FileUtils.getCachePath(context);

        //设置磁盘缓存大小250M
        builder.setDiskCache(new DiskLruCacheFactory(imageCachePath, IMAGE_CACHE_NAME, 250 * 1024 * 1024));

        // 计算缓存大小
        MemorySizeCalculator calculator = new MemorySizeCalculator(context);
        // 内存缓存大小
        int memoryCacheSize = calculator.getMemoryCacheSize();
        // bitmap 缓存大小
        int bitmapPoolSize = calculator.getBitmapPoolSize();

        // 设置内存缓存大小
        builder.setMemoryCache(new LruResourceCache(memoryCacheSize));
        //设置 Bitmap 缓存大小
        builder.setBitmapPool(new LruBitmapPool(bitmapPoolSize));
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        // Replaces Glide's default URL fetcher so that network image requests go through OkHttp3.
        glide.register(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory());
    }
}
