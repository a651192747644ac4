package com.pritevo.anycam.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Device password in the encrypted form a channel takes in place of the plain text (MD5 digest). */
public class Encrypt {
    public static byte[] getEncryPwdByte(String pwd) {
        try {
            return MessageDigest.getInstance("MD5").digest(pwd.getBytes(Charset.forName("UTF-8")));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
