/*
 * Holds the per-video play records of one page, tagged with its page index, replacing a record
 * when the same channel and gid are added again.
 */
package com.pritevo.anycam.activity.video.playstate;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * 每一页的信息
 */
public class PageInfos {
	private int pageIndex;
	ArrayList<PlayInfoPerVideo> videos; //index to video ;
    
    public PageInfos(int capacity,int pageIndex){
    	videos = new ArrayList<PlayInfoPerVideo>();
    	// Only preallocates; the list can still grow past this capacity.
    	videos.ensureCapacity(capacity);
    	this.pageIndex = pageIndex;
    }
	
	public int getPageIndex() {
		return pageIndex;
	}
	public void setPageIndex(int index) {
		pageIndex = index;
	}
    
    public void add(PlayInfoPerVideo info){
    	// If several entries match, the last one found is removed; the new record is always
    	// appended, so the list ends in the order of the latest adds.
    	int removeVideoIndex = -1;
    	for(PlayInfoPerVideo video:videos){
			if (video.channel == info.channel
					&& TextUtils.equals(video.gid, info.gid)) {
				removeVideoIndex = videos.indexOf(video);
			}
		}
    	if(removeVideoIndex !=-1)
    		videos.remove(removeVideoIndex);
    	videos.add(info);
    }
    
    /**
     * Returns the field itself, so callers that change the list change this page.
     */
    public ArrayList<PlayInfoPerVideo> getVideoInfos() {
    	return videos;
    }
}
