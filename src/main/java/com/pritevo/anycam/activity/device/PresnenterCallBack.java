/*
 * Generic callback that delivers any number of results of one type.
 */
package com.pritevo.anycam.activity.device;

public interface PresnenterCallBack <Result>{
	public void onAcivityResult(Result... values);
}
