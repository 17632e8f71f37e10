package asia.remix.spectrumanalyzer;

import android.media.audiofx.Visualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

/**
 * Stand-in for the device's audio-effect engine, which Robolectric does not have: answers the
 * Visualizer natives that it leaves unanswered as a device does. Capture, setSource and
 * triggerDataCapture stay ShadowVisualizer's.
 */
@Implements(Visualizer.class)
public class ShadowDeviceVisualizer extends ShadowVisualizer {

	@Implementation
	protected static int[] getCaptureSizeRange() {
		return new int[] { 128, 1024 };
	}

	/** In millihertz. */
	@Implementation
	protected static int getMaxCaptureRate() {
		return 20000;
	}
}
