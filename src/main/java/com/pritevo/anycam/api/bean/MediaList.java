/*
 * A plain mutable holder of fourteen String fields with matching getters and setters that store
 * and return values unchanged. There is no constructor, validation or parsing, so every field is
 * null until set. Fields that look numeric or positional, such as chanums and devgps, remain raw
 * text here.
 */
package com.pritevo.anycam.api.bean;

public class MediaList {
	/**
	 * This class names its credential field devpwd, while GlobalLiveList uses devpswd, so code
	 * copying between the two must map them by hand. The field descripiton keeps that spelling in
	 * getDescripiton and setDescripiton, so its bean property name is descripiton too.
	 */
	private String typeid,rid,devno,devname,devuser,devpwd,chanums,devgps,
	devplace,descripiton,activities,showflag,imgurl,contentid;
	@Override
	public String toString() {
		// Prints all fourteen fields in declaration order, with null shown as the text null.
		return "MediaList [typeid=" + typeid + ", rid=" + rid + ", devno="
				+ devno + ", devname=" + devname + ", devuser=" + devuser
				+ ", devpwd=" + devpwd + ", chanums=" + chanums + ", devgps="
				+ devgps + ", devplace=" + devplace + ", descripiton="
				+ descripiton + ", activities=" + activities + ", showflag="
				+ showflag + ", imgurl=" + imgurl + ", contentid=" + contentid
				+ "]";
	}
	public String getTypeid() {
		return typeid;
	}
	public void setTypeid(String typeid) {
		this.typeid = typeid;
	}
	public String getRid() {
		return rid;
	}
	public void setRid(String rid) {
		this.rid = rid;
	}
	public String getDevno() {
		return devno;
	}
	public void setDevno(String devno) {
		this.devno = devno;
	}
	public String getDevname() {
		return devname;
	}
	public void setDevname(String devname) {
		this.devname = devname;
	}
	public String getDevuser() {
		return devuser;
	}
	public void setDevuser(String devuser) {
		this.devuser = devuser;
	}
	public String getDevpwd() {
		return devpwd;
	}
	public void setDevpwd(String devpwd) {
		this.devpwd = devpwd;
	}
	public String getChanums() {
		return chanums;
	}
	public void setChanums(String chanums) {
		this.chanums = chanums;
	}
	public String getDevgps() {
		return devgps;
	}
	public void setDevgps(String devgps) {
		this.devgps = devgps;
	}
	public String getDevplace() {
		return devplace;
	}
	public void setDevplace(String devplace) {
		this.devplace = devplace;
	}
	public String getDescripiton() {
		return descripiton;
	}
	public void setDescripiton(String descripiton) {
		this.descripiton = descripiton;
	}
	public String getActivities() {
		return activities;
	}
	public void setActivities(String activities) {
		this.activities = activities;
	}
	public String getShowflag() {
		return showflag;
	}
	public void setShowflag(String showflag) {
		this.showflag = showflag;
	}
	public String getImgurl() {
		return imgurl;
	}
	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}
	public String getContentid() {
		return contentid;
	}
	public void setContentid(String contentid) {
		this.contentid = contentid;
	}
	
}
