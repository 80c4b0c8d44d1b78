/*
 * Converts a Date into a short "time ago" label by comparing it with the current clock in whole
 * seconds. Each range is truncated down to the largest unit that fits, and a null date yields an
 * empty string.
 */
package com.calronex.postag.helpers;

import java.util.Date;

/**
 * Gets a time ago string from a given date
 */
public class TimeStringConversion
{
    public static String getTimeString(Date creationDate)
    {
        String timeString = "";
        long timeInterval;
        if (creationDate != null)
        {
            // Because the interval is negative for dates in the future, those also fall into the
            // "Just Now" branch.
            timeInterval = (System.currentTimeMillis() - creationDate.getTime()) / 1000;
            if (timeInterval < 30)
                timeString = "Just Now";
            else if (timeInterval < 60)
                timeString = timeInterval + "s ago";
            else if (timeInterval < 60 * 60)
            {
                // Integer division truncates, so 119 seconds gives "1m ago", not 2.
                int val = (int) (timeInterval / 60);
                timeString = val + "m ago";
            }
            else if (timeInterval < 60 * 60 * 24)
            {
                int val = (int) (timeInterval / (60 * 60));
                timeString = val + "h ago";
            }
            else if (timeInterval < 60 * 60 * 24 * 7)
            {
                int val = (int) (timeInterval / (60 * 60 * 24));
                timeString = val + "d ago";
            }
            else
            {
                // Anything a week or older is shown in weeks, for example 1,300,000 seconds gives
                // "2w ago".
                int val = (int) (timeInterval / (60 * 60 * 24 * 7));
                timeString = val + "w ago";
            }
        }
        return timeString;
    }
}
