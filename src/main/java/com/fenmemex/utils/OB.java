/*
 * Builds a JSON object pairing a column name with its data and returns it as text, or "" if that
 * fails.
 */
package com.fenmemex.utils;

import org.json.JSONObject;

public class OB {

    public static String SetData(String ColumnName, String ColumnData) {

        JSONObject j = new JSONObject();
        String Result = "";
        try {
            j.put("ColumnName", ColumnName);
            j.put("ColumnData", ColumnData);
            Result = j.toString();

        } catch (Exception e) {

        }
        return Result;
    }

}
