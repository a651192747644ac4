/*
 * Device capability record keyed by the device-number prefix devno, which is the @Id, and stored
 * through xutils DB annotations, with one column per field. Most capabilities are int flags,
 * mostly 0/1, plus the enumerated ProductType, StreamingClass, VideoEncoderType and EchoCancel
 * codes. PanoData is kept as a raw JSON string. The class is Serializable so it can be passed
 * whole, and its getters and setters do nothing beyond reading and writing the fields.
 */
package com.pritevo.anycam.api.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table
public class DevFunInfo implements Serializable {

	// 设备号开头字符串
	@Column(column = "devno")
	@Id
	protected String devno;
	/**
	 * SD卡录像是否可用 int类型，0为不可用，1为可用
	 */
	@Column(column = "SDCard")
	private int SDCard;
	/**
	 * 云台是否存在 int类型，0为不可用，1为可用
	 */
	@Column(column = "PTZ")
	private int PTZ;
	/**
	 * 鱼眼标识 int类型，0为不存在，1为存在
	 */
	@Column(column = "FishEye")
	private int FishEye;
	/**
	 * 全景数据 Json数据
	 */
	@Column(column = "PanoData")
	private String PanoData;

	/**
	 * 全景标识 int类型，0为不存在，1为存在
	 */
	@Column(column = "Panorama")
	private int Panorama;
	/**
	 * 平台类型 int类型 1 为摄像头，2为网关
	 */
	@Column(column = "ProductType")
	private int ProductType;
	/**
	 * 低电压标志 int类型，0为不存在，1为存在
	 */
	@Column(column = "Battery")
	private int Battery;
	/**
	 * 为0表示传统音视频，为1表示使用UDP通道的音视频ProductType为1时生效，或者要先判断STS[RFCap]的释放支持音频
	 */
	@Column(column = "StreamingClass")
	private int StreamingClass;
	/**
	 * 0:普通（C11H）;1:320*240;2:640*360;3:1280*720;4:960*720;5:800*600
	 */
	@Column(column = "VideoEncoderType")
	private int VideoEncoderType;
	/**
	 * 1:支持回音消除 2:不支持回音消除
	 */
	@Column(column= "EchoCancel")
	private int EchoCancel;

	/**
	 * Primary key of the stored record; saving two records with the same devno targets the same
	 * row.
	 */
	public String getDevno() {
		return devno;
	}

	public void setDevno(String devno) {
		this.devno = devno;
	}

	public int getSDCard() {
		return SDCard;
	}

	public void setSDCard(int sDCard) {
		SDCard = sDCard;
	}

	public int getPTZ() {
		return PTZ;
	}

	public void setPTZ(int pTZ) {
		PTZ = pTZ;
	}

	public int getFishEye() {
		return FishEye;
	}

	public void setFishEye(int fishEye) {
		FishEye = fishEye;
	}

	public int getPanorama(){
		return Panorama;
	}

	public void setPanorama(int Panorama){
		this.Panorama=Panorama;
	}

	public int getProductType(){
		return ProductType;
	}

	public void setProductType(int ProductType){
		this.ProductType=ProductType;
	}

	public int getBattery(){
		return Battery;
	}

	public void setBattery(int Battery){
		this.Battery=Battery;
	}

	public int getStreamingClass(){
		return StreamingClass;
	}

	public void setStreamingClass(int StreamingClass){
		this.StreamingClass=StreamingClass;
	}

	public int getVideoEncoderType(){
		return VideoEncoderType;
	}

	public void setVideoEncoderType(int VideoEncoderType){
		this.VideoEncoderType=VideoEncoderType;
	}

	public int getEchoCancel() {
		return EchoCancel;
	}

	public void setEchoCancel(int echoCancel) {
		EchoCancel = echoCancel;
	}

	/**
	 * Returned exactly as stored; nothing in this class parses the JSON.
	 */
	public String getPanoData() {
		return PanoData;
	}

	public void setPanoData(String panodata) {
		PanoData = panodata;
	}
}
