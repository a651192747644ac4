/*
 * Holds one boolean flag in a lazily created shared instance; the flag starts true and changes
 * only through the setter.
 */
package com.pritevo.anycam.utils;

public class FlagUtils {

    private boolean exitForPicFlag = true;
    
    private static FlagUtils flagUtils;

    public static FlagUtils getInstance()
    {
	if (flagUtils == null)
	    flagUtils = new FlagUtils();
	return flagUtils;
    }
    
    public boolean isExitForPicFlag() {
	return exitForPicFlag;
    }

    public void setExitForPicFlag(boolean exitForPicFlag) {
	this.exitForPicFlag = exitForPicFlag;
    }
    
    
}
