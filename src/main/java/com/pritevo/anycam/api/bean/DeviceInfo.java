/*
 * Device record that is persisted to the "deviceinfo" table via xutils annotations and passed
 * between components as a Parcelable. Almost every attribute is a String column, including numeric
 * flags, plus an int alarmChannel. The Parcel constructor and writeToParcel must use the same
 * field order, since Parcel data is read back positionally. clone gives a shallow copy for editing
 * without touching the original instance.
 */
package com.pritevo.anycam.api.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

/**
 * The unique index on did, created right after the table, rejects a second row with the same did.
 */
@Table(name = "deviceinfo", execAfterTableCreated = "CREATE UNIQUE INDEX index_name ON deviceinfo(did)")
public class DeviceInfo extends EntryBase implements Parcelable, Cloneable {

	@Column(column = "did")
	protected String did;
	// 设备号开头字符串
	@Column(column = "devno")
	protected String devno;
	@Column(column = "devname")
	protected String devname;

	@Column(column = "devuser")
	private String devuser;

	@Column(column = "devpwd")
	private String devpwd;

	// 通道数量
	@Column(column = "chanums")
	private String chanums;

	// 是否开启推送
	@Column(column = "pushflag")
	private String pushflag;

	// 是否允许分享 0禁止分享,1允许分享
	@Column(column = "shareflag")
	private String shareflag;

	// 是否允许对讲 0禁用,1允许
	@Column(column = "talkflag")
	private String talkflag;

	// 是否自动语音、文字主持 0禁止自动语音,1允许自动语音;
	// 0禁止自动文字,1允许自动文字
	@Column(column = "voiceflag")
	private String voiceflag;

	// 是否发布到广场 0取消发布广场,1发布广场
	@Column(column = "pubflag")
	private String pubflag;

	// 是否打开重力感应录像 0关闭重力感应,1打开重力感应
	@Column(column = "recflag")
	private String recflag;

	// 所属分组id
	@Column(column = "comid")
	private String comid;

	// 是否允许网关分享 0禁止分享,1允许分享
	@Column(column = "gwflag")
	private String gwflag;

	// 默认连接的GID
	@Column(column = "storagerid")
	private String storagerid;

	// 设备类型 0普通用户，1管理员
	@Column(column = "ownerflag")
	private String ownerflag;

	// GID类型 0公网GID，1局域网GID
	@Column(column = "gidtype")
	private String gidtype;

	// 是否为开锁功能
	@Column(column = "openflag")
	private String openflag;
	//id 开锁密码
	@Column(column = "openkey")
	private String openkey;
	
	//开门时长id
	@Column(column = "lockdelay")
	private String openDelay;
	//推送设置开关 0 表示 关闭 1表示 打开
	@Column(column = "pushOpenFlag")
	private String pushOpenFlag = "1";

	/**
	 * Public no-argument constructor; only objects built this way keep the "1" default for
	 * pushOpenFlag, because the Parcel constructor overwrites it.
	 */
	public DeviceInfo () {
		
	}
	/**
	 * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
	 * a field on one side without the other shifts every later value.
	 */
	protected DeviceInfo(Parcel in) {
		did = in.readString();
		devno = in.readString();
		devname = in.readString();
		devuser = in.readString();
		devpwd = in.readString();
		chanums = in.readString();
		pushflag = in.readString();
		shareflag = in.readString();
		talkflag = in.readString();
		voiceflag = in.readString();
		pubflag = in.readString();
		recflag = in.readString();
		comid = in.readString();
		gwflag = in.readString();
		storagerid = in.readString();
		ownerflag = in.readString();
		gidtype = in.readString();
		// The only int in the sequence, between gidtype and openflag, matching writeInt in
		// writeToParcel.
		alarmChannel = in.readInt();
		openflag = in.readString();
		openkey =in.readString();
		openDelay = in.readString();
		pushOpenFlag = in.readString();
	}

	/**
	 * Lists only the fields from did through gidtype; the lock, push-switch and alarmChannel
	 * fields are not included.
	 */
	@Override
	public String toString() {
		return "DeviceInfo [did=" + did + ", devno=" + devno + ", devname="
				+ devname + ", devuser=" + devuser + ", devpwd=" + devpwd
				+ ", chanums=" + chanums + ", pushflag=" + pushflag
				+ ", shareflag=" + shareflag + ", talkflag=" + talkflag
				+ ", voiceflag=" + voiceflag + ", pubflag=" + pubflag
				+ ", recflag=" + recflag + ", comid=" + comid + ", gwflag="
				+ gwflag + ", storagerid=" + storagerid + ", ownerflag="
				+ ownerflag + ", gidtype=" + gidtype + "]";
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

	public String getPushflag() {
		return pushflag;
	}

	public void setPushflag(String pushflag) {
		this.pushflag = pushflag;
	}

	public String getShareflag() {
		return shareflag;
	}

	public void setShareflag(String shareflag) {
		this.shareflag = shareflag;
	}

	public String getTalkflag() {
		return talkflag;
	}

	public void setTalkflag(String talkflag) {
		this.talkflag = talkflag;
	}

	public String getVoiceflag() {
		return voiceflag;
	}

	public void setVoiceflag(String voiceflag) {
		this.voiceflag = voiceflag;
	}

	public String getPubflag() {
		return pubflag;
	}

	public void setPubflag(String pubflag) {
		this.pubflag = pubflag;
	}

	public String getRecflag() {
		return recflag;
	}

	public void setRecflag(String recflag) {
		this.recflag = recflag;
	}

	public String getComid() {
		return comid;
	}

	public void setComid(String comid) {
		this.comid = comid;
	}

	public String getGwflag() {
		return gwflag;
	}

	public void setGwflag(String gwflag) {
		this.gwflag = gwflag;
	}

	public String getStoragerid() {
		return storagerid;
	}

	public void setStoragerid(String storagerid) {
	}

	public String getOwnerflag() {
		return ownerflag;
	}

	public void setOwnerflag(String ownerflag) {
		this.ownerflag = ownerflag;
	}

	public String getGidtype() {
		return gidtype;
	}

	public void setGidtype(String gidtype) {
		this.gidtype = gidtype;
	}
	public String getOpenkey() {
		return openkey;
	}
	public void setOpenkey(String openkey) {
		this.openkey = openkey;
	}
	public String getOpenflag() {
		return openflag;
	}
	public void setOpenflag(String openflag) {
		this.openflag = openflag;
	}
	public String getOpenDelay() {
		return openDelay;
	}
	public void setOpenDelay(String openDelay) {
		this.openDelay = openDelay;
	}
	
	/**
	 * Used by Android to rebuild DeviceInfo objects from a Parcel, through the protected Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<DeviceInfo> CREATOR = new Parcelable.Creator<DeviceInfo>() {
		public DeviceInfo createFromParcel(Parcel in) {
			return new DeviceInfo(in);
		}

		public DeviceInfo[] newArray(int size) {
			return new DeviceInfo[size];
		}
	};

	/**
	 * Column names for queries, matching the devname and devno column annotations.
	 */
	public static final String DEV_COLUMN_NAME = "devname";
	public static final String DEV_COLUMN_GID = "devno";

	public static Parcelable.Creator<DeviceInfo> getCREATOR() {
		return CREATOR;
	}

	public int getAlarmChannel() {
		return alarmChannel;
	}

	public void setAlarmChannel(int alarmChannel) {
		this.alarmChannel = alarmChannel;
	}
	public String getPushOpenFlag() {
		return pushOpenFlag;
	}
	
	public void setPushOpenFlag(String pushOpenFlag) {
		this.pushOpenFlag = pushOpenFlag;
	}
	
	/**
	 * Defaults to 0 and is carried through the Parcel along with the string fields.
	 */
	private int alarmChannel = 0;

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Write order is the wire format shared with DeviceInfo(Parcel).
	 */
	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		dest.writeString(did);
		dest.writeString(devno);
		dest.writeString(devname);
		dest.writeString(devuser);
		dest.writeString(devpwd);
		dest.writeString(chanums);
		dest.writeString(pushflag);
		dest.writeString(shareflag);
		dest.writeString(talkflag);
		dest.writeString(voiceflag);
		dest.writeString(pubflag);
		dest.writeString(recflag);
		dest.writeString(comid);
		dest.writeString(gwflag);
		dest.writeString(storagerid);
		dest.writeString(ownerflag);
		dest.writeString(gidtype);
		dest.writeInt(alarmChannel);
		dest.writeString(openflag);
		dest.writeString(openkey);
		dest.writeString(openDelay);
		dest.writeString(pushOpenFlag);
	}


	/** Shallow copy; returns this object itself if cloning fails. */
	@Override
	public DeviceInfo clone() {
		try {
			return (DeviceInfo) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			return this;
		}
	}

}
