/*
 * Converts between time text and numeric durations: convertTime parses an "HH:MM:SS" or
 * "HH:MM:SS.mmm" string into milliseconds, and longTimeToString formats a count of seconds as
 * short display text.
 */
package com.airpush.injector.internal.common;

import android.support.annotation.NonNull;

import java.util.StringTokenizer;

public class TimeUtils {
    public static long convertTime(@NonNull String timeString, long defaultTime) {
        // An empty string returns defaultTime unchanged. Fewer than three colon-separated parts
        // throw NoSuchElementException, and non-numeric parts throw NumberFormatException.
        if (!timeString.equals("")) {
            StringTokenizer stringTokenizer = new StringTokenizer(timeString, ":");
            String hr = stringTokenizer.nextToken();
            String mm = stringTokenizer.nextToken();
            String ss = stringTokenizer.nextToken();
            System.out.println(hr + "mm " + mm + "ss" + ss);
            String sss = "0";
            if (ss.contains(".")) {
                final StringTokenizer stringTokenizer2 = new StringTokenizer(ss, ".");
                ss = stringTokenizer2.nextToken();
                sss = stringTokenizer2.nextToken();
            }

            // For example, "00:01:05.250" gives 0 + 60000 + 5000 + 250 = 65250; the digits after
            // the dot are added as a plain millisecond count.
            final long hrInMillis = Long.valueOf(hr) * 60 * 60 * 1000;
            final long mmInMillis = Long.valueOf(mm) * 60 * 1000;
            final long ssInMillis = Long.valueOf(ss) * 1000;
            final long sssMillis = Long.valueOf(sss);

            defaultTime = hrInMillis + mmInMillis + ssInMillis + sssMillis;
        }
        return defaultTime;
    }

    public static String longTimeToString(long seconds) {
        String formatted;
        String sec = Integer.toString((int) (seconds % 60));
        String min = Integer.toString((int) ((seconds % 3600) / 60));
        String hr = Integer.toString((int) (seconds / 3600));

        for(int i = 0; i < 2; i++) {
            if(sec.length()<2) {
                sec = "0" + sec;
            }
            if(min.length()<2) {
                min = "0" + min;
            }
            if(hr.length()<2) {
                hr = "0" + hr;
            }
        }

        // Hours are shown only when non-zero: 3725 gives "01:02:05", 125 gives "02:05", and 45
        // gives "45s".
        if (!hr.equals("00")) {
            formatted = hr + ":" + min + ":" + sec;
        } else if (hr.equals("00") && !min.equals("00")) {
            formatted = min + ":" + sec;
        } else {
            formatted = sec + "s";
        }

        return formatted;
    }
}
