/*
 * Keeps PageInfos by page index, so a page's video records can be archived and later restored by
 * that index.
 */
package com.pritevo.anycam.activity.video.playstate;

import java.util.ArrayList;

public class VideoPosCeater {
	ArrayList<PageInfos> mPageInfos;

	public VideoPosCeater() {
		mPageInfos = new ArrayList<PageInfos>();
	}

	/**
	 * Replaces the first stored entry that has the same page index, then appends the given one, so
	 * restore finds the newest entry.
	 */
	public void archived(PageInfos pageInfo) {
		if (mPageInfos == null)
			return;
		PageInfos noPageInfo = null;
		for (PageInfos pageInfos : mPageInfos) {
			if (pageInfos.getPageIndex() == pageInfo.getPageIndex()) {
				noPageInfo = pageInfos;
				break;
			}
		}
		if (noPageInfo != null) {
			mPageInfos.remove(noPageInfo);
		}
		if(!mPageInfos.contains(pageInfo)){
			mPageInfos.add(pageInfo);
		}
	}

	/**
	 * Returns the first entry with a matching index, or null when none was archived.
	 */
	public PageInfos restore(int pageIndex) {
		if (mPageInfos == null)
			return null;
		for (PageInfos pageInfo : mPageInfos) {
			if (pageInfo.getPageIndex() == pageIndex) {
				return pageInfo;
			}
				
		}
		return null;
	}
}
