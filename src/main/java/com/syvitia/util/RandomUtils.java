/*
 * Builds random strings of a requested length from one of three fixed alphabets, each character
 * drawn uniformly with a new java.util.Random per call.
 */
package com.syvitia.util;

import java.util.Random;

public class RandomUtils {
    /**
     * 64 symbols: both letter cases, digits, '/' and '='.
     */
    private static final String characters1 = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789/=";
    private static final String characters2 = "abcdefghijklmnopqrstuvwxyz0123456789";
    private static final String characters3 = "0123456789";

    /**
     * A length of 0 or less skips the loop and returns an empty string; the other two methods
     * behave the same.
     */
    public static String getRandomStringIncludeCaseAndNumber(int randomLen) {
        Random random = new Random();
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < randomLen; i++) {
            int num = random.nextInt(characters1.length());
            buf.append(characters1.charAt(num));
        }
        return buf.toString();
    }

    public static String getRandomStringIncludeLowCaseAndNumber(int randomLen) {
        StringBuilder randomsb = new StringBuilder();
        Random random = new Random();
        for (int j = 0; j < randomLen; j++) {
            randomsb.append(characters2.charAt(random.nextInt(characters2.length())));
        }
        return randomsb.toString();
    }

    /**
     * Each digit is drawn independently, so leading zeros occur: length 4 can give "0071".
     */
    public static String getRandomStringIncludeNumber(int randomLen) {
        StringBuilder randomsb = new StringBuilder();
        Random random = new Random();
        for (int j = 0; j < randomLen; j++) {
            randomsb.append(characters3.charAt(random.nextInt(characters3.length())));
        }
        return randomsb.toString();
    }
}
