/*
 * Static logging front backed by one shared OnceLogger held as an e_2: info and warn reach its two
 * i overloads, and error reaches oooo.
 */
package app.lottie;

import com.bytedance.adsdk.lottie.e_2;

public class LottieLog {
    private static e_2 logger = new OnceLogger();

    public static void error(String message, Throwable e) {
        logger.oooo(message, e);
    }

    public static void debug(String message) {
    }

    public static void info(String message) {
        logger.i(message);
    }

    public static void warn(String message, Throwable e) {
        logger.i(message, e);
    }

}
