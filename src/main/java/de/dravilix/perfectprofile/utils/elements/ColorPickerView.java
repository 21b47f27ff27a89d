/*
 * Draws a colour field and maps between touch points and colours. onSizeChanged builds the
 * gradient shaders from the view size. onDraw layers the hue band, a white fade over the top half
 * and a black fade over the bottom half, then draws a marker. onTouchEvent uses the inverse of the
 * marker formulas, so a touched colour is marked where it was touched.
 */
package de.dravilix.perfectprofile.utils.elements;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Picks a colour by touch: the hue runs across the width; down the height the colour goes from
 * white over the pure hue (in the middle) to black. Every touch reports the colour to the
 * listener.
 */
public class ColorPickerView extends View {

	/**
	 * No positions are passed, so the stops spread evenly across the width; the first and last
	 * stop are equal, so both edges show the same hue.
	 */
	private static final int hues[] = {
		0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF, 0xFFFF0000
	};

	private int color = Color.WHITE;
	private ValueChangeListener listener = null;

	private final Paint huePaint = new Paint();
	private final Paint whitePaint = new Paint();
	private final Paint blackPaint = new Paint();
	private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);


	public ColorPickerView(Context context) {
		super(context);
		init();
	}


	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}


	private void init() {
		markerPaint.setStyle(Paint.Style.STROKE);
		markerPaint.setStrokeWidth(3.0f);
	}


	public void setOnColorChangedListener(ValueChangeListener listener) {
		this.listener = listener;
	}


	/**
	 * Sets the colour without telling the listener.
	 */
	public void setColor(int color) {
		this.color = color;
		invalidate();
	}


	public int getColor() {
		return color;
	}


	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// onDraw paints with these shaders, so they must be rebuilt whenever the size changes.
		huePaint.setShader(new LinearGradient(0, 0, w, 0, hues, null, Shader.TileMode.CLAMP));
		whitePaint.setShader(new LinearGradient(0, 0, 0, h / 2.0f, Color.WHITE, Color.TRANSPARENT, Shader.TileMode.CLAMP));
		blackPaint.setShader(new LinearGradient(0, h / 2.0f, 0, h, Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP));
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		if (w <= 0 || h <= 0)
			return;

		canvas.drawRect(0, 0, w, h, huePaint);
		canvas.drawRect(0, 0, w, h / 2.0f, whitePaint);
		canvas.drawRect(0, h / 2.0f, w, h, blackPaint);

		// Marker where the colour lies: upper half by saturation, lower half by brightness
		float hsv[] = new float[3];
		Color.colorToHSV(color, hsv);
		float x = hsv[0] / 360.0f * w;
		float y;
		// Upper-half colours have value 1 and lower-half colours have saturation 1, and the
		// smaller component decides the half. With h = 400, saturation 1 and value 0.5 give y =
		// 200 + 0.5 * 200 = 300.
		if (hsv[1] < hsv[2])
			y = hsv[1] * h / 2.0f;
		else
			y = h / 2.0f + (1.0f - hsv[2]) * h / 2.0f;
		markerPaint.setColor(hsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
		canvas.drawCircle(x, y, 12.0f, markerPaint);
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				int w = getWidth();
				int h = getHeight();
				if (w <= 0 || h <= 0)
					return true;
				// Clamped so that drags outside the view still give the colour at the nearest
				// edge.
				float x = Math.max(0.0f, Math.min(event.getX(), w));
				float y = Math.max(0.0f, Math.min(event.getY(), h));

				float hsv[] = new float[3];
				// Capped just below 360 so that the right edge keeps a hue under a full turn.
				hsv[0] = Math.min(x / w * 360.0f, 359.9f);
				// With h = 400, y = 100 gives saturation 0.5 at full value, and y = 300 gives
				// value 0.5 at full saturation.
				if (y < h / 2.0f) {
					hsv[1] = y / (h / 2.0f);
					hsv[2] = 1.0f;
				} else {
					hsv[1] = 1.0f;
					hsv[2] = 1.0f - (y - h / 2.0f) / (h / 2.0f);
				}
				color = Color.HSVToColor(hsv);
				invalidate();
				if (listener != null)
					listener.onValueChanged(color);
				return true;
		}
		return super.onTouchEvent(event);
	}
}
