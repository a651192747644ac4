/*
 * Holds image settings as eight fields with plain getters, setters and a toString that lists all
 * eight. There are two flip flags, four integer levels and two string-valued modes. Booleans
 * default to false, ints to 0 and strings to null.
 */
package com.pritevo.anycam.api.bean;

public class VideoInfo {
	private boolean VerticalRotation;//视频上下翻转
	private boolean HorizontalRotation;//视频左右翻转
	/**
	 * The int setters accept any value, including negatives. This class enforces no range for
	 * Lightness, Color, Contrast or Saturation.
	 */
	private int Lightness;//亮度
	private int Color; //色度
	private int Contrast;//对比度
	private int Saturation;//饱和度
	/**
	 * SceneMode and Infrared are free text. Any allowed values are not checked here.
	 */
	private String SceneMode;//场景
	private String Infrared;//红外灯
	public boolean isVerticalRotation() {
		return VerticalRotation;
	}
	public void setVerticalRotation(boolean verticalRotation) {
		VerticalRotation = verticalRotation;
	}
	public boolean isHorizontalRotation() {
		return HorizontalRotation;
	}
	public void setHorizontalRotation(boolean horizontalRotation) {
		HorizontalRotation = horizontalRotation;
	}
	public int getLightness() {
		return Lightness;
	}
	public void setLightness(int lightness) {
		Lightness = lightness;
	}
	public int getColor() {
		return Color;
	}
	public void setColor(int color) {
		Color = color;
	}
	public int getContrast() {
		return Contrast;
	}
	public void setContrast(int contrast) {
		Contrast = contrast;
	}
	public int getSaturation() {
		return Saturation;
	}
	public void setSaturation(int saturation) {
		Saturation = saturation;
	}
	
	public String getSceneMode() {
		return SceneMode;
	}
	public void setSceneMode(String sceneMode) {
		SceneMode = sceneMode;
	}
	public String getInfrared() {
		return Infrared;
	}
	public void setInfrared(String infrared) {
		Infrared = infrared;
	}
	@Override
	public String toString() {
		// Prints fields in declaration order, with unset strings shown as the text null.
		return "VideoInfo [VerticalRotation=" + VerticalRotation
				+ ", HorizontalRotation=" + HorizontalRotation + ", Lightness="
				+ Lightness + ", Color=" + Color + ", Contrast=" + Contrast
				+ ", Saturation=" + Saturation + ", SceneMode=" + SceneMode
				+ ", Infrared=" + Infrared + "]";
	}
	
	

}
