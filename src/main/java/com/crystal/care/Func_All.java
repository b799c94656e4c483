/*
 * Provides a static helper that returns the MD5 digest of a string as 32 lowercase hex characters,
 * or null for null input.
 */
package com.crystal.care;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Func_All {

    public static String getMd5Hash(String input) {
        if (input != null) {
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                // getBytes uses the platform default charset, so the digest of non-ASCII text
                // depends on that charset.
                byte[] messageDigest = md.digest(input.getBytes());
                BigInteger number = new BigInteger(1, messageDigest);
                String md5 = number.toString(16);

                while (md5.length() < 32) md5 = "0" + md5;
                return md5;

            } catch (NoSuchAlgorithmException e) {}

        }
        return null;
    }

}
