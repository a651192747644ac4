// Stand-in for Fresco's image pipeline: it keeps no decoded images (SimpleDraweeView reads each image afresh).
package com.facebook.imagepipeline.core;

import android.net.Uri;

public class ImagePipeline {

    /** Nothing is cached, so the next display of this URI reads it from its source anyway. */
    public void evictFromCache(Uri uri) {
    }
}
