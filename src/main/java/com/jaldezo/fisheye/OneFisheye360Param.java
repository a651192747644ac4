package com.jaldezo.fisheye;

/** Lens parameters of a 360° fisheye picture, filled by FishEyeProc.getOneFisheye360Param*. */
public class OneFisheye360Param {
}
