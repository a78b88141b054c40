package oops.speedmeterandlantern2.example;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's part for MainActivity's dial: Robolectric's surface holder gives no canvas, so this
 * one draws every frame into one screen-sized bitmap, as a device's surface would.
 */
@Implements(SurfaceView.class)
public class CanvasSurfaceShadow extends ShadowSurfaceView {

    /** The last frame drawn on any SurfaceView. */
    public static Bitmap frame;

    /** The canvas of the last frame posted. */
    public static volatile Canvas posted;

    private final SurfaceHolder holder = new FakeSurfaceHolder() {
        @Override
        public Canvas lockCanvas() {
            if (frame == null) {
                DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
                frame = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
            }
            return new Canvas(frame);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            posted = canvas;
        }
    };

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }
}
