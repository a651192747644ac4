/*
 * Pairs one MediaTypeList with a List of MediaTypeList. Both start null, and toString relies on
 * their own toString output.
 */
package com.pritevo.anycam.api.bean;

import java.util.List;

public class MediaTypeList2 {
	@Override
	public String toString() {
		return "MediaTypeList2 [mTlist=" + mTlist + ", list=" + list + "]";
	}
	private MediaTypeList mTlist;
	private List<MediaTypeList> list;
	public MediaTypeList getmTlist() {
		return mTlist;
	}
	public void setmTlist(MediaTypeList mTlist) {
		this.mTlist = mTlist;
	}
	public List<MediaTypeList> getList() {
		return list;
	}
	public void setList(List<MediaTypeList> list) {
		this.list = list;
	}
	
}
