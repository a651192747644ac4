package com.jaldezo.ltpanorama;

/** JNI entry of the panorama library (loaded by MainActivity). */
public class PanoramaProc {
    public static native PanoramaOut panoramaSphere(int info, int size, PanoramaIn in);
}
