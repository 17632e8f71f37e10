/*
 * Draws FFT byte arrays from the activity as vertical green bars over a faint 10-pixel grid, and
 * tracks the strongest bar seen. updateVisualizer stores the array and invalidates, and onDraw
 * later turns each byte into a bar. The peak is held negated in IMaxValue, and getMaxValue flips
 * it back.
 */
package asia.remix.spectrumanalyzer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class ViewVisualizer extends View {

	private Rect rect = new Rect();
	private byte[] bytes;
	private float[] fPoints;
	private Paint paint = new Paint();
	private Paint paint2 = new Paint();
	private int iWidth;
	private int iHeight;
	int IAbs = 0;
	int Ix = 0;
	int Iy = 0;
	int Iy0 = 0;
	int IMaxValue = 0;
	int IMaxIndex = 0;

	public ViewVisualizer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		bytes = null;
		paint.setStrokeWidth(3f);
		paint.setAntiAlias(true);
		paint.setColor(Color.GREEN);
		paint2.setColor(Color.argb(75, 255, 255, 255));
		paint2.setStrokeWidth(1f);
		IMaxValue = 0;
		IMaxIndex = 0;
	}

	public void updateVisualizer(byte[] bytes) {
		this.bytes = bytes;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (bytes != null) {
			// The array only grows; each byte needs 8 floats, which is two line segments down and
			// back up at the same x.
			if (fPoints == null || fPoints.length < bytes.length * 8) {
				fPoints = new float[bytes.length * 8];
			}
			iWidth = getWidth();
			iHeight = getHeight();
			rect.set(0, 0, iWidth, iHeight);

			// Background grid every 10 pixels
			for (int i = iHeight - 1; i >= 0; i -= 10) {
				canvas.drawLine(0, i, iWidth - 1, i, paint2);
			}
			for (int i = iWidth; i >= 0; i -= 10) {
				canvas.drawLine(i, 0, i, iHeight - 1, paint2);
			}

			for (int i = 0; i < bytes.length; i++) {
				Ix = rect.width() * i / bytes.length;
				Iy0 = rect.height();
				// Negated magnitude: larger values give taller bars
				if (bytes[i] < 0) {
					IAbs = bytes[i];
				} else {
					IAbs = -bytes[i];
				}
				// With a height of 200, a byte of 64 gives IAbs -64 and Iy 100, a bar half the
				// height; a byte of 0 gives Iy 200, a bar of zero length.
				Iy = Iy0 * (IAbs + 128) / 128;
				fPoints[i * 8] = Ix;
				fPoints[i * 8 + 1] = Iy0;
				fPoints[i * 8 + 2] = Ix;
				fPoints[i * 8 + 3] = Iy;
				fPoints[i * 8 + 4] = Ix;
				fPoints[i * 8 + 5] = Iy;
				fPoints[i * 8 + 6] = Ix;
				fPoints[i * 8 + 7] = Iy0;
				// A smaller IAbs means a larger magnitude; the peak is not reset between frames,
				// so it covers every frame since init.
				if (IMaxValue > IAbs) {
					IMaxValue = IAbs;
					IMaxIndex = i;
				}
			}

			canvas.drawLines(fPoints, paint);
		}
	}

	int getMaxValue() {
		return -IMaxValue;
	}

	int getMaxIndex() {
		return IMaxIndex;
	}

}
