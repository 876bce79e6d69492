/*
 * Static fields that hold a date both as separate year, month and day strings and as one string,
 * plus three maps that any code in the app can read or replace.
 */
package com.fenmemex.pumps;

import java.util.HashMap;

public class TempData {

    public static String mYear;
    public static String mMonth;
    public static String mDay;
    public static String strDate = "";

    public static HashMap<String, String> mapParty = new HashMap<>();
    public static HashMap<String, String> mapDistrict = new HashMap<>();
    public static HashMap<String, String> mapState = new HashMap<>();



}
