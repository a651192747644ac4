package com.jaldezo.ltpanorama;

/** Input of PanoramaProc.panoramaSphere: frame size and the two lens circles of a dual-fisheye frame. */
public class PanoramaIn {
    public int width;
    public int height;
    public int circleCenter1X;
    public int circleCenter1Y;
    public int horizontalRadius1;
    public int verticalRadius1;
    public int circleCenter2X;
    public int circleCenter2Y;
    public int horizontalRadius2;
    public int verticalRadius2;
    public float percent;
}
