/*
 * setMovieResource decodes the GIF into a Movie and resets the clock. onMeasure sizes the view to
 * the GIF. onDraw picks the frame from the time elapsed since the first draw and schedules the
 * next draw, which keeps the loop running for as long as frames are drawn.
 */
package com.tds.tapsupport.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Plays a GIF resource in a loop while the view is shown.
 */
public class TTMGifView extends View {
    /** Frame time for a GIF that states no duration. */
    private static final int DEFAULT_DURATION_MS = 1000;
    /**
     * About 60 redraws per second.
     */
    private static final long FRAME_INTERVAL_MS = 16;

    private Movie movie;
    /**
     * Uptime of the first draw of the current GIF; 0 means it has not started yet.
     */
    private long startTime;

    public TTMGifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Movie draws on a software canvas only.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * @param resId a GIF in res/drawable or res/raw, read as its raw bytes
     */
    public void setMovieResource(int resId) {
        try (InputStream in = getResources().openRawResource(resId)) {
            // Movie.decodeStream yields null for data it cannot read, which leaves nothing to
            // draw, just as an IOException does.
            movie = Movie.decodeStream(in);
        } catch (IOException e) {
            movie = null;
        }
        // A new GIF restarts from its first frame, and layout is requested because the measured
        // size comes from the GIF.
        startTime = 0;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // resolveSize uses the GIF's own size unless the spec is exact or caps it lower.
        setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec),
                resolveSize(movie.height(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (startTime == 0) {
            startTime = now;
        }
        int duration = movie.duration() > 0 ? movie.duration() : DEFAULT_DURATION_MS;
        // Elapsed time modulo duration loops the animation: for a 1200 ms GIF, 2500 ms after the
        // start gives frame time 100, early in the third pass.
        movie.setTime((int) ((now - startTime) % duration));
        movie.draw(canvas, 0, 0);
        postInvalidateDelayed(FRAME_INTERVAL_MS);
    }
}
