/*
 * Each character is drawn uniformly from 62 letters and digits by one shared SecureRandom, so a
 * length of 8 gives 62^8 possible ids.
 */
package lunar;

import java.security.SecureRandom;

/** Random ids of letters and digits. */
public class RandomStrings {
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String generate(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
