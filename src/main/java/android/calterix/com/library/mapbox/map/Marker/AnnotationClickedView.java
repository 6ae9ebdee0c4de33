/*
 * Draws a solid magenta rectangle over the view's whole area on every draw, with no other state or
 * behavior beyond the standard View constructors.
 */
package android.calterix.com.library.mapbox.map.Marker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class AnnotationClickedView extends View {


    public AnnotationClickedView(Context context) {
        super(context);
    }

    public AnnotationClickedView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AnnotationClickedView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A new anti-aliased Paint and Rect are built on each draw, and the rect spans from the
        // top-left corner to the current width and height, so it follows size changes.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.MAGENTA);

        Rect r = new Rect();
        r.left = 0;
        r.right = getWidth();
        r.top = 0;
        r.bottom = getHeight();

        canvas.drawRect(r, paint);
    }
}
