package com.jaldezo.ltpanorama;

/** Result of PanoramaProc.panoramaSphere. */
public class PanoramaOut {
    public float percent;
}
