package asia.remix.spectrumanalyzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.audiofx.Visualizer;
import android.widget.Button;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

	private final ActivityController<ActivityMain> controller = Robolectric
			.buildActivity(ActivityMain.class);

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
}
