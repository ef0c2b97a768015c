/*
 * Configures the Universal Image Loader singleton and builds the display options it applies to
 * each image. initImageLoader must run once before ImageLoader.getInstance() displays anything. It
 * sets a low-priority loader, an LRU memory cache sized at one eighth of the heap, and a disk
 * cache in the app image folder. It also makes the no-argument getOptions() the default for every
 * display call. getOptions(IMAGE_TYPE) starts from the same caching settings and adds a
 * placeholder and corner rounding that depend on the type.
 */
package com.wellatec.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.wellatec.R;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.IOException;

public class ImageLoaderUtils {

    public enum IMAGE_TYPE {
        IMAGE, ROUND_IMAGE, RECT_IMAGE
    }

    /**
     * 初始化ImageLoader的配置
     */
    @SuppressWarnings("deprecation")
	public static void initImageLoader(Context context) {

        File cacheDir = new File(FileUtil.getImageFolder()); // 设置缓存的路径

        // maxMemory() returns a long, so it is capped at Integer.MAX_VALUE before the cast. For
        // example, a 256 MB heap gives 268435456 bytes, and one eighth of that is 33554432 bytes
        // (32 MB) for the memory cache.
        int totalMemorySize = (int) Math.min(Runtime.getRuntime().maxMemory(), Integer.MAX_VALUE);
        int memoryCacheSize = totalMemorySize / 8;

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)// 实例化一个上下文
                .threadPriority(Thread.NORM_PRIORITY - 2)// 线程的优先级(级别设为低)
                .denyCacheImageMultipleSizesInMemory()// 当同一个Uri获取不同大小的图片，缓存到内存时，只缓存一个
                .memoryCache(new LruMemoryCache(memoryCacheSize))// 设置内存缓存管理器(LRU)
                .memoryCacheSize(memoryCacheSize)// 设置内存缓存大小
                .memoryCacheSizePercentage(13)
                .diskCache(createDiskCache(cacheDir))// 设置磁盘缓存
                .diskCacheSize(50 * 1024 * 1024)// 磁盘缓存大小(50M)
                .diskCacheFileCount(5000) // 缓存的文件数量
                .defaultDisplayImageOptions(getOptions()).build();

        // 实例化ImageLoader
        ImageLoader.getInstance().init(config);
    }

    /**
     * The LruDiskCache constructor can throw IOException. In that case the same directory is used
     * as an unlimited cache, so the 50 MB and 5000-file limits no longer apply. The null argument
     * means no reserve directory is given.
     */
    private static DiskCache createDiskCache(File cacheDir) {
        try {
            return new LruDiskCache(cacheDir, null, new HashCodeFileNameGenerator(), 50 * 1024 * 1024, 5000);
        } catch (IOException e) {
            return new UnlimitedDiskCache(cacheDir);
        }
    }

    /**
     * These are the default options installed by initImageLoader. RGB_565 uses 2 bytes per pixel
     * instead of 4. The rectangular placeholder is shown both for an empty URI and for a failed
     * load.
     */
    public static DisplayImageOptions getOptions() {
        DisplayImageOptions options = new DisplayImageOptions.Builder().
                resetViewBeforeLoading(false)
                .cacheInMemory(true)// 是否设置下载的图片缓存在内存
                .cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageForEmptyUri(R.mipmap.rect_default_icon)
                .showImageOnFail(R.mipmap.rect_default_icon)
                .build();
        return options;
    }

    public static DisplayImageOptions getOptions(IMAGE_TYPE imgType) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.resetViewBeforeLoading(false)
                .cacheInMemory(true)// 是否设置下载的图片缓存在内存
                .cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565);
        // IMAGE and RECT_IMAGE both round corners with a 6-pixel radius and differ only in their
        // placeholder. ROUND_IMAGE sets only a placeholder and no displayer. A null type matches
        // no branch, so it gets the caching settings without any placeholder.
        if (imgType == IMAGE_TYPE.IMAGE) {
            builder.displayer(new RoundedBitmapDisplayer(6));
            builder.showImageForEmptyUri(R.mipmap.default_icon)
                    .showImageOnFail(R.mipmap.default_icon);
        } else if (imgType == IMAGE_TYPE.ROUND_IMAGE) {
            builder.showImageForEmptyUri(R.mipmap.round_default_icon)
                    .showImageOnFail(R.mipmap.round_default_icon);
        } else if (imgType == IMAGE_TYPE.RECT_IMAGE) {
            builder.displayer(new RoundedBitmapDisplayer(6));
            builder.showImageForEmptyUri(R.mipmap.rect_default_icon)
                    .showImageOnFail(R.mipmap.rect_default_icon);
        }
        return builder.build();
    }

}
