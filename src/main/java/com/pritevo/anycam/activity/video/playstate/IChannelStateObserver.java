/*
 * Callback receiving a map from integer keys to channel play states.
 */
package com.pritevo.anycam.activity.video.playstate;

import java.util.HashMap;

public interface IChannelStateObserver {
	public void updateChannel(HashMap<Integer,IChannelPlayState> states);
}
