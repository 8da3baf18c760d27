/*
 * Formats dates in whatever the JVM default time zone is at each formatDate call, not only the
 * zone at construction.
 */
package com.pelvitec.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class EnhancementDateFormat extends SimpleDateFormat {

    private String currentId = TimeZone.getDefault().getID();

    public EnhancementDateFormat(String pattern) {
        super(pattern);
    }

    public String formatDate(Date date) {
        // Compares IDs so setTimeZone runs only after the default changes.
        if (!currentId.equals(TimeZone.getDefault().getID())) {
            TimeZone timeZone = TimeZone.getDefault();
            currentId = timeZone.getID();
            super.setTimeZone(timeZone);
        }
        return super.format(date);
    }
}
