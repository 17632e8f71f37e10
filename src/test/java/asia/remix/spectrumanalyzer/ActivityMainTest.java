/*
 * Drives ActivityMain under Robolectric and checks its audio set-up, spectrum drawing, peak
 * readout and lifecycle handling. Each test builds the activity through the shared controller and
 * reads its private fields, such as audioRecord, audioTrack, visualizer and buf, by reflection.
 * Fake input comes in through Robolectric shadows: a Visualizer FFT source, an AudioRecord source,
 * or a hand-built AudioTrack. Lifecycle calls on the controller follow Android's order, so the
 * last test pauses, stops, restarts and resumes in that sequence.
 */
package asia.remix.spectrumanalyzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.audiofx.Visualizer;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowVisualizer;

/**
 * Native graphics mode makes drawing put real pixels into a Bitmap, so drawAtBar46 can read actual
 * colours back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityMainTest {

	/**
	 * JUnit makes a new test-class instance for each test, so each test gets its own fresh
	 * activity.
	 */
	private final ActivityController<ActivityMain> controller = Robolectric
			.buildActivity(ActivityMain.class);

	/**
	 * Reads a private ActivityMain field from the controller's current activity; renaming the
	 * field makes this throw NoSuchFieldException.
	 */
	private Object field(String name) throws Exception {
		Field field = ActivityMain.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(controller.get());
	}

	@Test
	public void startShowsLayoutAndStartsAudio() throws Exception {
		ActivityMain activity = controller.setup().get();

		assertTrue(activity.findViewById(R.id.visualizer) instanceof ViewVisualizer);
		assertEquals("Start", ((Button) activity.findViewById(R.id.btn)).getText().toString());
		assertEquals(AudioRecord.RECORDSTATE_RECORDING,
				((AudioRecord) field("audioRecord")).getRecordingState());
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, ((AudioTrack) field("audioTrack")).getPlayState());
		Visualizer visualizer = (Visualizer) field("visualizer");
		assertTrue(visualizer.getEnabled());
		assertEquals(1024, visualizer.getCaptureSize());
	}

	/** Draws the view as the screen would; returns the colour at bin 46's bar, halfway up. */
	private static int drawAtBar46(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// The x position scales bin 46 of 1024 to the view width; on a 1080-pixel view that is
		// 1080 * 46 / 1024 = 48.
		return bitmap.getPixel(view.getWidth() * 46 / 1024, view.getHeight() / 2);
	}

	@Test
	public void spectrumIsDrawnAndButtonShowsPeak() throws Exception {
		ActivityMain activity = controller.setup().get();
		View view = activity.findViewById(R.id.visualizer);
		Button button = (Button) activity.findViewById(R.id.btn);
		TextView message = (TextView) activity.findViewById(R.id.message);

		// Before any capture nothing is drawn there, so the pixel is fully transparent.
		assertEquals(0, drawAtBar46(view));
		button.performClick();
		assertEquals("[0] = 0, -> 0 -> 0 Hz", message.getText().toString());

		// The shadow stands behind the activity's own Visualizer, so its source feeds the FFT data
		// the activity receives.
		ShadowVisualizer visualizer = Shadow.extract(field("visualizer"));
		visualizer.setSource(new ShadowVisualizer.VisualizerSource() {
			@Override
			public int getFft(byte[] fft) {
				// A negative byte is used because the peak is judged by magnitude, so -100 must
				// show as 100.
				fft[46] = -100;
				return Visualizer.SUCCESS;
			}
		});
		visualizer.triggerDataCapture();
		assertEquals(Color.GREEN, drawAtBar46(view));
		button.performClick();
		// The message gives the byte index, its magnitude and half the index (46 / 2 = 23),
		// followed by a frequency.
		assertEquals("[46] = 100, -> 23 -> 989 Hz", message.getText().toString());
	}

	@Test
	public void markerReadsNextMicrophoneBuffer() throws Exception {
		// The count is held in an array so the anonymous source can change it.
		int[] reads = { 0 };
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
				reads[0]++;
				return size;
			}
		});
		controller.setup();
		// Setup alone reads the microphone exactly once.
		assertEquals(1, reads[0]);

		Method post = AudioTrack.class.getDeclaredMethod("postEventFromNative", Object.class,
				int.class, int.class, int.class, Object.class);
		post.setAccessible(true);
		// Posts an event to the activity's track through AudioTrack's private native callback,
		// which takes the track inside a WeakReference.
		post.invoke(null, new WeakReference<>(field("audioTrack")), 3, 0, 0, null);
		// The event reaches the listener through a main-looper handler, so the looper must idle
		// before the second read can happen.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, reads[0]);
	}

	@Test
	public void markerMovesOnByOneBuffer() throws Exception {
		controller.setup();
		// Frames per buffer come from the activity's buffer length; with 16-bit mono audio each
		// frame is 2 bytes, so the track gets frames * 2 bytes.
		int frames = ((short[]) field("buf")).length;
		AudioTrack track = new AudioTrack(AudioManager.STREAM_VOICE_CALL, 44100,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, frames * 2,
				AudioTrack.MODE_STREAM) {
			// ShadowAudioTrack keeps no marker, so this track does.
			int marker = frames;

			@Override
			public int setNotificationMarkerPosition(int markerInFrames) {
				marker = markerInFrames;
				return SUCCESS;
			}

			@Override
			public int getNotificationMarkerPosition() {
				return marker;
			}
		};
		((AudioTrack.OnPlaybackPositionUpdateListener) field(
				"audioTrack_OnPlaybackPositionUpdateListener")).onMarkerReached(track);
		// The listener moves the marker on by one buffer; with 1024 frames it goes from 1024 to
		// 2048.
		assertEquals(frames * 2, track.getNotificationMarkerPosition());
	}

	@Test
	public void lifecycleReleasesRestartsAndTogglesControls() throws Exception {
		ActivityMain activity = controller.setup().get();
		AudioRecord record = (AudioRecord) field("audioRecord");
		AudioTrack track = (AudioTrack) field("audioTrack");
		Visualizer visualizer = (Visualizer) field("visualizer");

		controller.pause();
		assertEquals(AudioRecord.STATE_UNINITIALIZED, record.getState());
		assertEquals(AudioTrack.STATE_UNINITIALIZED, track.getState());
		// Once the Visualizer has been released, getEnabled throws IllegalStateException instead
		// of returning.
		assertThrows(IllegalStateException.class, visualizer::getEnabled);

		// After stop, the button and message are disabled.
		controller.stop();
		assertFalse(activity.findViewById(R.id.btn).isEnabled());
		assertFalse(activity.findViewById(R.id.message).isEnabled());

		controller.restart();
		assertTrue(activity.findViewById(R.id.btn).isEnabled());
		assertTrue(activity.findViewById(R.id.message).isEnabled());

		// Resume builds new recorder, track and visualizer objects rather than reusing the
		// released ones.
		controller.resume();
		assertNotSame(record, field("audioRecord"));
		assertNotSame(track, field("audioTrack"));
		assertNotSame(visualizer, field("visualizer"));
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, ((AudioTrack) field("audioTrack")).getPlayState());
	}
}
