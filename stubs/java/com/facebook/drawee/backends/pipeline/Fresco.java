// Stand-in for Fresco's entry point (com.facebook.fresco, whose native libraries don't load under Robolectric).
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipeline;

public class Fresco {
    private static ImagePipeline imagePipeline;

    public static void initialize(Context context) {
        imagePipeline = new ImagePipeline();
    }

    public static ImagePipeline getImagePipeline() {
        return imagePipeline;
    }
}
