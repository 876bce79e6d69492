/*
 * Two static checks report whether a date string falls on or after today, one for day-month-year
 * text and one for year-month-day text. Each parses today's string from GetDetails with the same
 * pattern, so both values parse to the start of their day.
 */
package com.fenmemex.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CheckDate
{
    public static boolean checkDMY(String date){
        boolean result = true;
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        try
        {
            Date today = sdf.parse(GetDetails.getDateDMY());
            Date given = sdf.parse(date);
            // A date one day before today gives false; if either string fails to parse, the
            // exception is printed and the initial true is returned.
            if (today.before(given) || today.equals(given))
            {
                result =  true;
            } else {
                result = false;
            }
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        return  result;
    }

    public static boolean checkYMD(String date){
        boolean result = true;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try
        {
            Date today = sdf.parse(GetDetails.getDateYMD());
            Date given = sdf.parse(date);
            if (today.before(given) || today.equals(given))
            {
                result =  true;
            } else {
                result = false;
            }
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        return  result;
    }
}
