/*
 * Draws one small dot per ViewFlow page and a larger active dot that slides between them as the
 * flow scrolls. The ViewFlow registers through setViewFlow and reports scrolling through
 * onScrolled, which updates the wrapped offset that onDraw reads. With a positive fade delay, each
 * scroll restarts a background countdown of about that many milliseconds. When the countdown ends,
 * a fade-out runs and onAnimationEnd hides the view until the next scroll shows it again.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.mibetro.midrive.app.R;

/**
 * This class is a simple View to display a Dot-Indicator for ViewFlow.
 * 
 */
public class CircleFlowIndicator extends View implements ViewFlowListener, Animation.AnimationListener {

	private static final int STYLE_STROKE = 0;
	private static final int STYLE_FILL = 1;

	private float radius = 4;
	/**
	 * Distance between dot centres; defaults to three radii, 12 px with the default radius of 4.
	 */
	private float spacing = radius * 2 + radius;
	/**
	 * Extra radius of the active dot over the inactive ones.
	 */
	private float posRadius = 0.5f;

	/**
	 * Countdown in milliseconds before fading; zero turns fading off.
	 */
	private int fadeDelay = 0;
	/**
	 * Scroll offset within one full pass over all pages, kept in 0..count·viewWidth by onScrolled.
	 */
	private int currentOffset = 0;
	private int viewWidth = 0;

	private final Paint paintInactive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paintActive = new Paint(Paint.ANTI_ALIAS_FLAG);

	private FadeTask flowTask;

	/* fade-out animation */
	private Animation fadeOut;
	public Animation.AnimationListener animationListener = this;
	private boolean hideWhenIdle = false;

	public CircleFlowIndicator(final Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CircleFlowIndicator);
		// Attributes are read by index; the spacing default below uses the radius just read.
		int activeType = array.getInt(2, STYLE_FILL);
		int activeColor = array.getColor(0, Color.WHITE);
		int inactiveType = array.getInt(7, STYLE_STROKE);
		int inactiveColor = array.getColor(6, 0x44FFFFFF);

		radius = array.getDimension(8, radius);
		spacing = array.getDimension(4, radius * 2 + radius);
		posRadius = array.getDimension(1, posRadius);
		fadeDelay = array.getInt(5, 0);
		hideWhenIdle = array.getBoolean(3, false);
		array.recycle();
		setupPaints(activeColor, inactiveColor, activeType, inactiveType);
	}

	private void setupPaints(final int activeColor, final int inactiveColor, final int activeType,
			final int inactiveType) {

		// Only STYLE_FILL makes inactive dots filled, and only STYLE_STROKE makes the active dot
		// outlined; any other value falls back to stroke and fill respectively.
		if (inactiveType != STYLE_FILL) {
			paintInactive.setStyle(Paint.Style.STROKE);
		} else {
			paintInactive.setStyle(Paint.Style.FILL);
		}
		paintInactive.setColor(inactiveColor);

		if (activeType != STYLE_STROKE) {
			paintActive.setStyle(Paint.Style.FILL);
		} else {
			paintActive.setStyle(Paint.Style.STROKE);
		}
		paintActive.setColor(activeColor);
	}

	public CircleFlowIndicator(final Context context) {
		super(context);
		setupPaints(Color.WHITE, Color.WHITE, STYLE_FILL, STYLE_STROKE);
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		int measuredHeight = measureHeight(heightMeasureSpec);
		int measuredWidth = measureWidth(widthMeasureSpec);
		setMeasuredDimension(measuredWidth, measuredHeight);
	}

	/**
	 * Determines the height of this view
	 * 
	 * @param measureSpec
	 *            A measureSpec packed into an int
	 * @return The height of the view, honoring constraints from measureSpec
	 */
	private int measureHeight(final int measureSpec) {
		int result;
		final int specMode = MeasureSpec.getMode(measureSpec);
		final int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			// Dot diameter plus vertical padding plus one pixel: 9 px for radius 4 and no padding.
			result = (int) (2 * radius + getPaddingTop() + getPaddingBottom() + 1);
			if (specMode == MeasureSpec.AT_MOST) {
				// Respect AT_MOST value if that was what is called for by
				// measureSpec
				result = Math.min(result, specSize);
			}
		}
		return result;
	}

	/**
	 * Determines the width of this view
	 * 
	 * @param measureSpec
	 *            A measureSpec packed into an int
	 * @return The width of the view, honoring constraints from measureSpec
	 */
	private int measureWidth(final int measureSpec) {
		int result = 0;
		final int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			// Three dots are assumed until a ViewFlow is set.
			int count = 3;
			if (viewFlow != null) {
				count = viewFlow.getViewsCount();
			}
			final float extraSpacing = spacing - 2 * radius;
			// Example: radius 4, spacing 12, 3 dots, no padding: 24 for the dots, 2 · 4 for the
			// gaps, plus 1, giving 33 px.
			result = (int) (getPaddingLeft() + getPaddingRight() + (count * 2 * radius) + ((count - 1) * extraSpacing) + 1);
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		return result;
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);

		int count = 3;

		if (viewFlow != null) {
			count = viewFlow.getViewsCount();
		}

		int leftPadding = getPaddingLeft();

		for (int iLoop = 0; iLoop < count; iLoop++) {
			canvas.drawCircle(leftPadding + radius + (iLoop * spacing) + 0.0f, getPaddingTop() + radius, radius, paintInactive);
		}

		// Maps the page offset onto the dot spacing: width 1000, spacing 12 and offset 1500 give
		// 18, halfway between the second and third dots. A zero width leaves the active dot on the
		// first dot.
		float cx = viewWidth != 0 ? (currentOffset * (spacing) / viewWidth) : 0;
		canvas.drawCircle(leftPadding + radius + cx + 0.0f, getPaddingTop() + radius, radius + posRadius, paintActive);

	}

	public void setFillColor(int fillColor) {
		paintActive.setColor(fillColor);
		invalidate();
	}

	public void setStrokeColor(int strokeColor){
		paintInactive.setColor(strokeColor);
		invalidate();
	}

	private ViewFlow viewFlow;

	@Override
	public void setViewFlow(ViewFlow view) {
		restartFadeTask();
		viewFlow = view;
		// The width may still be 0 before layout; onScrolled reads it again.
		viewWidth = viewFlow.getWidth();
		invalidate();
	}

	/**
	 * ViewFlowListener
	 */

	@Override
	public void onFlowSwitched(int position) {
	}

	@Override
	public void onViewSwitched(View view, int position) {
	}

	@Override
	public void onScrolled(long xScrollPos, long h, long oldXSPos, long oldYscrollPos) {
		// Any scroll shows the indicator again after a fade has hidden it.
		setVisibility(View.VISIBLE);
		restartFadeTask();
		viewWidth = viewFlow.getWidth();
		// Wraps the scroll into one pass over all pages and moves negatives up: with 3 pages of
		// width 1000, a scroll of -500 gives -500, then 2500. When the page count or width is
		// zero, the raw scroll is used.
		currentOffset = viewFlow.getViewsCount() * viewWidth == 0 ? (int) xScrollPos : (int) (xScrollPos % (viewFlow.getViewsCount() * viewWidth));
		if(currentOffset < 0){
			currentOffset += viewFlow.getViewsCount() * viewWidth;
		}
		invalidate();
	}

	private void restartFadeTask() {
		// Under the lock, a missing or finished task is replaced by a new one, and a running one
		// only has its counter reset, so one task counts at a time.
		if (fadeDelay > 0) {
			synchronized (this) {
				if (flowTask == null || !flowTask.running) {
					flowTask = new FadeTask();
					flowTask.execute();
				} else {
					flowTask.reset();
				}
			}
		}
	}

	/**
	 * Hides this View once the fade-out animation ends
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		setVisibility(View.GONE);
	}

	/**
	 * AnimationListener
	 */
	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	/**
	 * AsyncTask to handle indicator fading
	 */
	private class FadeTask extends AsyncTask<Void, Void, Void> {
		private int count = 0;
		private boolean running = true;

		@Override
		protected Void doInBackground(Void... params) {
			while (running) {
				try {
					// Sleeps 1 ms per step and counts under the view's lock, so reset() from
					// restartFadeTask starts the count over; the loop ends when the count equals
					// fadeDelay.
					Thread.sleep(1);
					synchronized (CircleFlowIndicator.this) {
						count++;
						if (count == fadeDelay) {
							running = false;
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// A task that a newer one has replaced ends without fading.
			if (flowTask != this) {
				return;
			}
			fadeOut = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
			// The listener defaults to this view, whose onAnimationEnd sets it to GONE.
			fadeOut.setAnimationListener(animationListener);
			startAnimation(fadeOut);
		}

		public void reset() {
			count = 0;
		}
	}
}
