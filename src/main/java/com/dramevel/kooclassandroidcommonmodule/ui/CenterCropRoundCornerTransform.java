/*
 * A Glide transformation that first lets CenterCrop scale and crop the bitmap. It then draws the
 * result through a bitmap shader into a rounded rectangle on a bitmap from the pool. equals,
 * hashCode and the disk cache key all depend on radius, so Glide caches each radius apart.
 */
package com.dramevel.kooclassandroidcommonmodule.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide transformation: center crop, then round the corners with the given radius in pixels.
 */
public class CenterCropRoundCornerTransform extends CenterCrop {

    /**
     * This ID together with radius forms the cache identity; two instances with the same radius
     * share cached results.
     */
    private static final String ID = "com.dramevel.kooclassandroidcommonmodule.ui.CenterCropRoundCornerTransform";

    private final int radius;

    public CenterCropRoundCornerTransform(int radius) {
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap cropped = super.transform(pool, toTransform, outWidth, outHeight);
        // Glide's pool.get returns a cleared bitmap, so the pixels outside the rounded corners
        // stay transparent.
        Bitmap result = pool.get(cropped.getWidth(), cropped.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(cropped, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        // The CLAMP shader maps the cropped bitmap one to one onto the rectangle; radius is used
        // for both the x and the y corner radius.
        new Canvas(result).drawRoundRect(new RectF(0, 0, cropped.getWidth(), cropped.getHeight()), radius, radius, paint);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CenterCropRoundCornerTransform && ((CenterCropRoundCornerTransform) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + radius;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The disk cache key is the UTF-8 bytes of the ID followed by the radius.
        messageDigest.update((ID + radius).getBytes(Charset.forName("UTF-8")));
    }
}
