/*
 * Vibrates the device in a fixed pattern through the system Vibrator from one cached instance;
 * notifyUser reruns init, and stopNotify cancels any vibration in progress.
 */
package com.pritevo.anycam.notification;

import android.content.Context;
import android.os.Vibrator;

public class VibrateNotify implements INotify
{
	private Vibrator vibrator;
	private static VibrateNotify vibirateNofify;
	public static VibrateNotify getInstanace(Context context)
	{
		if (vibirateNofify == null)
		{
			synchronized (VibrateNotify.class)
			{
				vibirateNofify = new VibrateNotify(context);
			}
		}
		return vibirateNofify;
	}
	
	private VibrateNotify(Context context)
	{
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}
	
	@Override
	public void init()
	{
		long[] pattern = { 100, 400, 100, 400, 100, 400 }; // OFF/ON/OFF/ON...
		// Repeat index -1 plays the pattern once: a 100 ms wait, then three 400 ms pulses with 100
		// ms pauses between them, about 1.5 s in total.
		vibrator.vibrate(pattern, -1);
	}
	
	@Override
	public void notifyUser()
	{
		init();
	}

	@Override
	public void stopNotify()
	{
		if (vibrator != null)
		{
			vibrator.cancel();
		}
	}

}
