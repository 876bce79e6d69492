/*
 * Keeps several lists of string maps in one private SharedPreferences file, each list stored as a
 * JSON array string under its own key. The add methods turn a list into text with
 * arrayList_to_json_string and write it with a synchronous commit. The get methods parse that text
 * back into new maps and return an empty list when the key is absent or blank. getEventsAll joins
 * the stored event list with locally added offline events that have no calendar id. It then raises
 * the check-in and check-out flags on listed events from offline events that share their id.
 * addDailyPlanOff can append to the stored daily plan instead of replacing it.
 */
package com.fenmemex.pumps;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfflineStore {
    /**
     * Reassigned from the given Context at the start of every read and write below, so no method
     * depends on a value left by an earlier call.
     */
    public static SharedPreferences sharedpreferences_OffLineData;

    /**
     * Preference key of the check-in list, written by addCheckIn1 and read by getCheckIn1.
     */
    public static final String Share_CheckIn = "CheckIn";

    /**
     * Name of the single private preferences file that holds every list in this class.
     */
    public static final String PREFERENCES_OFFLINEDATA = "OFFLINEDATA";

    public static Location mLocation;

    /**
     * Overwrites the whole list under Share_EventsAll; nothing already stored is merged in. An
     * empty list is stored as "[]", which getEventsAll reads back as no events.
     */
    public static void addEventsALL(Context mContext, ArrayList<HashMap<String, String>> Item_Array) {
        String Item_Str = arrayList_to_json_string(Item_Array);
        sharedpreferences_OffLineData = mContext.getSharedPreferences(OfflineStore.PREFERENCES_OFFLINEDATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences_OffLineData.edit();
        editor.putString(Share_EventsAll, Item_Str);
        editor.commit();
    }

    /**
     * Overwrites the list of locally recorded events. getEventsAll reads it through getOffEvents,
     * so a caller wanting to add one event must read, append and save the full list.
     */
    public static void addOffEvents(Context mContext, ArrayList<HashMap<String, String>> Item_Array) {
        String Item_Str = arrayList_to_json_string(Item_Array);
        sharedpreferences_OffLineData = mContext.getSharedPreferences(OfflineStore.PREFERENCES_OFFLINEDATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences_OffLineData.edit();
        editor.putString(Share_AddOffEvents, Item_Str);
        editor.commit();
    }

    /**
     * Overwrites the stored check-in list with the given one; getCheckIn1 reads it back.
     */
    public static void addCheckIn1(Context mContext, ArrayList<HashMap<String, String>> Item_Array) {
        String Item_Str = arrayList_to_json_string(Item_Array);
        sharedpreferences_OffLineData = mContext.getSharedPreferences(OfflineStore.PREFERENCES_OFFLINEDATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences_OffLineData.edit();
        editor.putString(Share_CheckIn, Item_Str);
        editor.commit();
    }

    /**
     * Overwrites the stored check-out list with the given one; getCheckOut1 reads it back.
     */
    public static void addCheckOut1(Context mContext, ArrayList<HashMap<String, String>> Item_Array) {
        String Item_Str = arrayList_to_json_string(Item_Array);
        sharedpreferences_OffLineData = mContext.getSharedPreferences(OfflineStore.PREFERENCES_OFFLINEDATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences_OffLineData.edit();
        editor.putString(Share_CheckOut, Item_Str);
        editor.commit();
    }

    /**
     * Overwrites the stored monthly tour plan list with the given one; getMonthlyTourPlan reads it
     * back.
     */
    public static void addMonthlyTourPlan(Context mContext, ArrayList<HashMap<String, String>> Item_Array) {
        String Item_Str = arrayList_to_json_string(Item_Array);
        sharedpreferences_OffLineData = mContext.getSharedPreferences(OfflineStore.PREFERENCES_OFFLINEDATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences_OffLineData.edit();
        editor.putString(Share_MonthlyTourPlan, Item_Str);
        editor.commit();
    }

    /**
     * Each map becomes one JSON object, in list order, so [{UID=7, Date=d}] becomes
     * [{"UID":"7","Date":"d"}] (key order inside an object follows the map) and an empty list
     * becomes "[]". All add methods and addDailyPlanOff produce their stored text here.
     */
    public static String arrayList_to_json_string(ArrayList<HashMap<String, String>> arrayList) {
        JSONArray json_arr = new JSONArray();
        for (Map<?, ?> json_map_obj : arrayList) {
            JSONObject json_obj = new JSONObject();
            for (Map.Entry<?, ?> json_array_entry : json_map_obj.entrySet()) {
                // The casts rely on the declared String keys and values of the maps.
                String k = (String) json_array_entry.getKey();
                String v = (String) json_array_entry.getValue();
                // A put that throws JSONException, such as one with a null key, loses only that
                // entry; the rest of the object is still built. With the platform JSONObject, a
                // null value removes the key instead of storing it.
                try {
                    json_obj.put(k, v);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            json_arr.put(json_obj);
        }
        return json_arr.toString();
    }

    /**
     * Key of the full event list, written by addEventsALL and read by getEventsAll.
     */
    public static final String Share_EventsAll = "EventsAll";
    public static final String Share_Events = "Events";

    /**
     * Field names read from each offline event map, by getEventsAll and the code that fills the
     * offline list.
     */
    public static final String Key_E_UID = "UID";
    public static final String Key_E_CompanyName = "CompanyName";
    public static final String Key_E_ClientId = "ClientId";
    public static final String Key_E_PurposeId = "PurposeId";
    public static final String Key_E_PurposeName = "PurposeName";
    public static final String Key_E_IsOfficeWork = "IsOfficeWork";
    public static final String Key_E_IsLeave = "IsLeave";
    public static final String Key_E_IsHoliday = "IsHoliday";
    public static final String Key_E_IsTour = "IsTour";
    public static final String Key_E_IsHalfLeave = "IsHalfLeave";
    public static final String Key_E_IsReschedule = "IsReschedule";
    public static final String Key_E_CalanderId = "CalanderId";
    public static final String Key_E_Date = "Date";
    public static final String Key_E_CI_Datetime = "CIDatetime";
    public static final String Key_E_CI_Latitude = "CILatitude";
    public static final String Key_E_CI_Longitude = "CILongitude";
    public static final String Key_E_CI_Accuracy = "CIAccuracy";
    public static final String Key_E_CO_Datetime = "CODatetime";
    public static final String Key_E_CO_Latitude = "COLatitude";
    public static final String Key_E_CO_Longitude = "COLongitude";
    public static final String Key_E_CO_Accuracy = "COAccuracy";
    public static final String Key_E_CO_StatusId = "COStatusId";
    public static final String Key_E_CO_Note = "CONote";
    public static final String Key_E_TimeStamp = "TimeStamp";
    public static final String Key_E_IsCheckIn = "IsCheckIn";
    public static final String Key_E_IsCheckOut = "IsCheckOut";


    /**
     * Builds the event list shown to the user in three steps: parse the stored full list, append
     * offline-only events, then mark check-ins and check-outs recorded offline. Nothing is written
     * back, so the stored lists stay unchanged.
     */
    public static ArrayList<HashMap<String, String>> getEventsAll(Context mContext) {
        String Item_Str = "";
        ArrayList<HashMap<String, String>> Item_Array = new ArrayList<>();
        sharedpreferences_OffLineData = mContext.getSharedPreferences(OfflineStore.PREFERENCES_OFFLINEDATA, Context.MODE_PRIVATE);
        // A missing key and a stored empty string both leave Item_Str as "", which skips parsing
        // and leaves the list empty before the offline merge.
        if (sharedpreferences_OffLineData.contains(Share_EventsAll)) {
            Item_Str = sharedpreferences_OffLineData.getString(Share_EventsAll, "");
        }
        if (!Item_Str.equals("")) {
            // A parse error stops at the failing element. Maps added before it stay in the list,
            // and the merge below still runs.
            try {
                JSONArray ary = new JSONArray(Item_Str);
                for (int i = 0; i < ary.length(); i++) {
                    JSONObject obj = ary.getJSONObject(i);
                    Iterator<String> itr = obj.keys();

                    HashMap<String, String> item = new HashMap<>();
                    while (itr.hasNext()) {
                        String key = itr.next();
                        item.put(key, (String) obj.get(key));
                    }
                    Item_Array.add(item);
                }
            } catch (JSONException e) {
                Log.e("Item Json", "while parsing", e);
            }
        }

        // Reads the offline list fresh from preferences, so the maps changed below are new objects
        // and not ones held by other callers.
        ArrayList<HashMap<String, String>> OffEvents = getOffEvents(mContext);
        Log.e("OffEvents Size", "-" + OffEvents.size());
        for (int i = 0; i < OffEvents.size(); i++) {
            // The "" + prefix turns a missing key, which is null, into the text "null", so the
            // test below can treat it like an empty id.
            String sCalanderId = "" + OffEvents.get(i).get(Key_E_CalanderId);
            String sIsCheckIn = "" + OffEvents.get(i).get(Key_E_IsCheckIn);
            String sIsCheckOut = "" + OffEvents.get(i).get(Key_E_IsCheckOut);
            String sE_Date = "" + OffEvents.get(i).get(Key_E_Date);
            Log.e("sCalanderId", "-" + sCalanderId);
            Log.e("sIsCheckIn", "-" + sIsCheckIn);
            Log.e("sIsCheckOut", "-" + sIsCheckOut);
            Log.e("sE_Date", "-" + sE_Date);
            // An offline event with no server calendar id (empty, "null" or "0") is known only on
            // the device, so it is appended as a new event. An event with a real id, such as "42",
            // is not appended here and is matched in the second pass instead.
            if (sCalanderId.equals("") || sCalanderId.toLowerCase().equals("null") || sCalanderId.equals("0")) {

                String sUID = OffEvents.get(i).get(Key_E_UID);
                String sCompanyName = OffEvents.get(i).get(Key_E_CompanyName);
                String sClientId = OffEvents.get(i).get(Key_E_ClientId);
                // Fields that offline events lack get fixed defaults: IsPlaning and IsFreeze are
                // "0" and the rest are "". This way the appended map carries the same keys as a
                // server event.
                String sContactPersonName = "";
                String sPurposeId = OffEvents.get(i).get(Key_E_PurposeId);
                // The offline PurposeName is copied under the event list's "Purpose" key.
                String sPurpose = OffEvents.get(i).get(Key_E_PurposeName);
                String sDate = OffEvents.get(i).get(Key_E_Date);
                String sCalanderId1 = OffEvents.get(i).get(Key_E_CalanderId);
                String sIsHoliday = OffEvents.get(i).get(Key_E_IsHoliday);
                String sIsOfficeWork = OffEvents.get(i).get(Key_E_IsOfficeWork);
                String sIsTour = OffEvents.get(i).get(Key_E_IsTour);
                String sIsPlaning = "0";
                String sDistrictName = "";
                String sDistrictId = "";
                String sIsLeave = OffEvents.get(i).get(Key_E_IsLeave);
                String sIsHalfLeave = OffEvents.get(i).get(Key_E_IsHalfLeave);
                // The offline IsCheckIn and IsCheckOut flags are copied under the event list's
                // names IsCheckedIn and IsCheckedOut.
                String sIsCheckedIn = OffEvents.get(i).get(Key_E_IsCheckIn);
                String sIsCheckedOut = OffEvents.get(i).get(Key_E_IsCheckOut);
                String sIsReschedule = OffEvents.get(i).get(Key_E_IsReschedule);
                String sRescheduleDate = "";
                String sMobileNo = "";
                String sStatusName = "";
                String sNotes = "";
                String sTown = "";
                String sIsFreeze = "0";
                String sStateName = "";
                String sStateId = "";
                String sTimeStamp = OffEvents.get(i).get(Key_E_TimeStamp);

                // the offline event itself is extended with the event-list keys
                HashMap<String, String> map = OffEvents.get(i);

                // Keys such as UID are written back with their own value. A key missing from the
                // offline map is now present with a null value.
                map.put("UID", sUID);
                map.put("CompanyName", sCompanyName);
                map.put("ClientId", sClientId);
                map.put("ContactPersonName", sContactPersonName);
                map.put("PurposeId", sPurposeId);
                map.put("Purpose", sPurpose);
                map.put("Date", sDate);
                map.put("CalanderId", sCalanderId1);
                map.put("IsHoliday", sIsHoliday);
                map.put("IsOfficeWork", sIsOfficeWork);
                map.put("IsTour", sIsTour);
                map.put("IsPlaning", sIsPlaning);
                map.put("DistrictName", sDistrictName);
                map.put("DistrictId", sDistrictId);
                map.put("IsLeave", sIsLeave);
                map.put("IsHalfLeave", sIsHalfLeave);
                map.put("IsCheckedIn", sIsCheckedIn);
                map.put("IsCheckedOut", sIsCheckedOut);
                map.put("IsReschedule", sIsReschedule);
                map.put("RescheduleDate", sRescheduleDate);
                map.put("MobileNo", sMobileNo);
                map.put("StatusName", sStatusName);
                map.put("Notes", sNotes);
                map.put("Town", sTown);
                map.put("IsFreeze", sIsFreeze);
                map.put("StateName", sStateName);
                map.put("StateId", sStateId);
                map.put("TimeStamp", sTimeStamp);


                Item_Array.add(map);
            }
        }

        // Second pass: each listed event with a real calendar id is compared with every offline
        // event. For each match, the offline flag "1" or "true" (any case) sets IsCheckedIn or
        // IsCheckedOut to "True". For example, a listed event with id "42" and an offline event
        // {CalanderId "42", IsCheckIn "1", IsCheckOut "0"} gives IsCheckedIn "True" and leaves
        // IsCheckedOut unchanged. Flags are only raised here, never cleared.
        for (int i = 0; i < Item_Array.size(); i++) {
            HashMap<String, String> map = Item_Array.get(i);
            String strCID1 = "" + map.get("CalanderId");
            boolean isChangeMap = false;
            // Events appended in the first pass have an empty, "null" or "0" id, so they are
            // skipped here.
            if (!strCID1.equals("") && !strCID1.toLowerCase().equals("null") && !strCID1.equals("0")) {
                for (int j = 0; j < OffEvents.size(); j++) {
                    String sCalanderId = "" + OffEvents.get(j).get(Key_E_CalanderId);
                    String sIsCheckIn = "" + OffEvents.get(j).get(Key_E_IsCheckIn);
                    String sIsCheckOut = "" + OffEvents.get(j).get(Key_E_IsCheckOut);

                    if (strCID1.equals(sCalanderId)) {
                        if (sIsCheckIn.toLowerCase().equals("1") || sIsCheckIn.toLowerCase().equals("true")) {
                            map.put("IsCheckedIn", "True");
                            isChangeMap = true;
                        }
                        if (sIsCheckOut.toLowerCase().equals("1") || sIsCheckOut.toLowerCase().equals("true")) {
                            map.put("IsCheckedOut", "True");
                            isChangeMap = true;
                        }
                    }
                }
                // The puts above already changed the map held in the list, so set only stores the
                // same object again at i.
                if (isChangeMap) {
                    Item_Array.set(i, map);
                }
            }
        }
        return Item_Array;
    }

    /**
     * Key of the offline event list, written by addOffEvents and read by getOffEvents.
     */
    public static final String Share_AddOffEvents = "AddOffEvents";

    /**
     * Parses the stored offline events into new maps on each call. Returns an empty list when the
     * key is absent or blank, and the maps parsed so far when parsing fails partway.
     */
    public static ArrayList<HashMap<String, String>> getOffEvents(Context mContext) {
        String Item_Str = "";
        ArrayList<HashMap<String, String>> Item_Array = new ArrayList<>();
        sharedpreferences_OffLineData = mContext.getSharedPreferences(OfflineStore.PREFERENCES_OFFLINEDATA, Context.MODE_PRIVATE);
        if (sharedpreferences_OffLineData.contains(Share_AddOffEvents)) {
            Item_Str = sharedpreferences_OffLineData.getString(Share_AddOffEvents, "");
        }
        if (!Item_Str.equals("")) {
            try {
                JSONArray ary = new JSONArray(Item_Str);
                for (int i = 0; i < ary.length(); i++) {
                    JSONObject obj = ary.getJSONObject(i);
                    Iterator<String> itr = obj.keys();

                    HashMap<String, String> item = new HashMap<>();
                    while (itr.hasNext()) {
                        String key = itr.next();
                        item.put(key, (String) obj.get(key));
                    }
                    Item_Array.add(item);
                }
            } catch (JSONException e) {
                Log.e("Item Json", "while parsing", e);
            }
        }
        return Item_Array;
    }


    public static final String Key_UID = "UID";
    public static final String Key_Datetime = "Datetime";
    public static final String Key_Latitude = "Latitude";
    public static final String Key_Longitude = "Longitude";
    public static final String Key_Accuracy = "Accuracy";
    public static final String Key_StatusId = "StatusId";
    public static final String Key_Note = "Note";
    public static final String Key_CalanderId = "CalanderId";
    public static final String Key_IsUploaded = "IsUploaded";
    public static final String Key_Date = "Date";
    public static final String Key_DistrictId = "DistrictId";
    public static final String Key_DistrictName = "DistrictName";
    public static final String Key_StateId = "StateId";
    public static final String Key_StateName = "StateName";
    public static final String Key_TimeStamp = "TimeStamp";


    /**
     * Parses the stored check-in list into new maps. It is empty when nothing is stored, and cut
     * short at the first element that fails to parse.
     */
    public static ArrayList<HashMap<String, String>> getCheckIn1(Context mContext) {
        String Item_Str = "";
        ArrayList<HashMap<String, String>> Item_Array = new ArrayList<>();
        sharedpreferences_OffLineData = mContext.getSharedPreferences(OfflineStore.PREFERENCES_OFFLINEDATA, Context.MODE_PRIVATE);
        if (sharedpreferences_OffLineData.contains(Share_CheckIn)) {
            Item_Str = sharedpreferences_OffLineData.getString(Share_CheckIn, "");
        }
        if (!Item_Str.equals("")) {
            try {
                JSONArray ary = new JSONArray(Item_Str);
                for (int i = 0; i < ary.length(); i++) {
                    JSONObject obj = ary.getJSONObject(i);
                    Iterator<String> itr = obj.keys();

                    HashMap<String, String> item = new HashMap<>();
                    while (itr.hasNext()) {
                        String key = itr.next();
                        item.put(key, (String) obj.get(key));
                    }
                    Item_Array.add(item);
                }
            } catch (JSONException e) {
                Log.e("Item Json", "while parsing", e);
            }
        }
        return Item_Array;
    }

    public static final String Share_CheckOut = "CheckOut";

    /**
     * Parses the stored check-out list the same way as getCheckIn1, under its own key.
     */
    public static ArrayList<HashMap<String, String>> getCheckOut1(Context mContext) {
        String Item_Str = "";
        ArrayList<HashMap<String, String>> Item_Array = new ArrayList<>();
        sharedpreferences_OffLineData = mContext.getSharedPreferences(OfflineStore.PREFERENCES_OFFLINEDATA, Context.MODE_PRIVATE);
        if (sharedpreferences_OffLineData.contains(Share_CheckOut)) {
            Item_Str = sharedpreferences_OffLineData.getString(Share_CheckOut, "");
        }
        if (!Item_Str.equals("")) {
            try {
                JSONArray ary = new JSONArray(Item_Str);
                for (int i = 0; i < ary.length(); i++) {
                    JSONObject obj = ary.getJSONObject(i);
                    Iterator<String> itr = obj.keys();

                    HashMap<String, String> item = new HashMap<>();
                    while (itr.hasNext()) {
                        String key = itr.next();
                        item.put(key, (String) obj.get(key));
                    }
                    Item_Array.add(item);
                }
            } catch (JSONException e) {
                Log.e("Item Json", "while parsing", e);
            }
        }
        return Item_Array;
    }

    public static final String Share_MonthlyTourPlan = "MonthlyTourPlan";


    public static final String Key_PlanMonth = "PlanMonth";
    public static final String Key_PlanDate = "PlanDate";
    public static final String Key_IsLeave = "IsLeave";
    public static final String Key_IsHalfLeave = "IsHalfLeave";
    public static final String Key_IsOfficeWork = "IsOfficeWork";
    public static final String Key_IsHoliday = "IsHoliday";


    /**
     * Parses the stored monthly tour plan list into new maps. It is empty when nothing is stored,
     * and cut short at the first element that fails to parse.
     */
    public static ArrayList<HashMap<String, String>> getMonthlyTourPlan(Context mContext) {
        String Item_Str = "";
        ArrayList<HashMap<String, String>> Item_Array = new ArrayList<>();
        sharedpreferences_OffLineData = mContext.getSharedPreferences(OfflineStore.PREFERENCES_OFFLINEDATA, Context.MODE_PRIVATE);
        if (sharedpreferences_OffLineData.contains(Share_MonthlyTourPlan)) {
            Item_Str = sharedpreferences_OffLineData.getString(Share_MonthlyTourPlan, "");
        }
        if (!Item_Str.equals("")) {
            try {
                JSONArray ary = new JSONArray(Item_Str);
                for (int i = 0; i < ary.length(); i++) {
                    JSONObject obj = ary.getJSONObject(i);
                    Iterator<String> itr = obj.keys();

                    HashMap<String, String> item = new HashMap<>();
                    while (itr.hasNext()) {
                        String key = itr.next();
                        item.put(key, (String) obj.get(key));
                    }
                    Item_Array.add(item);
                }
            } catch (JSONException e) {
                Log.e("Item Json", "while parsing", e);
            }
        }
        return Item_Array;
    }

    /**
     * Key of the daily plan list used by addDailyPlanOff and getDailyPlanOff.
     */
    public static final String Share_DailyPlan = "DailyPlan";
    public static final String Key_DP_Guid = "Guid";
    public static final String Share_ClientTypeList = "ClientTypeList";
    public static final String Key_DP_UID = "UID";
    public static final String Key_DP_TargetData = "TargetData";
    public static final String Key_DP_ClientId = "ClientId";
    public static final String Key_DP_CompanyName = "CompanyName";
    public static final String Key_DP_DistrictId = "DistrictId";
    public static final String Key_DP_DistrictName = "DistrictName";
    public static final String Key_DP_ClientTypeId = "ClientTypeId";
    public static final String Key_DP_ObjData = "ObjData";
    public static final String Key_DP_ObjDataName = "ObjDataName";
    public static final String Key_DP_PostDate = "PostDate";

    /**
     * With isEdit false, the stored plans are appended after the given ones, in the caller's own
     * list object, and the combined list is saved. With isEdit true, the given list alone replaces
     * what is stored. For example, with [A, B] stored and [C] passed, false saves [C, A, B] and
     * true saves [C]. Duplicates are not checked, so saving the same plan twice with false stores
     * it twice.
     */
    public static void addDailyPlanOff(Context mContext, ArrayList<HashMap<String, String>> Item_Array1, boolean isEdit) {

        if (!isEdit) {
            ArrayList<HashMap<String, String>> mArray = getDailyPlanOff(mContext);
            for (int i = 0; i < mArray.size(); i++) {
                Item_Array1.add(mArray.get(i));
            }
        }
        String Item_Str = arrayList_to_json_string(Item_Array1);
        sharedpreferences_OffLineData = mContext.getSharedPreferences(OfflineStore.PREFERENCES_OFFLINEDATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences_OffLineData.edit();
        editor.putString(Share_DailyPlan, Item_Str);
        editor.commit();
    }

    public static ArrayList<HashMap<String, String>> getDailyPlanOff(Context mContext) {
        String Item_Str = "";
        ArrayList<HashMap<String, String>> Item_Array = new ArrayList<>();
        sharedpreferences_OffLineData = mContext.getSharedPreferences(OfflineStore.PREFERENCES_OFFLINEDATA, Context.MODE_PRIVATE);
        if (sharedpreferences_OffLineData.contains(Share_DailyPlan)) {
            Item_Str = sharedpreferences_OffLineData.getString(Share_DailyPlan, "");
        }
        // Unlike the other readers, this one also treats the stored text "null" as empty and
        // returns no plans.
        if (!Item_Str.equals("") && !Item_Str.equals("null")) {
            try {
                JSONArray ary = new JSONArray(Item_Str);
                for (int i = 0; i < ary.length(); i++) {
                    JSONObject obj = ary.getJSONObject(i);
                    Iterator<String> itr = obj.keys();

                    HashMap<String, String> item = new HashMap<>();
                    while (itr.hasNext()) {
                        String key = itr.next();
                        item.put(key, (String) obj.get(key));
                    }
                    Item_Array.add(item);
                }
            } catch (JSONException e) {
                Log.e("Item Json", "while parsing", e);
            }
        }
        return Item_Array;
    }

}
