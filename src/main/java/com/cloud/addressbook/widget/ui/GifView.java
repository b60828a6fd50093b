/*
 * Plays a Movie by computing the frame time from the wall clock and redrawing it again and again.
 * The first draw records a start time. Each draw then takes the time since that start, modulo the
 * movie's duration: with an 800 ms movie, 2000 ms elapsed shows frame time 400. The view
 * invalidates itself after each drawn frame, so it keeps redrawing while a movie is set.
 */
package com.cloud.addressbook.widget.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.util.AttributeSet;
import android.view.View;

public class GifView extends View {
	/**
	 * Set on the first onDraw call, even if no movie has been set yet.
	 */
	private long movieStart = 0;
	private Movie movie;
	private float xOfCanvas = 0.0f;
	private float yOfCanvas = 0.0f;

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		long now = System.currentTimeMillis();

		if (movieStart == 0) { // first time
			movieStart = now;
		}

		if (movie != null) {
			int dur = movie.duration();
			// a single-frame image reports a duration of 0
			if (dur == 0) {
				// Substituting 1000 ms avoids a modulo by zero and holds such an image at time 0.
				dur = 1000;
			}
			int relTime = (int) ((now - movieStart) % dur);
			movie.setTime(relTime);
			movie.draw(canvas, xOfCanvas, yOfCanvas);
			invalidate();// update view constantly
		}

		super.onDraw(canvas);
	}

	public void setResId(int resId) {
		movie = Movie.decodeStream(getResources().openRawResource(resId));
	}

	public float getxOfCanvas() {
		return xOfCanvas;
	}

	public void setxOfCanvas(float xOfCanvas) {
		this.xOfCanvas = xOfCanvas;
	}

	public float getyOfCanvas() {
		return yOfCanvas;
	}

	public void setyOfCanvas(float yOfCanvas) {
		this.yOfCanvas = yOfCanvas;
	}
}
