// Stand-in for pl.droidsonroids.gif.GifImageView (android-gif-drawable is native code for Android
// devices and cannot load in Robolectric's JVM): the ImageView that layouts use to show a GifDrawable.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
