/*
 * A single shared holder of a version type, 0 or 1, created on the first getInstance call and
 * defaulting to VERSION_TYPE_1.
 */
package com.pritevo.anycam.activity.video;

public class VersionManager {
	private int nVersionType = 0;
	public static final int VERSION_TYPE_1 = 0;
	public static final int VERSION_TYPE_2 = 1;
	private static VersionManager mInstance = null;
	
	private VersionManager() {
		
	}
	
	public void  setVersionType(int nVersionType)
	{
		// Other values are ignored; for example, setVersionType(2) leaves the current type
		// unchanged.
		if(nVersionType == VERSION_TYPE_1 || nVersionType == VERSION_TYPE_2)
		{
			this.nVersionType = nVersionType;
		}
	}
	
	public int  getVersionType()
	{
		return nVersionType;
	}
	
	public static VersionManager getInstance() {
		if(mInstance == null)
		{
			mInstance = new VersionManager();
		}
		return mInstance;
	}
	
}
