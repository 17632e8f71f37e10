/*
 * Gives a ViewVisualizer raw FFT bytes and checks the peak index and magnitude it reports. The
 * view persists across draws, so each call builds on the peak left by the previous one.
 */
package asia.remix.spectrumanalyzer;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewVisualizerTest {

	private final ViewVisualizer view = new ViewVisualizer(RuntimeEnvironment.getApplication(), null);

	/**
	 * Draws into a 10 by 10 bitmap after each update, as the screen would.
	 */
	private void draw(byte... bytes) {
		view.updateVisualizer(bytes);
		view.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void keepsStrongestMagnitudeWhateverItsSign() {
		// Since magnitude is what counts, -90 at index 1 becomes the peak, with value 90.
		draw((byte) 0, (byte) -90, (byte) 0);
		assertEquals(1, view.getMaxIndex());
		assertEquals(90, view.getMaxValue());

		draw((byte) 0, (byte) 0, (byte) 90, (byte) 100);
		assertEquals(3, view.getMaxIndex());
		assertEquals(100, view.getMaxValue());

		// Both 99s are below the earlier 100, so the peak stays at index 3 with value 100.
		draw((byte) -99, (byte) 99);
		assertEquals(3, view.getMaxIndex());
		assertEquals(100, view.getMaxValue());
	}
}
