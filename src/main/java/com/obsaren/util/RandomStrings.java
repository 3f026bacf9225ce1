package com.obsaren.util;

import java.security.SecureRandom;

/**
 * Create random strings.
 */
public enum RandomStrings
{
    INSTANCE;

    private static final SecureRandom random = new SecureRandom();
    /**
     * 62 characters, each picked with equal chance.
     */
    private static final String abc = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final int alphabetLength = abc.length();
    private static final int getPrefixLength = "get".length();

    /**
     * Generate a random string of a given length.
     * @param size The length of the string to generate
     * @return A random string of the specified length
     */
    public static String randomString(final int size)
    {
        // A size of 0 returns an empty string; a negative size throws here.
        StringBuffer result = new StringBuffer(size);
        for (int i = 0; i < size; i++)
        {
            result.append(abc.charAt(random.nextInt(alphabetLength)));
        }
        return result.toString();
    }
}
