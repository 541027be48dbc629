package com.dorvotia.drlctl;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * HSV colour picker. A touch on the wheel picks the hue (the angle) and the saturation (the
 * distance from the centre), the bar below it sets the value (brightness), and the strip at the
 * bottom shows the colour. OK hands that colour to the listener; Cancel only closes.
 */
public class HSVColorPickerDialog extends AlertDialog {

	public interface OnColorSelectedListener {
		void colorSelected(Integer color);
	}

	float[] hsv = new float[3];
	View viewPreview;

	public HSVColorPickerDialog(Context context, int initialColor, final OnColorSelectedListener listener) {
		super(context);
		Color.colorToHSV(initialColor, hsv);
		int size = (int) (240 * context.getResources().getDisplayMetrics().density);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.addView(new HSVWheel(context), new LinearLayout.LayoutParams(size, size));

		SeekBar seekValue = new SeekBar(context);
		seekValue.setMax(100);
		seekValue.setProgress(Math.round(hsv[2] * 100));
		seekValue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				hsv[2] = progress / 100f;
				updatePreview();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		layout.addView(seekValue, new LinearLayout.LayoutParams(size, LinearLayout.LayoutParams.WRAP_CONTENT));

		viewPreview = new View(context);
		layout.addView(viewPreview, new LinearLayout.LayoutParams(size, size / 5));
		updatePreview();
		setView(layout);

		setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.colorSelected(Color.HSVToColor(hsv));
			}
		});
		setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (OnClickListener) null);
	}

	void updatePreview() {
		viewPreview.setBackgroundColor(Color.HSVToColor(hsv));
	}

	/**
	 * Angle in degrees, 0 to 360, of the point (dx, dy) around the centre. Drawing and touch both
	 * use it, so the hue that is touched is the hue that is shown there.
	 */
	static float hue(float dx, float dy) {
		return (float) ((Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360);
	}

	class HSVWheel extends View {
		Bitmap bmpWheel;
		Paint paintMarker = new Paint(Paint.ANTI_ALIAS_FLAG);

		public HSVWheel(Context context) {
			super(context);
			paintMarker.setStyle(Paint.Style.STROKE);
			paintMarker.setStrokeWidth(3);
		}

		/** The wheel's radius: half the shorter side of the view. */
		float radius() {
			return Math.min(getWidth(), getHeight()) / 2f;
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			float r = radius();
			if (r <= 0) return;
			// The wheel is drawn at full value; the bar sets the value of the picked colour.
			float[] hs = {0, 0, 1};
			int[] pixels = new int[w * h];
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					float dx = x - w / 2f, dy = y - h / 2f;
					float d = (float) Math.hypot(dx, dy);
					if (d > r) continue;
					hs[0] = hue(dx, dy);
					hs[1] = d / r;
					pixels[y * w + x] = Color.HSVToColor(hs);
				}
			}
			bmpWheel = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			if (bmpWheel != null) canvas.drawBitmap(bmpWheel, 0, 0, null);
			float r = radius();
			double a = Math.toRadians(hsv[0]);
			canvas.drawCircle(getWidth() / 2f + (float) (Math.cos(a) * hsv[1] * r),
					getHeight() / 2f + (float) (Math.sin(a) * hsv[1] * r), 8, paintMarker);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float dx = event.getX() - getWidth() / 2f, dy = event.getY() - getHeight() / 2f;
			hsv[0] = hue(dx, dy);
			hsv[1] = Math.min(1f, (float) Math.hypot(dx, dy) / radius());
			updatePreview();
			invalidate();
			return true;
		}
	}
}
