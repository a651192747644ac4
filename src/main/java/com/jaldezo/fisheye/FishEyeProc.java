/*
 * Declares static native entry points with no Java bodies, so each call runs native code, and a
 * matching native library must already be loaded or the call throws UnsatisfiedLinkError. The
 * get*Param methods take one frame as NV21, RGB or RGBA bytes, or as packed int RGBA, together
 * with its width and height. They fill the passed parameter object and return an int. The *Func
 * methods take an int and, in most cases, that parameter object, and return an output object.
 */
package com.jaldezo.fisheye;

public class FishEyeProc {
	public static native OneFisheyeOut oneFisheye360Func(int info, OneFisheye360Param fishParam);
	public static native OneFisheyeOut oneFisheye180Func(int info);
	public static native OneFisheyeOut oneFisheye180RectangleFunc(int info, float vec, OneFisheye360Param fishParam);
	public static native TwoRectangleParam oneFisheye360TwoRectangleShaderFunc(OneFisheye360Param fishParam);
	public static native OneFisheyeOut oneFisheye360CylinderFunc(int info, OneFisheye360Param fishParam);
	public static native OneFisheyeOut oneFisheye360TwoRectangleFunc(int info, OneFisheye360Param fishParam);
	/**
	 * Takes and returns plain floats only, with no frame or parameter object.
	 */
	public static native float getTwoRectangleOffset(float offset, float bend, float filling);
	public static native int getOneFisheye360Param(byte[] nv21, int width, int height, OneFisheye360Param fishParam);
	public static native int getOneFisheye360ParamRGB(byte[] rgb, int width, int height, OneFisheye360Param fishParam);
	public static native int getOneFisheye360ParamRGBA(byte[] rgba, int width, int height, OneFisheye360Param fishParam);
	public static native int getOneFisheye360ParamIntRGBA(int[] rgba, int width, int height, OneFisheye360Param fishParam);
	public static native int getOneFisheye180Param(byte[] nv21, int width, int height, OneFisheye180Param fishParam);
	public static native int getOneFisheye180ParamRGB(byte[] rgb, int width, int height, OneFisheye180Param fishParam);
	public static native int getOneFisheye180ParamRGBA(byte[] rgba, int width, int height, OneFisheye180Param fishParam);
	public static native int getOneFisheye180ParamIntRGBA(int[] rgba, int width, int height, OneFisheye180Param fishParam);
}
