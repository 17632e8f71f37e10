/*
 * Plays microphone input back through a voice-call audio stream and shows that stream's FFT in the
 * ViewVisualizer on screen. onResume builds the recorder, the track and the Visualizer through
 * initAudio, and onPause stops and releases all three, so each resume starts with a new set.
 * Playback keeps going because of the track's notification marker: initAudio fills one buffer
 * first and sets the first marker, and the playback listener refills and requeues the shared buf
 * each time a marker is passed. A button shows the peak index and value that the view has tracked.
 */
package asia.remix.spectrumanalyzer;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ActivityMain extends Activity {
	static final String TAG = "ActivityMain";

	private final static int SAMPLE_RATE = 44100;

	/**
	 * Sizes are in bytes; initAudio gives the recorder twice this minimum.
	 */
	int input_buffsize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
			AudioFormat.CHANNEL_CONFIGURATION_MONO,
			AudioFormat.ENCODING_PCM_16BIT);
	int out_buffsize = AudioTrack.getMinBufferSize(SAMPLE_RATE,
			AudioFormat.CHANNEL_CONFIGURATION_MONO,
			AudioFormat.ENCODING_PCM_16BIT);
	/**
	 * Each 16-bit sample takes two bytes, so this holds out_buffsize / 2 samples; in mono one
	 * sample is one frame, which is why marker positions move by buf.length.
	 */
	short[] buf = new short[out_buffsize / 2];

	private Button button;
	private TextView textViewMessage;
	private AudioTrack audioTrack;
	private AudioRecord audioRecord;
	private Visualizer visualizer;
	private ViewVisualizer viewVisualizer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "★onCreate()");
		setContentView(R.layout.main);

		button = (Button) findViewById(R.id.btn);
		button.setOnClickListener(button_OnClickListener);
		textViewMessage = (TextView) findViewById(R.id.message);
		viewVisualizer = (ViewVisualizer) findViewById(R.id.visualizer);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "★onResume()");
		initAudio();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "★onPause()");
		// Stops and releases everything initAudio created; onResume builds new objects each time,
		// so skipping this would leave the previous ones unreleased.
		audioRecord.stop();
		audioTrack.stop();
		audioRecord.release();
		audioTrack.release();
		visualizer.release();
	}

	@Override
	public void onRestart() {
		super.onRestart();
		Log.d(TAG, "★onRestart()");
		// Turns the controls back on after onStop turned them off.
		button.setEnabled(true);
		textViewMessage.setEnabled(true);
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG, "★onStart()");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d(TAG, "★onStop()");
		button.setEnabled(false);
		textViewMessage.setEnabled(false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "★onDestroy()");
		button = null;
		textViewMessage = null;
		visualizer = null;
	}

	/**
	 * Only FFT capture is requested in initAudio, but both callbacks pass their bytes straight to
	 * the view.
	 */
	private Visualizer.OnDataCaptureListener visualizer_OnDataCaptureListener = new Visualizer.OnDataCaptureListener() {

		@Override
		public void onWaveFormDataCapture(Visualizer visualizer,
				byte[] bytes, int samplingRate) {
			viewVisualizer.updateVisualizer(bytes);
		}

		@Override
		public void onFftDataCapture(Visualizer visualizer, byte[] bytes,
				int samplingRate) {
			viewVisualizer.updateVisualizer(bytes);
		}
	};

	// Keeps the microphone-to-speaker loop running: each marker refills and requeues the buffer
	private AudioTrack.OnPlaybackPositionUpdateListener audioTrack_OnPlaybackPositionUpdateListener = new AudioTrack.OnPlaybackPositionUpdateListener() {

		@Override
		public void onMarkerReached(AudioTrack track) {
			// The marker counts frames from the start of playback, so it moves on by one buffer;
			// then this blocks until a full buffer is recorded and queues it for playback.
			track.setNotificationMarkerPosition(track.getNotificationMarkerPosition() + buf.length);
			audioRecord.read(buf, 0, buf.length);
			track.write(buf, 0, buf.length);
		}

		@Override
		public void onPeriodicNotification(AudioTrack track) {
		}
	};

	private View.OnClickListener button_OnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// For example, a max index of 20 gives "[20] = v, -> 10 -> 430 Hz", where v is the
			// view's max value.
			textViewMessage.setText("["
					+ Integer.toString(viewVisualizer.getMaxIndex())
					+ "] = "
					+ Integer.toString(viewVisualizer.getMaxValue())
					+ ", -> "
					+ Integer.toString(viewVisualizer.getMaxIndex() / 2)
					+ " -> "
					+ Integer.toString(viewVisualizer.getMaxIndex() / 2 * 43)
					+ " Hz");
			Log.d(TAG, "★OnClickListener()"
					+ viewVisualizer.getWidth() + "/"
					+ viewVisualizer.getHeight());
		}
	};

	private void initAudio() {
		// Recorder, track and buf must share rate, mono layout and 16-bit encoding so that the raw
		// samples read can be written unchanged.
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
				SAMPLE_RATE, AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT, input_buffsize * 2);
		audioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL,
				SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, out_buffsize,
				AudioTrack.MODE_STREAM);
		audioTrack
				.setPlaybackPositionUpdateListener(audioTrack_OnPlaybackPositionUpdateListener);
		// out_buffsize / 2 frames equals buf.length, so the first marker falls at the end of the
		// buffer written below.
		audioTrack.setNotificationMarkerPosition(out_buffsize / 2);

		// Recording must start before the blocking read, and the buffer is written before play()
		// so the track has data when playback starts.
		audioRecord.startRecording();
		audioRecord.read(buf, 0, buf.length);
		audioTrack.write(buf, 0, buf.length);
		audioTrack.play();
		Log.d(TAG, "initAudio()★★★" + audioTrack.getAudioSessionId()
				+ "/" + audioTrack.getState());

		// Attached to the track's session so it analyses what is being played, which is why it is
		// created only after the track exists.
		visualizer = new Visualizer(audioTrack.getAudioSessionId());
		// Uses the largest supported capture size, and half the maximum capture rate for FFT only.
		visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
		visualizer
				.setDataCaptureListener(visualizer_OnDataCaptureListener,
						Visualizer.getMaxCaptureRate() / 2, false, true);
		visualizer.setEnabled(true);
	}
}
