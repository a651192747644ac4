/*
 * Builds the four-byte body that onAuthorized sends with the version request: the single int field
 * in little-endian order.
 */
package com.pritevo.anycam.activity.device;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class _TLV_V_VERSIONRequest {   
    int reverse;


    public byte[] serialize() throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);

        // reverse, written little-endian
        byte[] temp = new byte[4];
        for (int i = 0; i < 4; i++) {
            // The shifts produce big-endian bytes, and the loop below reverses them. For example,
            // reverse 1 gives 01 00 00 00 and 0 gives four zero bytes.
            temp[i] = (byte) (reverse >>> (24 - i * 8));
        }
        byte[] tempp = new byte[4];
        for (int i = 0; i < 4; i++) {
            tempp[i] = temp[4 - i - 1];
        }
        dos.write(tempp, 0, tempp.length);

        bos.close();
        dos.close();
        return bos.toByteArray();
    }


}
