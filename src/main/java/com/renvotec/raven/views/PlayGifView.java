package com.renvotec.raven.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Plays a GIF resource in a loop, drawing the frame due at each pass and asking for the next one.
 */
public class PlayGifView extends View {

    private Movie movie;
    private long movieStart;

    public PlayGifView(Context context) {
        super(context);
        // Movie draws only through a software canvas.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public PlayGifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setImageResource(int resId) {
        movie = Movie.decodeStream(getResources().openRawResource(resId));
        movieStart = 0;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie != null) {
            setMeasuredDimension(movie.width(), movie.height());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (movieStart == 0) {
            movieStart = now;
        }
        // A single-frame GIF reports no duration.
        int duration = movie.duration() == 0 ? 1000 : movie.duration();
        movie.setTime((int) ((now - movieStart) % duration));
        movie.draw(canvas, 0, 0);
        invalidate();
    }
}
