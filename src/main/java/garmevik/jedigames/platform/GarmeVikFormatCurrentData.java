/*
 * Parses a stored timestamp text and sorts the elapsed milliseconds into buckets, giving a
 * relative Chinese label.
 */
package garmevik.jedigames.platform;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GarmeVikFormatCurrentData {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * How long ago a time written by GarmeVikUtil.getStringDate ("yyyy-MM-dd HH:mm:ss") was, e.g.
     * "刚刚", "5分钟前", "3小时前", "2天前"; from 30 days on the date itself. Text that is not such a
     * time comes back unchanged.
     */
    public static String getTimeRange(String time) {
        Date date;
        try {
            // Parsing uses the default time zone, the same one getStringDate writes with, so times
            // written and read on one device agree.
            date = new SimpleDateFormat(GarmeVikUtil.DATE_FORMAT, Locale.US).parse(time);
        } catch (ParseException e) {
            return time;
        }
        // A time in the future gives a negative difference, which is below MINUTE and so shows 刚刚.
        long diff = System.currentTimeMillis() - date.getTime();
        if (diff < MINUTE) {
            return "刚刚";
        }
        if (diff < HOUR) {
            // Integer division rounds down: 119 seconds gives 1分钟前, and 90 minutes falls into the
            // hour bucket as 1小时前.
            return diff / MINUTE + "分钟前";
        }
        if (diff < DAY) {
            return diff / HOUR + "小时前";
        }
        if (diff < 30 * DAY) {
            return diff / DAY + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }
}
