// Stand-in for the camera P2P SDK (glnk): the video surface, a plain placeholder view.
package glnk.media;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AView extends View {
    public AView(Context context) {
        super(context);
        setBackgroundColor(Color.DKGRAY);
    }
}
