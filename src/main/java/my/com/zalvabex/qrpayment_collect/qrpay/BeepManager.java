/*
 * Plays a short, quiet beep and a vibration after a successful scan. The constructor calls
 * updatePlayBeep, which reads the ringer mode. Only when that mode is normal does it build one
 * MediaPlayer loaded from the raw beep resource, which playBeepAndVibrate then reuses.
 * onCompletion rewinds the player for the next call. onError either finishes the activity or
 * rebuilds the player. close releases the player, so updatePlayBeep must run again before beeps
 * resume. The methods that read or replace mediaPlayer are synchronized on the instance, except
 * buildMediaPlayer, which is only reached from updatePlayBeep.
 */
package my.com.zalvabex.qrpayment_collect.qrpay;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.Closeable;
import java.io.IOException;

import my.com.zalvabex.qrpayment_collect.R;

/**
 * Manages beeps and vibrations.
 */
public class BeepManager implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, Closeable {

  private static final String TAG = BeepManager.class.getSimpleName();

  /**
   * Passed to setVolume for both channels, on MediaPlayer's 0.0 to 1.0 scale.
   */
  private static final float BEEP_VOLUME = 0.10f;
  /**
   * Vibration length in milliseconds.
   */
  private static final long VIBRATE_DURATION = 200L;

  private final Activity activity;
  private MediaPlayer mediaPlayer;
  private boolean playBeep;
  private boolean vibrate;

  public BeepManager(Activity activity) {
    this.activity = activity;
    this.mediaPlayer = null;
    updatePlayBeep();
  }

  synchronized void updatePlayBeep() {
    playBeep = shouldBeep(PreferenceManager.getDefaultSharedPreferences(activity), activity);
    // Vibration stays on whatever the ringer mode is; only the beep depends on it.
    vibrate = true;
    // A player is built only when none exists, so repeated calls keep the current one; if building
    // fails it stays null and the next call tries again.
    if (playBeep && mediaPlayer == null) {
      // Hardware volume keys then adjust the music stream, the same stream the player uses.
      activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
      mediaPlayer = buildMediaPlayer(activity);
    }
  }

  public synchronized void playBeepAndVibrate() {
    // mediaPlayer can still be null while playBeep is true if buildMediaPlayer failed, so both are
    // checked.
    if (playBeep && mediaPlayer != null) {
      mediaPlayer.start();
    }
    if (vibrate) {
      Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
      vibrator.vibrate(VIBRATE_DURATION);
    }
  }

  private static boolean shouldBeep(SharedPreferences prefs, Context activity) {
    boolean shouldPlayBeep = true;
    AudioManager audioService = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    // The preferences argument is not read; only the ringer mode decides, and any mode other than
    // normal gives false.
    if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
      shouldPlayBeep = false;
    }
    return shouldPlayBeep;
  }

  private MediaPlayer buildMediaPlayer(Context context) {
    MediaPlayer mediaPlayer = new MediaPlayer();
    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    mediaPlayer.setOnCompletionListener(this);
    mediaPlayer.setOnErrorListener(this);
    try {
      AssetFileDescriptor file = context.getResources().openRawResourceFd(R.raw.beep);
      try {
        mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
      }
      finally {
        // Closed in finally so the descriptor is released even when setDataSource throws.
        file.close();
      }
      mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
      // Prepared synchronously here so a later start() plays at once.
      mediaPlayer.prepare();
      return mediaPlayer;
    }
    catch (IOException ioe) {
      Log.w(TAG, ioe);
      // On failure the native player is released and null is returned, leaving mediaPlayer unset.
      mediaPlayer.release();
      return null;
    }
  }

  @Override
  public void onCompletion(MediaPlayer mp) {
    // Rewinds after each play so the next start() begins from the start of the sound.
    mp.seekTo(0);
  }

  @Override
  public synchronized boolean onError(MediaPlayer mp, int what, int extra) {
    if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
      // the mediaserver process died abnormally
      // finish current activity, hence the media player is also recycled.
      activity.finish();
    }
    else {
      // release the media player and create a new one
      mp.release();
      // Cleared first so updatePlayBeep sees no player and builds a new one, if the ringer mode
      // still allows it.
      mediaPlayer = null;
      updatePlayBeep();
    }
    // Returning true marks the error as handled, so MediaPlayer does not also call onCompletion.
    return true;
  }

  @Override
  public synchronized void close() {
    if (mediaPlayer != null) {
      mediaPlayer.release();
      // Nulled after release so updatePlayBeep will build a fresh player.
      mediaPlayer = null;
    }
  }

}
