/*
 * Same player setup as SoundNotify, but notifyUser plays the sound only once, and its completion
 * listener releases the player through stopNotify. init must create the player again before each
 * notifyUser, because stopNotify sets the field to null.
 */
package com.pritevo.anycam.notification;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

public class SoundNotify2 implements INotify
{
	MediaPlayer mediaPlayer;
	private int resId;
	private Context context;
    private int count;
    private static SoundNotify2 soundNotify;
    public static SoundNotify2 getInstance(Context context , int ResId)
    {
    	// Every call replaces the static instance with a new one holding the given context and
    	// resource id.
    	soundNotify = new SoundNotify2(context, ResId);
        return soundNotify;
    }
    
	private SoundNotify2(Context context, int resId)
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
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
            	stopNotify();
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
