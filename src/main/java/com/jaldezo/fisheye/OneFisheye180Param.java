package com.jaldezo.fisheye;

/** Lens parameters of a 180° fisheye picture, filled by FishEyeProc.getOneFisheye180Param*. */
public class OneFisheye180Param {
}
