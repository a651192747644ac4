package com.jaldezo.fisheye;

/** Result of a FishEyeProc unwarping call. */
public class OneFisheyeOut {
}
