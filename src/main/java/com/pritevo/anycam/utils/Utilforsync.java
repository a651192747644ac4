package com.pritevo.anycam.utils;

import com.pritevo.protocol.MyUtil;

/**
 * The byte-order helpers of the time-sync and record-download structs: the same rules as
 * MyUtil (int2bytes big-endian, ChangeByteOrder reverses, bytes2int/bytes2short little-endian).
 */
public class Utilforsync extends MyUtil {
}
