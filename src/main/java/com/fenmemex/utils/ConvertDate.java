package com.fenmemex.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ConvertDate
{
    /** Today as "dd-MM-yyyy". */
    public static String getCurrendDate()
    {
        return new SimpleDateFormat("dd-MM-yyyy").format(new Date());
    }

    /** Today as "yyyy-MM-dd". */
    public static String getCurrendDateYMD()
    {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    public static String getCurrentTime()
    {
        return new SimpleDateFormat("HH:mm:ss").format(new Date());
    }

    public static int getCurrentYear()
    {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /** A picked date as "dd-MM-yyyy"; the time of day is dropped. */
    public static String getDateToDMY(Date date)
    {
        return new SimpleDateFormat("dd-MM-yyyy").format(date);
    }

    /**
     * The three numbers of a date written with '-' ("2024-3-5", "5-3-2024"), in the order
     * written. A time part after a space or 'T' is ignored.
     */
    private static int[] getParts(String date)
    {
        String[] s = date.trim().split("[ T]")[0].split("-");
        return new int[]{Integer.parseInt(s[0]), Integer.parseInt(s[1]), Integer.parseInt(s[2])};
    }

    /** "d-M-yyyy" to "dd-MM-yyyy"; other text comes back as given. */
    public static String sameDMY(String date)
    {
        try
        {
            int[] p = getParts(date);
            return String.format("%02d-%02d-%04d", p[0], p[1], p[2]);
        }
        catch (Exception e)
        {
            return date;
        }
    }

    /**
     * "yyyy-M-d" (with or without a time part) to "yyyy-MM-dd", by padding only, so a day past
     * the month's end stays in its month. Other text comes back as given.
     */
    public static String sameYMD(String date)
    {
        try
        {
            int[] p = getParts(date);
            return String.format("%04d-%02d-%02d", p[0], p[1], p[2]);
        }
        catch (Exception e)
        {
            return date;
        }
    }

    /** "d-M-yyyy" to "yyyy-MM-dd"; other text (e.g. "") comes back as given. */
    public static String ddTOyy2(String date)
    {
        try
        {
            int[] p = getParts(date);
            return String.format("%04d-%02d-%02d", p[2], p[1], p[0]);
        }
        catch (Exception e)
        {
            return date;
        }
    }

    /** "yyyy-M-d" to "dd-MM-yyyy"; other text (e.g. "") comes back as given. */
    public static String yyTOdd2(String date)
    {
        try
        {
            int[] p = getParts(date);
            return String.format("%02d-%02d-%04d", p[2], p[1], p[0]);
        }
        catch (Exception e)
        {
            return date;
        }
    }

    /** "yyyy-M-d" to "yyyy-MM"; other text comes back as given. */
    public static String YMDToYM(String date)
    {
        String d = sameYMD(date);
        if (d.length() == 10)
        {
            return d.substring(0, 7);
        }
        return d;
    }

    /** Day of month of "yyyy-M-d" as two digits; other text comes back as given. */
    public static String getDayFromYMD(String date)
    {
        String d = sameYMD(date);
        if (d.length() == 10)
        {
            return d.substring(8, 10);
        }
        return d;
    }

    /** Weekday name of "yyyy-M-d" (e.g. "Monday"), or "" when it is not a date. */
    public static String GetDayInString(String date)
    {
        try
        {
            Date d = new SimpleDateFormat("yyyy-MM-dd").parse(sameYMD(date));
            return new SimpleDateFormat("EEEE").format(d);
        }
        catch (Exception e)
        {
            return "";
        }
    }

    /**
     * Month and year of "yyyy-M-d" as "MMMM-yyyy" (e.g. "March-2024"), or "" when it is not a
     * date. The day is not read, so a day past the month's end keeps the month.
     */
    public static String getMonthFromYMD(String date)
    {
        try
        {
            Date d = new SimpleDateFormat("yyyy-MM").parse(YMDToYM(date));
            return new SimpleDateFormat("MMMM-yyyy").format(d);
        }
        catch (Exception e)
        {
            return "";
        }
    }

    /**
     * Compares two "dd-MM-yyyy" dates: 0 when the same day, 1 when the first is earlier, 2 when
     * the first is later, -1 when either does not parse.
     */
    public static int whichDateGreater(String date1, String date2)
    {
        int result = -1;
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        try
        {
            Date d1 = sdf.parse(date1);
            Date d2 = sdf.parse(date2);
            if (d1.equals(d2))
            {
                result = 0;
            } else if (d1.before(d2)) {
                result = 1;
            } else {
                result = 2;
            }
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        return result;
    }
}
