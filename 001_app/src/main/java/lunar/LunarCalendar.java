/*
 * Converts a Gregorian day with the platform ICU ChineseCalendar and spells the month and day in
 * Chinese numerals; the result has no year part.
 */
package lunar;

import android.icu.util.ChineseCalendar;
import android.icu.util.GregorianCalendar;

/** The Chinese lunar date of a day, from the platform's Chinese calendar. */
public class LunarCalendar {
    private static final String[] MONTHS = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    private static final String[] DIGITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    /** month is 1..12; the answer reads like "闰四月初三" or "腊月廿九". */
    public String formatLunarDate(int year, int month, int day) {
        ChineseCalendar lunar = new ChineseCalendar();
        // GregorianCalendar months count from 0, hence month - 1. ChineseCalendar.MONTH is also
        // 0-based, so it indexes MONTHS directly, with 0 giving 正.
        lunar.setTime(new GregorianCalendar(year, month - 1, day).getTime());
        int lunarMonth = lunar.get(ChineseCalendar.MONTH);
        int lunarDay = lunar.get(ChineseCalendar.DAY_OF_MONTH);
        String text = lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1 ? "闰" : "";
        return text + MONTHS[lunarMonth] + "月" + dayName(lunarDay);
    }

    private static String dayName(int day) {
        // Days 1–10 read 初一..初十, 11–19 read 十一..十九, 20 reads 二十, 21–29 read 廿一..廿九, and 30 reads
        // 三十; for example, 23 selects DIGITS[2] and gives 廿三.
        if (day <= 10) {
            return "初" + DIGITS[day - 1];
        }
        if (day < 20) {
            return "十" + DIGITS[day - 11];
        }
        if (day == 20) {
            return "二十";
        }
        if (day < 30) {
            return "廿" + DIGITS[day - 21];
        }
        return "三十";
    }
}
