/*
 * Plays one remote audio track at a time with MediaPlayer inside a started service and reports its
 * state to a single static listener. Each start intent carries an action code that submitTask
 * handles on the main thread, and playback begins asynchronously once the player is prepared.
 * State, track id and last position are static, so the UI can read them through the getters, and
 * onDestroy resets them. A background loop posts publishAudioEvent to the main thread every 250
 * ms, while stopping goes through stopSelf so that onDestroy releases the player and reports
 * STATE_STOPPED.
 */
package cz.valvatec.audio;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class AudioService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, 
	MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnPreparedListener {
	private static final String TAG = "AudioService";
	public static final int ACTION_STOP = 2;
	public static final int ACTION_PLAY = 1;
	public static final int ACTION_PAUSE = 3;
	public static final int ACTION_RESUME = 4;
	public static final int ACTION_SEEKING = 5;
	
	public static final String INPUT_PARAM_ACTION = "IN_ACTION";
	public static final String INPUT_PARAM_TRACK_ID = "IN_TRACK_ID";
	public static final String INPUT_PARAM_URL = "IN_URL";
	public static final String INPUT_PARAM_SEEKING_RATIO = "INPUT_PARAM_SEEKING_RATIO";
	
	public static final int STATE_PREPARING = 1;
	public static final int STATE_PLAYING = 2;
	public static final int STATE_PAUSED = 3;
	public static final int STATE_STOPPED = 4;
	private static final int NO_TRACK_ID = -1;
	
	private Handler handler;
	private MediaPlayer mediaPlayer;
	/**
	 * Runs only the polling loop; onDestroy interrupts it with shutdownNow.
	 */
	private ExecutorService executorService = Executors.newSingleThreadExecutor();

	private static AudioEventListener listener;
	private static int state;
	private static int trackId;
	/**
	 * Starts at 1 so a listener's seek bar never gets a zero maximum.
	 */
	private static int lastMax = 1;
	private static int lastCurrent = 0;
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "onCreate() - " + this);
		// Created in onCreate on the main thread, so posted events run on the main looper and can
		// touch views.
		handler = new Handler();
		// Publishes the playback progress on the main thread every 250 ms until shut down
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				Log.i(TAG, "Starting audio event loop");
				try {
					while(true){
						Thread.sleep(250);
						handler.post(new Runnable() {
							@Override
							public void run() {
								publishAudioEvent();
							}
						});
					}
				} catch (InterruptedException e) {
					Log.i(TAG, "Finishing audio event loop");
				}
			}
		});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy()" + this);
		// Interrupting the sleeping loop throws InterruptedException and ends it; the wait gives
		// it up to a second to exit before the player is released and the static values reset.
		executorService.shutdownNow();
		try {
			executorService.awaitTermination(1, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
		}
		// Fires STATE_STOPPED and releases the player; the statics are reset afterwards so the
		// getters start fresh for the next instance.
		stopAudio();
		lastMax = 1;
		lastCurrent = 0;
		trackId = NO_TRACK_ID;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.i(TAG, "onStart() startId=" + startId);
		handleCommand(intent, startId);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "onStartCommand() startId=" + startId);
		handleCommand(intent, startId);
		return Service.START_NOT_STICKY;
	}

	private void handleCommand(Intent intent, int startId) {
		submitTask(startId, intent);
	}

	private void submitTask(final int startId, Intent intent){
		// Despite the name, commands run synchronously on the calling thread; an intent without an
		// action reads as -1 and falls to default, which stops the service.
		int actionId = intent.getIntExtra(INPUT_PARAM_ACTION, -1);
		switch (actionId) {
			case ACTION_PLAY:
				// Releases any previous player and reports STOPPED before PREPARING, so at most
				// one player exists.
				stopAudio();
				setStateAndFireEvent(STATE_PREPARING);
				final String audioUrl = intent.getStringExtra(INPUT_PARAM_URL);
				trackId = intent.getIntExtra(INPUT_PARAM_TRACK_ID, NO_TRACK_ID);
				
				try {
					mediaPlayer = new MediaPlayer();
					mediaPlayer.setDataSource(audioUrl);
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mediaPlayer.setOnPreparedListener(this);
					mediaPlayer.setOnCompletionListener(this);
					mediaPlayer.setOnErrorListener(this);
					mediaPlayer.setOnSeekCompleteListener(this);
		            mediaPlayer.prepareAsync();
				} catch (Exception e) {
					Log.e("TAG", "Playing audio error" + audioUrl, e);
					// With a startId, stopSelf stops the service only if no later start request
					// has arrived.
					stopSelf(startId);
				}
				break;
			case ACTION_STOP:
				// Playback actually ends in onDestroy, which stopSelf triggers.
				stopSelf(startId);
				break;
			case ACTION_PAUSE:
				pauseAudio();
				break;
			case ACTION_RESUME:
				resumeAudio();
				break;
			case ACTION_SEEKING:
				float seekingRatio = intent.getFloatExtra(INPUT_PARAM_SEEKING_RATIO, 0f);
				// Duration is in milliseconds; a ratio of 0.25 on a 200000 ms track seeks to
				// 50000. Without a player (playback ended) there is nothing to seek.
				if(mediaPlayer != null){
					int moveSeekingTo = (int)(mediaPlayer.getDuration() * seekingRatio);
					mediaPlayer.seekTo(moveSeekingTo);
				}
				publishAudioEvent();
				break;
			default:
				stopSelf(startId);
				break;
		}
	}
	
	private void setStateAndFireEvent(int newState){
		state = newState;
		publishAudioEvent();
	}
	
	public void pauseAudio(){
		setStateAndFireEvent(STATE_PAUSED);
		if(mediaPlayer != null){
			mediaPlayer.pause();
		}
	}
	
	public void resumeAudio(){
		setStateAndFireEvent(STATE_PLAYING);
		if(mediaPlayer != null){
			mediaPlayer.start();
		}
	}
	
	public void stopAudio(){
		setStateAndFireEvent(STATE_STOPPED);
		if(mediaPlayer != null){
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	private void publishAudioEvent(){
		if(listener != null){
			// Duration and position are read only while playing or paused; otherwise 1 and 0 are
			// published, so a player still preparing is never queried.
			boolean playing = state == STATE_PLAYING || state == STATE_PAUSED;
			lastMax = mediaPlayer != null && playing ? mediaPlayer.getDuration() : 1;
			lastCurrent = mediaPlayer != null && playing ? mediaPlayer.getCurrentPosition() : 0;
			listener.onAudioEvent(state, trackId, lastMax, lastCurrent);
		}
	}
	
	@Override
	public void onPrepared(MediaPlayer mp) {
		// The state changes without firing an event; the next polling tick reports playing.
		mediaPlayer.start();
		state = STATE_PLAYING;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.w(TAG, "Audio error=" + what + " extra=" + extra);
		// Returning false makes MediaPlayer call onCompletion, which stops the service.
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Stopping the service leads to onDestroy, which releases the player and reports
		// STATE_STOPPED.
		stopSelf();
	}

	public static AudioEventListener getListener() {
		return listener;
	}

	public static void setListener(AudioEventListener audioEventListener) {
		listener = audioEventListener;
	}
	
	public interface AudioEventListener{
		void onAudioEvent(int state, int trackId, int max, int current);
	}

	public static int getTrackId() {
		return trackId;
	}

	public static int getState() {
		return state;
	}
	
	public static int getLastMax(){
		// In stopped or preparing state the stored values are ignored, so callers see max 1 and,
		// from getLastCurrent, position 0.
		return state == STATE_STOPPED || state == STATE_PREPARING ? 1 : lastMax;
	}
	
	public static int getLastCurrent(){
		return state == STATE_STOPPED || state == STATE_PREPARING ? 0 : lastCurrent;
	}
	
}
