/*
 * Parses server timestamps written with a literal T and Z, with or without milliseconds, and
 * shifts each result forward by the default zone's offset; the two methods differ only in pattern.
 */
package com.welvalia.tapper.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class DateUtils {

    private static final String STR_NODE_MILLIS = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private static final String STR_NODE = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    public static Date parseFromServerDateWithMillis(String _date) {
        // A new formatter per call, since SimpleDateFormat is not thread-safe; it reads the text
        // in the default zone because Z is a literal.
        SimpleDateFormat sdf = new SimpleDateFormat(STR_NODE_MILLIS);
        Date result = null;
        try {
            Date date = sdf.parse(_date);
            TimeZone timeZone = TimeZone.getDefault();
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            // Adds the default zone's offset at that instant; with an offset of +2 hours, 7200000
            // ms are added. On a parse error the stack trace is printed and null returned.
            cal.add(Calendar.MILLISECOND, timeZone.getOffset(date.getTime()));
            result = cal.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static Date parseFromServerDate(String _date) {
        SimpleDateFormat sdf = new SimpleDateFormat(STR_NODE);
        Date result = null;
        try {
            Date date = sdf.parse(_date);
            TimeZone timeZone = TimeZone.getDefault();
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            cal.add(Calendar.MILLISECOND, timeZone.getOffset(date.getTime()));
            result = cal.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return result;
    }
}
