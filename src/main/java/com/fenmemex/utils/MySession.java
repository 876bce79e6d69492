/*
 * Keeps the signed-in user's session values in one private SharedPreferences file, named by
 * PREFERENCES_Session, with one string stored under each key constant. Each setter opens that file
 * from the Context it is given, writes its value with a single editor and commits before it
 * returns. Each getter reopens the file and returns the stored string, or an empty string when the
 * key is absent. The client list is the only value stored as a structure: addClientsArray turns a
 * list of string maps into JSON text through arrayList_to_json_string, and getClientsArray parses
 * that text back into maps. A few getters convert the stored text, turning flags into booleans and
 * the GPS interval into an int of at least 1. All methods are static and share
 * sharedpreferences_Session, but each call reassigns that field before using it, so no setup call
 * has to come first.
 */
package com.fenmemex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySession {

    /**
     * Every setter stores the application Context of the Context passed to it here, so no closed
     * screen is kept. Getters and addClientsArray leave it unchanged.
     */
    public static Context mContext = null;
    /**
     * Holds the SharedPreferences handle from the most recent call. Every method reassigns it from
     * its own Context argument before reading or writing, so no method relies on an earlier call
     * having set it.
     */
    public static SharedPreferences sharedpreferences_Session;
    /**
     * Name of the preferences file. Changing it makes every getter return empty values until new
     * values are stored under the new name.
     */
    public static final String PREFERENCES_Session = "Session";
    /**
     * Key for the JSON array text that addClientsArray writes and getClientsArray reads.
     */
    public static final String Share_ClientsListArray = "ClientsListArray";

    /**
     * Keys for single string values. A setter and its getter must use the same constant, because
     * stored text is found only by this exact key.
     */
    public static final String Share_UID = "UID";
    public static final String Share_RoleTypeCode = "RoleTypeCode";
    public static final String Share_StateId = "StateId";
    public static final String Share_IsDataDownload = "IsDataDownload";
    public static final String Share_StateName = "StateName";
    public static final String Share_CurrentVersion = "CurrentVersion";
    public static final String Share_Name = "Name";
    public static final String Share_MobileNo = "MobileNo";
    public static final String Share_Address = "Address";
    public static final String Share_City = "City";
    public static final String Share_IsActive = "IsActive";
    public static final String Share_GPSInterval = "GPSInterval";
    public static final String Share_CalendarEvents = "CalendarEvents";
    public static final String Share_CurrentNotiDate = "CurrentNotiDate";


    /**
     * Keys for lists that are stored as strings in whatever form the caller passes. Unlike the
     * client list, these values are neither encoded nor parsed here.
     */
    public static final String Share_DistrictList = "DistrictList";
    public static final String Share_StateList = "StateList";
    public static final String Share_BranchList = "BranchList";
    public static final String Share_StatusList = "StatusList";
    public static final String Share_ObjectResult = "ObjectResult";
    public static final String Share_ClientTypeList = "ClientTypeList";
    public static final String Share_TourPlan = "TourPlan";

    public static final String Share_PurposeList = "PurposeList";
    public static final String Share_PermittedState = "PermittedState";


    /*************************** ClientsListArray Stored Locally *********************************/


    public static void addClientsArray(Context c, ArrayList<HashMap<String, String>> Item_Array) {
        // Serializes the list first so the whole list is written as one string under one key,
        // replacing any earlier list. Item_Array must not be null.
        String jsonString = arrayList_to_json_string(Item_Array);
        sharedpreferences_Session = c.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(Share_ClientsListArray, jsonString);
        // commit writes to disk before returning, so a getClientsArray call made right after this
        // sees the new list.
        editor.commit();
        // Logs the number of maps stored, for example "3" for three clients.
        Log.e("Array Added", (Item_Array.size() + ""));
    }

    /**
     * Rebuilds the list stored by addClientsArray, with one HashMap per JSON object in array
     * order, each holding every key and value of its object. Returns an empty list when nothing is
     * stored.
     */
    public static ArrayList<HashMap<String, String>> getClientsArray(Context c) {
        sharedpreferences_Session = c.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        String ItemJson = "";
        if (sharedpreferences_Session.contains(Share_ClientsListArray)) {
            ItemJson = sharedpreferences_Session.getString(Share_ClientsListArray, "");
        }

        ArrayList<HashMap<String, String>> Item_Array = new ArrayList<HashMap<String, String>>();

        // An absent key (which leaves ItemJson as "") and the text "null" both give an empty list
        // without parsing.
        if (!(ItemJson.equals("") || ItemJson.equals("null")))
            try {
                JSONArray AssignedJSONArray = new JSONArray(ItemJson);
                for (int i = 0; i < AssignedJSONArray.length(); i++) {
                    JSONObject AssignedObj = AssignedJSONArray.getJSONObject(i);
                    Iterator<?> keys = AssignedObj.keys();
                    HashMap<String, String> Assigned_map = new HashMap<String, String>();
                    while (keys.hasNext()) {
                        String key = (String) keys.next();
                        // Each value is cast to String, which matches what
                        // arrayList_to_json_string writes, since that method only stores string
                        // values.
                        String value = (String) AssignedObj.get(key);
                        Assigned_map.put(key, value);
                    }
                    Item_Array.add(Assigned_map);

                }
            } catch (JSONException e) {
                // Parse errors are logged and not rethrown. Text that is not a JSON array fails in
                // the constructor and gives an empty list. Because maps are added as they are
                // built, text like [{...},{...},5] returns the first two maps and stops at the
                // third element.
                Log.e("Item Json", "while parsing", e);
            }
        return Item_Array;
    }

    ////// converting array to json array

    public static String arrayList_to_json_string(ArrayList<HashMap<String, String>> list) {
        // Builds one JSON object per map in list order, so each array index matches its list
        // index. An empty list gives "[]".
        JSONArray json_arr = new JSONArray();
        for (Map<String, String> map : list) {
            JSONObject json_obj = new JSONObject();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                try {
                    // In org.json, a null value removes the key instead of storing it, so null
                    // entries do not come back from getClientsArray. A null key makes put throw;
                    // that one entry is printed and skipped, and the rest of the map is still
                    // written.
                    json_obj.put(key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            json_arr.put(json_obj);
        }
        return json_arr.toString();
    }
    /*********************************** User Profile ************************************/

    public static void setUID(Context c, String strText) {
        // Every setter below follows the same steps: open the file, keep the application Context
        // in mContext, write one key, and commit.
        sharedpreferences_Session = c.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        mContext = c.getApplicationContext();
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        // Passing null removes the key in SharedPreferences, so getUID then returns an empty
        // string.
        editor.putString(Share_UID, strText);
        // commit is synchronous, so the calling thread waits until the value is written.
        editor.commit();

    }

    /**
     * Stores the flag text as given. getIsDataDownload treats only the exact text "1" differently.
     */
    public static void setisDataDownload(Context c, String strText) {
        sharedpreferences_Session = c.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        mContext = c.getApplicationContext();
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(Share_IsDataDownload, strText);
        editor.commit();

    }

    public static String getUID(Context c) {
        sharedpreferences_Session = c.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        // Returns "" when no UID has been stored. Every plain string getter here uses this same
        // empty default, so callers test for an empty string rather than null.
        if (sharedpreferences_Session.contains(Share_UID)) {
            return sharedpreferences_Session.getString(Share_UID, "");
        } else {
            return "";
        }
    }


    /**
     * Returns false only when the stored text is exactly "1". A missing key, "", "0", "true" or
     * any other text returns true. For example, setisDataDownload(c, "1") makes this return false,
     * and setisDataDownload(c, "0") makes it return true.
     */
    public static boolean getIsDataDownload(Context c) {
        sharedpreferences_Session = c.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        String strText = "";
        if (sharedpreferences_Session.contains(Share_IsDataDownload)) {
            strText = sharedpreferences_Session.getString(Share_IsDataDownload, "");
        }
        if (strText.equals("1")) {
            return false;
        } else {
            return true;
        }

    }


    /**
     * Stored as plain text. getRoleTypeCode returns it unchanged, with no check against a set of
     * codes.
     */
    public static void setRoleTypeCode(Context c, String strText) {
        sharedpreferences_Session = c.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        mContext = c.getApplicationContext();
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(Share_RoleTypeCode, strText);
        editor.commit();

    }

    /**
     * The state id and state name are stored under separate keys with separate commits, so they
     * stay consistent only if the caller sets both.
     */
    public static void setStateId(Context c, String strText) {
        sharedpreferences_Session = c.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        mContext = c.getApplicationContext();
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(Share_StateId, strText);
        editor.commit();

    }

    public static void setStateName(Context c, String strText) {
        sharedpreferences_Session = c.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        mContext = c.getApplicationContext();
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(Share_StateName, strText);
        editor.commit();

    }


    /**
     * Returns the exact text given to setRoleTypeCode, or "" if it was never set or was set to
     * null.
     */
    public static String getRoleTypeCode(Context c) {
        sharedpreferences_Session = c.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        if (sharedpreferences_Session.contains(Share_RoleTypeCode)) {
            return sharedpreferences_Session.getString(Share_RoleTypeCode, "");
        } else {
            return "";
        }
    }


    public static String getStateId(Context c) {
        sharedpreferences_Session = c.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        if (sharedpreferences_Session.contains(Share_StateId)) {
            return sharedpreferences_Session.getString(Share_StateId, "");
        } else {
            return "";
        }
    }

    public static String getStateName(Context c) {
        sharedpreferences_Session = c.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        if (sharedpreferences_Session.contains(Share_StateName)) {
            return sharedpreferences_Session.getString(Share_StateName, "");
        } else {
            return "";
        }
    }


    /**
     * Stored as plain text. Any comparison between versions is left to the caller.
     */
    public static void setCurrentVersion(Context c, String strText) {
        sharedpreferences_Session = c.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        mContext = c.getApplicationContext();
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(Share_CurrentVersion, strText);
        editor.commit();

    }

    public static String getCurrentVersion(Context c) {
        sharedpreferences_Session = c.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        if (sharedpreferences_Session.contains(Share_CurrentVersion)) {
            return sharedpreferences_Session.getString(Share_CurrentVersion, "");
        } else {
            return "";
        }
    }


    /**
     * Writes the same Name key that setUser writes, so whichever of the two runs last decides what
     * getName returns.
     */
    public static void setName(Context c, String strText) {
        sharedpreferences_Session = c.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        mContext = c.getApplicationContext();
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(Share_Name, strText);
        editor.commit();

    }

    public static String getName(Context c) {
        sharedpreferences_Session = c.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        if (sharedpreferences_Session.contains(Share_Name)) {
            return sharedpreferences_Session.getString(Share_Name, "");
        } else {
            return "";
        }
    }

    /**
     * Stores the text as given. See getIsActive for which texts count as active.
     */
    public static void setIsActive(Context c, String IsActive) {
        sharedpreferences_Session = c.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        mContext = c.getApplicationContext();
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(Share_IsActive, IsActive);
        editor.commit();

    }

    public static boolean getIsActive(Context c) {
        sharedpreferences_Session = c.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);

        String Data_IsActive = "";
        if (sharedpreferences_Session.contains(Share_IsActive)) {
            Data_IsActive = sharedpreferences_Session.getString(Share_IsActive, "");
        }

        // Case is ignored, so "true", "TRUE" and "1" give true. A missing key, "0", "false" or "
        // true" with a leading space give false.
        if (Data_IsActive.toLowerCase().equals("true") || Data_IsActive.toLowerCase().equals("1")) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Stored as text. getGPSInterval converts it to an int when it is read.
     */
    public static void setGPSInterval(Context c, String strText) {
        sharedpreferences_Session = c.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        mContext = c.getApplicationContext();
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(Share_GPSInterval, strText);
        editor.commit();

    }

    public static int getGPSInterval(Context c) {
        sharedpreferences_Session = c.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);

        // A missing key starts from "0", which the check below raises to 1.
        String Data_Interval = "0";
        if (sharedpreferences_Session.contains(Share_GPSInterval)) {
            Data_Interval = sharedpreferences_Session.getString(Share_GPSInterval, "0");
        }
        int iInterval = 0;
        try {
            iInterval = Integer.parseInt(Data_Interval);

        } catch (NumberFormatException e) {
            // Text that is not an int, such as "abc", "1.5" or a number too large for int, falls
            // back to 0 and so also ends as 1.
            iInterval = 0;
        }


        // Guarantees a result of at least 1. For example, "30" gives 30, while "0", "-5" or a
        // failed parse give 1.
        if (iInterval <= 0)
            iInterval = 1;

        return iInterval;

    }


    /**
     * The calendar events text is stored as the caller passes it. It is not parsed here.
     */
    public static void setCalendarEvents(Context c, String strText) {
        sharedpreferences_Session = c.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        mContext = c.getApplicationContext();
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(Share_CalendarEvents, strText);
        editor.commit();

    }

    /**
     * Returns the stored calendar text unchanged, or "" when none is stored.
     */
    public static String getCalendarEvents(Context c) {
        sharedpreferences_Session = c.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        if (sharedpreferences_Session.contains(Share_CalendarEvents)) {
            return sharedpreferences_Session.getString(Share_CalendarEvents, "");
        } else {
            return "";
        }
    }


    /******************************** Saving Arrays ********************************************/


    public static void setDistrictList(Context c, String DistrictList) {
        // The district list is stored as one opaque string, in whatever format the caller uses.
        sharedpreferences_Session = c.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        mContext = c.getApplicationContext();
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(Share_DistrictList, DistrictList);
        editor.commit();

    }


    /**
     * The permitted state value is stored as one opaque string. getPermittedState returns it
     * unchanged.
     */
    public static void setPermittedState(Context c, String PermittedState) {
        sharedpreferences_Session = c.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        mContext = c.getApplicationContext();
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(Share_PermittedState, PermittedState);
        editor.commit();

    }

    /**
     * Returns the exact string passed to setDistrictList, or "" if none was stored.
     */
    public static String getDistrictList(Context c) {
        sharedpreferences_Session = c.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        if (sharedpreferences_Session.contains(Share_DistrictList)) {
            return sharedpreferences_Session.getString(Share_DistrictList, "");
        } else {
            return "";
        }
    }

    public static String getPermittedState(Context c) {
        sharedpreferences_Session = c.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        if (sharedpreferences_Session.contains(Share_PermittedState)) {
            return sharedpreferences_Session.getString(Share_PermittedState, "");
        } else {
            return "";
        }
    }


    /**
     * The state list is stored as one opaque string, replacing any earlier value in full.
     */
    public static void setStateList(Context c, String StateList) {
        sharedpreferences_Session = c.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        mContext = c.getApplicationContext();
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(Share_StateList, StateList);
        editor.commit();

    }

    public static String getStateList(Context c) {
        sharedpreferences_Session = c.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        if (sharedpreferences_Session.contains(Share_StateList)) {
            return sharedpreferences_Session.getString(Share_StateList, "");
        } else {
            return "";
        }
    }


    /**
     * The branch list is stored as one opaque string, replacing any earlier value in full.
     */
    public static void setBranchList(Context c, String BranchList) {
        sharedpreferences_Session = c.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        mContext = c.getApplicationContext();
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(Share_BranchList, BranchList);
        editor.commit();

    }

    public static String getBranchList(Context c) {
        sharedpreferences_Session = c.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        if (sharedpreferences_Session.contains(Share_BranchList)) {
            return sharedpreferences_Session.getString(Share_BranchList, "");
        } else {
            return "";
        }
    }


    /**
     * The status list is stored as one opaque string, replacing any earlier value in full.
     */
    public static void setStatusList(Context c, String StatusList) {
        sharedpreferences_Session = c.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        mContext = c.getApplicationContext();
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(Share_StatusList, StatusList);
        editor.commit();

    }

    public static String getStatusList(Context c) {
        sharedpreferences_Session = c.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        if (sharedpreferences_Session.contains(Share_StatusList)) {
            return sharedpreferences_Session.getString(Share_StatusList, "");
        } else {
            return "";
        }
    }

    /**
     * The object result is stored as one opaque string, replacing any earlier value in full.
     */
    public static void setObjectResult(Context c, String ObjectResult) {
        sharedpreferences_Session = c.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        mContext = c.getApplicationContext();
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(Share_ObjectResult, ObjectResult);
        editor.commit();

    }

    public static String getObjectResult(Context c) {
        sharedpreferences_Session = c.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        if (sharedpreferences_Session.contains(Share_ObjectResult)) {
            return sharedpreferences_Session.getString(Share_ObjectResult, "");
        } else {
            return "";
        }
    }


    /**
     * The client type list is stored as one opaque string, replacing any earlier value in full.
     */
    public static void setClientTypeList(Context c, String ClientTypeList) {
        sharedpreferences_Session = c.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        mContext = c.getApplicationContext();
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(Share_ClientTypeList, ClientTypeList);
        editor.commit();

    }

    public static String getClientTypeList(Context c) {
        sharedpreferences_Session = c.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        if (sharedpreferences_Session.contains(Share_ClientTypeList)) {
            return sharedpreferences_Session.getString(Share_ClientTypeList, "");
        } else {
            return "";
        }
    }


    /**
     * The tour plan is stored as one opaque string, replacing any earlier value in full.
     */
    public static void setTourPlan(Context c, String TourPlan) {
        sharedpreferences_Session = c.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        mContext = c.getApplicationContext();
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(Share_TourPlan, TourPlan);
        editor.commit();

    }

    /**
     * Returns the last tour plan text stored, or "" if setTourPlan was never called or was given
     * null.
     */
    public static String getTourPlan(Context c) {
        sharedpreferences_Session = c.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        if (sharedpreferences_Session.contains(Share_TourPlan)) {
            return sharedpreferences_Session.getString(Share_TourPlan, "");
        } else {
            return "";
        }
    }


    /******************************** Saving Arrays ********************************************/

    public static void setPurposeList(Context c, String PurposeList) {
        // The purpose list is stored as one opaque string, replacing any earlier value in full.
        sharedpreferences_Session = c.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        mContext = c.getApplicationContext();
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(Share_PurposeList, PurposeList);
        editor.commit();

    }

    public static String getPurposeList(Context c) {
        sharedpreferences_Session = c.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        if (sharedpreferences_Session.contains(Share_PurposeList)) {
            return sharedpreferences_Session.getString(Share_PurposeList, "");
        } else {
            return "";
        }
    }

    /**
     * Writes the name, mobile number, address and city with one editor and one commit, so the four
     * keys are saved together. The Name key is shared with setName and getName.
     */
    public static void setUser(Context c, String FirstName, String mobile, String Address, String city) {
        sharedpreferences_Session = c.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        mContext = c.getApplicationContext();
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(Share_Name, FirstName);
        editor.putString(Share_MobileNo, mobile);
        editor.putString(Share_Address, Address);
        editor.putString(Share_City, city);

        editor.commit();

    }


    /**
     * Reads the mobile number written by setUser. Returns "" until setUser has stored one.
     */
    public static String getMobile(Context c) {
        sharedpreferences_Session = c.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        if (sharedpreferences_Session.contains(Share_MobileNo)) {
            return sharedpreferences_Session.getString(Share_MobileNo, "");
        } else {
            return "";
        }
    }


    /**
     * Stores the date text in whatever format the caller uses. No parsing or checking happens
     * here.
     */
    public static void setCurrentNotiDate(Context c, String strText) {
        sharedpreferences_Session = c.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        mContext = c.getApplicationContext();
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(Share_CurrentNotiDate, strText);
        editor.commit();
    }

    /**
     * Returns the stored date text unchanged, or "" when none is stored.
     */
    public static String getCurrentNotiDate(Context c) {
        sharedpreferences_Session = c.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        if (sharedpreferences_Session.contains(Share_CurrentNotiDate)) {
            return sharedpreferences_Session.getString(Share_CurrentNotiDate, "");
        } else {
            return "";
        }
    }


}
