/*
 * RC4 stream cipher. GetKey builds the permuted state box from the password, RC4 produces the
 * keystream and XORs it into a new array, and toInt reads bytes as 0..255. Because of the XOR,
 * running RC4 again with the same password restores the input.
 */
package com.pritevo.anycam.utils;

public class RC4Test {


    /**
     * Starts the box as the identity 0..kLen-1 and swaps each slot with one chosen from the
     * running j, the slot value and a password byte; i % pass.length cycles the password.
     */
    public static byte[] GetKey(byte[] pass,int kLen)
    {



        byte []mBox =new byte[kLen];
        for (int iii = 0; iii < kLen; iii++)
        {
            mBox[iii] = (byte)iii;
        }
        int i = 0, j = 0;
        for (i = 0; i < kLen; i++)
        {
            j = (j + toInt( mBox[i]) + (int)pass[(i % pass.length)]) % kLen;
            byte temp = mBox[i];
            mBox[i] = mBox[j];
            mBox[j] = temp;
        }

        return mBox;


    }

    public static byte[] RC4(byte[] data, String pass)
    {
        // A null data array or null password returns null and does no work.
        if (data == null || pass == null) return null;
        byte []output = new byte[data.length];

        int i = 0, j = 0;
        // kLen 256 lets every byte value appear exactly once in the box.
        byte[] mBox = GetKey(pass.getBytes(), 256);
        for (int offset = 0; offset < data.length; offset++)
        {
            i = (i + 1) % mBox.length;
            j = (j + toInt(mBox[i])) % mBox.length;

            byte temp = mBox[i];
            mBox[i] = mBox[j];
            mBox[j] = temp;
            byte a = data[offset];
            // 取密钥流字节做异或运算
            byte b = mBox[(toInt(mBox[i]) + toInt(mBox[j])) % mBox.length];

            output[offset] = (byte)(a ^ (toInt(b)));




        }


        return output;
    }

    // 转为无符号整数
    public static int toInt( byte b )
    {
        // Example: the byte -1 becomes 255, and 127 stays 127.
        return (int)b < 0? (int)b + 256: (int)b;
    }
}
