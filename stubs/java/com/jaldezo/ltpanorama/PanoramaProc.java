// Stand-in for the native panorama library (loaded by ltpanorama.MainActivity; not to be had): its one entry, in plain Java.
package com.jaldezo.ltpanorama;

/** Entry of the panorama library: maps a dual-fisheye frame onto a sphere. */
public class PanoramaProc {

    /** The stand-in renders no sphere: it hands back the frame's fill percent. */
    public static PanoramaOut panoramaSphere(int info, int size, PanoramaIn in) {
        PanoramaOut out = new PanoramaOut();
        out.percent = in.percent;
        return out;
    }
}
