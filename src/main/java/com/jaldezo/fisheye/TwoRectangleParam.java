package com.jaldezo.fisheye;

/** Shader parameters of the two-rectangle fisheye view (FishEyeProc). */
public class TwoRectangleParam {
}
