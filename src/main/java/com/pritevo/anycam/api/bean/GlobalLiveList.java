/*
 * A plain mutable holder of eleven String fields, each with a getter and setter that store and
 * return the value as given, with no validation or conversion. Every field starts null until its
 * setter runs. Values such as chanums and shareflag stay text, so any numeric or flag reading is
 * done by whoever uses them.
 */
package com.pritevo.anycam.api.bean;

public class GlobalLiveList {
	/**
	 * Declared in one statement, so all eleven share private access and String type. No
	 * constructor is declared, so the implicit no-argument one leaves them all null.
	 */
	private String did,devno,devuser,devpswd,chanums,devsharename,
	devdesc,devlocation,devaddress,contact,shareflag;
	@Override
	public String toString() {
		// Lists all eleven fields in declaration order in a bracketed name=value form. Unset
		// fields appear as the text null because string concatenation does that.
		return "GlobalLiveList [did=" + did + ", devno=" + devno
				+ ", devuser=" + devuser + ", devpswd=" + devpswd
				+ ", chanums=" + chanums + ", devsharename=" + devsharename
				+ ", devdesc=" + devdesc + ", devlocation=" + devlocation
				+ ", devaddress=" + devaddress + ", contact=" + contact
				+ ", shareflag=" + shareflag + "]";
	}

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
	public String getDevuser() {
		return devuser;
	}
	public void setDevuser(String devuser) {
		this.devuser = devuser;
	}
	public String getDevpswd() {
		return devpswd;
	}
	public void setDevpswd(String devpswd) {
		this.devpswd = devpswd;
	}
	public String getChanums() {
		return chanums;
	}
	public void setChanums(String chanums) {
		this.chanums = chanums;
	}
	public String getDevsharename() {
		return devsharename;
	}
	public void setDevsharename(String devsharename) {
		this.devsharename = devsharename;
	}
	public String getDevdesc() {
		return devdesc;
	}
	public void setDevdesc(String devdesc) {
		this.devdesc = devdesc;
	}
	public String getDevlocation() {
		return devlocation;
	}
	public void setDevlocation(String devlocation) {
		this.devlocation = devlocation;
	}
	public String getDevaddress() {
		return devaddress;
	}
	public void setDevaddress(String devaddress) {
		this.devaddress = devaddress;
	}
	public String getContact() {
		return contact;
	}
	public void setContact(String contact) {
		this.contact = contact;
	}
	public String getShareflag() {
		return shareflag;
	}
	public void setShareflag(String shareflag) {
		this.shareflag = shareflag;
	}
	
}
