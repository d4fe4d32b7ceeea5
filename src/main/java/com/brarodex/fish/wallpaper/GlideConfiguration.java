package com.brarodex.fish.wallpaper;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule {
    @Override
    public final void a(GlideBuilder builder) {
        // Prefers 32-bit ARGB bitmaps for every image Glide decodes here, trading memory for full
        // colour.
        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }
}
