/*
 * Binds a seek bar, a pause/resume image, two header texts and a list adapter to the playback that
 * AudioService runs. Commands go out as start intents that each carry an action code. State comes
 * back through onAudioEvent, which shows or hides the seek controls and marks the playing row. The
 * track id the service reports is used directly as the adapter row, so callers must pass row
 * positions as track ids to playAudio.
 */
package cz.valvatec.audio;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cz.valvatec.PointDetailActivity;
import cz.valvatec.R;

public class AudioPlayer implements SeekBar.OnSeekBarChangeListener, AudioService.AudioEventListener, View.OnClickListener{
    private static final String TAG = "AudioPlayer";
    private Context context;
    /**
     * Holds the highlighted row, or NO_ROW_PLAYING, and changes only through playRow, so the
     * header and the list stay in step.
     */
    private int playingId = NO_ROW_PLAYING;
    /**
     * Set while the user drags the thumb, so polled progress does not move the bar under the
     * finger.
     */
    private boolean userSeekingAudio = false;
    /**
     * Decides what the next image click sends: true sends resume, false sends pause.
     */
    private boolean pausedAudio = false;
    private SeekBar seekBar;
    private ImageView imageView;
    private TextView txtHeader1;
    private TextView txtHeader2;
    private PointDetailActivity.AudioAdapter audioListAdapter;
    public static final int NO_ROW_PLAYING = -1;

    public AudioPlayer(SeekBar seekBar, ImageView imageView, TextView txtHeader1, TextView txtHeader2, PointDetailActivity.AudioAdapter listAdapter){
        context = seekBar.getContext();
        this.seekBar = seekBar;
        this.imageView = imageView;
        this.txtHeader1 = txtHeader1;
        this.txtHeader2 = txtHeader2;
        this.audioListAdapter = listAdapter;
    }

    @Override
    public void onAudioEvent(int state, int trackId, int max, int progress) {
        if(!userSeekingAudio){
            seekBar.setMax(AudioService.getLastMax());
            seekBar.setProgress(AudioService.getLastCurrent());
        }

        if(state == AudioService.STATE_STOPPED){
            txtHeader2.setText(R.string.pointDetail2Audio);
            playRow(NO_ROW_PLAYING);
            this.hideSeekbar();
        } else if(state == AudioService.STATE_PAUSED){
            showSeekbar(trackId);
        } else if(state == AudioService.STATE_PLAYING){
            showSeekbar(trackId);
        } else if(state == AudioService.STATE_PREPARING){
            txtHeader2.setText(R.string.pointDetailAudioLoading);
            playRow(trackId);
            this.hideSeekbar();
        }
    }

    /**
     * Listeners are attached only while the controls are visible, so hidden controls ignore input.
     */
    private void showSeekbar(int trackId){
        seekBar.setVisibility(View.VISIBLE);
        seekBar.setOnSeekBarChangeListener(this);
        imageView.setVisibility(View.VISIBLE);
        imageView.setOnClickListener(this);
        txtHeader2.setVisibility(View.GONE);
        playRow(trackId);
    }

    private void hideSeekbar(){
        // Clearing the drag flag and restoring the stop icon lets the next track start unpaused
        // with live progress.
        userSeekingAudio = false;
        setPlayedAudio();
        seekBar.setVisibility(View.GONE);
        seekBar.setOnSeekBarChangeListener(null);
        imageView.setVisibility(View.GONE);
        imageView.setOnClickListener(null);
        txtHeader2.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // The icon and flag flip at once, before the service has acted on the intent.
        if(pausedAudio){
            setPlayedAudio();
            resumeAudio();
        } else{
            setPausedAudio();
            pauseAudio();
        }
    }

    private void setPlayedAudio(){
        imageView.setImageResource(R.drawable.ic_audio_stop);
        pausedAudio = false;
    }

    private void setPausedAudio(){
        imageView.setImageResource(R.drawable.ic_audio_play);
        pausedAudio = true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        Log.d(TAG, "onStartTrackingTouch()");
        userSeekingAudio = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Log.d(TAG, "onStopTrackingTouch()");
        userSeekingAudio = false;
        seekAudio();
    }

    /**
     * Clears the UI at once instead of waiting for the stopped event; the service handles
     * ACTION_STOP by stopping itself, and its teardown then reports the stopped state.
     */
    public void stopAudio(){
        Log.d(TAG, "Stop audio");
        hideSeekbar();
        playRow(NO_ROW_PLAYING);
        Intent intent = new Intent();
        intent.setClass(context, AudioService.class);
        intent.putExtra(AudioService.INPUT_PARAM_ACTION, AudioService.ACTION_STOP);
        context.startService(intent);
    }

    public void playAudio(int trackId, String url){
        Log.d(TAG, "Play audio trackId=" + trackId + " URL=" + url);
        Intent intent = new Intent();
        intent.setClass(context, AudioService.class);
        intent.putExtra(AudioService.INPUT_PARAM_ACTION, AudioService.ACTION_PLAY);
        intent.putExtra(AudioService.INPUT_PARAM_TRACK_ID, trackId);
        intent.putExtra(AudioService.INPUT_PARAM_URL, url);
        context.startService(intent);
    }

    public void pauseAudio(){
        Log.d(TAG, "Pause audio");
        Intent intent = new Intent();
        intent.setClass(context, AudioService.class);
        intent.putExtra(AudioService.INPUT_PARAM_ACTION, AudioService.ACTION_PAUSE);
        context.startService(intent);
    }

    public void resumeAudio(){
        Log.d(TAG, "Resume audio");
        Intent intent = new Intent();
        intent.setClass(context, AudioService.class);
        intent.putExtra(AudioService.INPUT_PARAM_ACTION, AudioService.ACTION_RESUME);
        context.startService(intent);
    }

    public void seekAudio(){
        Log.d(TAG, "Seek audio");
        Intent intent = new Intent();
        intent.setClass(context, AudioService.class);
        // Sends a fraction rather than milliseconds, so the service scales it by the real
        // duration; progress 30000 of max 120000 gives 0.25. A zero max yields 0 instead of a NaN
        // or infinite ratio.
        float seekingRatio = seekBar.getMax() == 0 ? 0 : ((float)seekBar.getProgress() / seekBar.getMax());
        intent.putExtra(AudioService.INPUT_PARAM_ACTION, AudioService.ACTION_SEEKING);
        intent.putExtra(AudioService.INPUT_PARAM_SEEKING_RATIO, seekingRatio);
        context.startService(intent);
    }

    public int getPlayingTrack(){
        return playingId;
    }

    /**
     * Repeated reports of the same row return early, so each 250 ms service update does not
     * refresh the list. A row of zero or more must be a valid adapter position, because its item's
     * title becomes the header; a negative row restores the default header.
     */
    public void playRow(int row){
        if(row == playingId){
            return;
        }
        playingId = row;
        if(playingId >= 0){
            txtHeader1.setText(audioListAdapter.getItem(playingId).getTitle());
        } else{
            txtHeader1.setText(R.string.pointDetail1Audio);
        }
        audioListAdapter.notifyDataSetChanged();
    }

}
