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
            Date strDate1 = sdf.parse(GetDetails.getDateDMY());
            Date strDate2 = sdf.parse(date);
            if (strDate1.before(strDate2) || strDate1.equals(strDate2))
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
            Date strDate1 = sdf.parse(GetDetails.getDateYMD());
            Date strDate2 = sdf.parse(date);
            if (strDate1.before(strDate2) || strDate1.equals(strDate2))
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
