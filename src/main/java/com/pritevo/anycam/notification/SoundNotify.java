/*
 * Plays a raw sound resource as a user alert through MediaPlayer on the music stream. init creates
 * the player, so it must run before notifyUser. Once playback ends, stopNotify releases the player
 * and nulls the field, so init must run again before the next notifyUser.
 */
package com.pritevo.anycam.notification;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

public class SoundNotify implements INotify
{
	MediaPlayer mediaPlayer;
	private int resId;
	private Context context;
    private int count;
    private static SoundNotify soundNotify;
    public static SoundNotify getInstance(Context context , int ResId)
    {
    	// Each call builds a new instance and replaces the static reference, so every caller gets
    	// its own player state.
    	soundNotify = new SoundNotify(context, ResId);
        return soundNotify;
    }
    
	private SoundNotify(Context context, int resId)
	{
		this.context = context;
		this.resId = resId;
	}
	
	@Override
	public void init()
	{
		mediaPlayer = MediaPlayer.create(context, resId);
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setLooping(false);
	}
	
	@Override
	public void notifyUser()
	{
        count = 0;
        // play the sound three times, then release the player
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                count++;
                // The first start plus two restarts give three plays; the third completion brings
                // count to 3 and releases the player instead of restarting.
                if (count >= 3) {
                    count = 0;
                    stopNotify();
                } else
                    player.start();
            }
        });
        mediaPlayer.start();
	}

	@Override
	public void stopNotify()
	{
		if (mediaPlayer != null)
		{
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

}
