/*
 * One shared set of Glide request options: disk-cache both source and transformed images, no load
 * animation, and a CenterCropRoundCornerTransform built with 10.
 */
package com.dramevel.kooclassandroidcommonmodule.utils;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dramevel.kooclassandroidcommonmodule.ui.CenterCropRoundCornerTransform;

public class GlideUtils {

    public static final RequestOptions OPTIONS = new RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .dontAnimate()
            .transform(new CenterCropRoundCornerTransform(10));

}
