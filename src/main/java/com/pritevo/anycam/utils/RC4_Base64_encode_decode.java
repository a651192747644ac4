package com.pritevo.anycam.utils;

/**
 * Each encode method runs RC4 and then Base64-encodes the result; each decode method
 * Base64-decodes and then runs RC4. Methods ending in 2 use one fixed password, the unsuffixed
 * ones use another, and the 3 pair takes the caller's password.
 */
public class RC4_Base64_encode_decode {

    public String encode3(String data, String pass){
        // Text passes through getBytes/new String in the platform default charset, so decode3 must
        // use the same password and charset to recover the input.
        return new String(Base64.encode(RC4Test.RC4(data.getBytes(), pass)));
    }

    public String decode3(String data, String pass){
        return new String(RC4Test.RC4(Base64.decode(data.getBytes()), pass));
    }

    public String encode2(String data){
        return new String(Base64.encode(RC4Test.RC4(data.getBytes(), "YOUR_PUSH_RC4_KEY")));
    }
    public String encode(String data){
        return new String(Base64.encode(RC4Test.RC4(data.getBytes(), "YOUR_RC4_KEY")));
    }

    public String decode2(String data){
        return new String(RC4Test.RC4(Base64.decode(data.getBytes()), "YOUR_PUSH_RC4_KEY"));
    }

    public String decode(String data){
        return new String(RC4Test.RC4(Base64.decode(data.getBytes()), "YOUR_RC4_KEY"));
    }
}
