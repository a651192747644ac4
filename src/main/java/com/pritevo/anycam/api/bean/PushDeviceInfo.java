/*
 * Carries ten String fields through plain getters and setters that store values unchanged, and all
 * fields start null. It implements Serializable without declaring serialVersionUID, so Java
 * computes one from the class shape. Adding, removing or retyping a field changes that value and
 * stops older serialized copies from deserializing.
 */
package com.pritevo.anycam.api.bean;

import java.io.Serializable;

public class PushDeviceInfo implements Serializable {

	private String did;
	private String devno;
	/**
	 * ptype and ptypename, like dtype and dtypename, are separate fields, and nothing keeps each
	 * pair consistent.
	 */
	private String ptype;
	private String ptypename;
	private String dtype;
	private String dtypename;
	private String comid;
	private String devname;
	private String flag;
	private String gwflag;

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public String getDevno() {
		return devno;
	}

	public void setDevno(String devno) {
		this.devno = devno;
	}

	public String getPtype() {
		return ptype;
	}

	public void setPtype(String ptype) {
		this.ptype = ptype;
	}

	public String getPtypename() {
		return ptypename;
	}

	public void setPtypename(String ptypename) {
		this.ptypename = ptypename;
	}

	public String getDtype() {
		return dtype;
	}

	public void setDtype(String dtype) {
		this.dtype = dtype;
	}

	public String getDtypename() {
		return dtypename;
	}

	public void setDtypename(String dtypename) {
		this.dtypename = dtypename;
	}

	public String getComid() {
		return comid;
	}

	public void setComid(String comid) {
		this.comid = comid;
	}

	public String getDevname() {
		return devname;
	}

	public void setDevname(String devname) {
		this.devname = devname;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getGwflag() {
		return gwflag;
	}

	public void setGwflag(String gwflag) {
		this.gwflag = gwflag;
	}

}
