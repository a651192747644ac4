// Stand-in for Fresco's SimpleDraweeView: a plain ImageView that shows the image URI it is given.
package com.facebook.drawee.view;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SimpleDraweeView extends ImageView {

    public SimpleDraweeView(Context context) {
        super(context);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A file is decoded afresh on every call, even for the URI already shown, as the file may have been replaced; other
     * URIs go to ImageView.
     */
    @Override
    public void setImageURI(Uri uri) {
        if (uri != null && ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            Bitmap bitmap = BitmapFactory.decodeFile(uri.getPath());
            setImageDrawable(bitmap == null ? null : new BitmapDrawable(getResources(), bitmap));
        } else {
            super.setImageURI(uri);
        }
    }
}
