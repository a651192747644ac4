/*
 * Wraps the motion-detection settings of every channel in one object: a list of per-channel
 * MotionDetectList entries plus an MDetectClose flag. The list is stored by reference, and the
 * no-argument constructor leaves it null.
 */
package com.pritevo.anycam.api.bean.setting;

import java.util.List;

/**
 * API接口回调使用的实体类
 * 
 *
 */

public class MotionDetectOpt {
	boolean MDetectClose;
	List<MotionDetectList> motionDetectList;
	
	public boolean isMDetectClose() {
		return MDetectClose;
	}
	public void setMDetectClose(boolean mDetectClose) {
		MDetectClose = mDetectClose;
	}
	public List<MotionDetectList> getMotionDetectList() {
		return motionDetectList;
	}
	public void setMotionDetectList(List<MotionDetectList> motionDetectList) {
		this.motionDetectList = motionDetectList;
	}
	public MotionDetectOpt(boolean mDetectClose, List<MotionDetectList> motionDetectList) {
		super();
		MDetectClose = mDetectClose;
		this.motionDetectList = motionDetectList;
	}
	public MotionDetectOpt() {
		super();
	}
	@Override
	public String toString() {
		return "MotionDetectOpt [MDetectClose=" + MDetectClose + ", motionDetectList=" + motionDetectList + "]";
	}  

	
	
}
