/*
 * Holds the constants used to reach the web service and local storage: the base web address, the
 * names of the remote methods, and folder paths on external storage. getSMSUrl is the only method.
 * It builds a complete SMS gateway request URL from a mobile number and message text. The method
 * names are plain strings, so each must match the name the server expects exactly.
 */
package com.fenmemex.utils;

import android.os.Environment;
import android.util.Log;

public class URLString {

    public static final String WebURL = "https://beta.storefront.example";

    /**
     * These are server method names. An identifier does not always match its text; for example,
     * strstoreA_GetClientDetails holds "storeA_GetClientProfile", and strGetMyStateReport holds
     * "storeA_GetSingelStateReport". Search by value when tracing a call.
     */
    public static final String strstoreA_Startup = "storeA_Startup";
    public static final String strstoreA_Signup = "storeA_Signup";
    public static final String storeA_Signin = "storeA_Signin";
    public static final String strstoreA_Checkout = "storeA_Checkout";

    public static final String strstoreA_CheckId = "storeA_CheckId";

    public static final String strGetNewClientList = "storeA_GetNewClientList";
    public static final String strSaveClientNew = "storeA_SaveClientNew";

    public static final String strstoreA_SaveGPS = "storeA_SaveGPS";
    public static final String strstoreA_GetDistrict = "storeA_GetDistrict";
    public static final String strstoreA_GetStateList = "storeA_GetStateList";

    public static final String strstoreA_GetPurposeList = "storeA_GetPurposeList";
    public static final String strstoreA_GetClientListNew = "storeA_GetClientListNew";

    public static final String strstoreA_GetClientDetails = "storeA_GetClientProfile";


    public static final String strstoreA_SaveClient = "storeA_SaveClient";
    public static final String strstoreA_GetStatusList = "storeA_GetStatusList";
    public static final String strstoreA_SetMonthlyTourPlan = "storeA_SetMonthlyTourPlan";
    public static final String strstoreA_GetYearView = "storeA_GetYearView";

    public static final String strGetMonthlyDistrictList = "storeA_GetMonthlyDistrictList";

    public static final String strstoreA_GetDistrictPlan = "storeA_GetDistrictPlan";

    public static final String strstoreA_GetFullView = "storeA_GetFullView";
    public static final String strstoreA_GetDetailView = "storeA_GetDetailView";

    public static final String strstoreA_SetTourCalander = "storeA_SetTourCalander";
    public static final String strstoreA_EditCalander = "storeA_EditCalander";
    public static final String strstoreA_DeleteCalander = "storeA_DeleteCalander";

    public static final String strstoreA_AddEventOffline = "storeA_AddEventOffline";


    public static final String strGetPermittedStateList = "storeA_GetPermittedStateList";
    public static final String strGetRequiredSettingMaster = "storeA_GetRequiredSettingMaster";
    public static final String strGetObjectiveList = "storeA_GetObjectiveList";
    public static final String strGetBranchList = "storeA_GetBranchList";

    public static final String strGetClientTypeList = "storeA_GetClientTypeList";
    public static final String strGetOutStandingPartyWiseReport = "storeA_GetOutStandingPartyWiseReport";
    public static final String strGetPartyWiseReport = "storeA_GetMyPartyWiseReport";

    public static final String strGetOutStandingStateWiseReport = "storeA_GetOutStandingStateWiseReport";


    public static final String strGetOutStandingDistrictWiseReport = "storeA_GetOutStandingDistrictWiseReport";
    public static final String strGetDistrictWiseReport = "storeA_GetDistrictWiseReport";

    public static final String strGetOutStandingColumnName = "storeA_GetOutStandingColumnName";
    public static final String strGetMyTargetReport = "storeA_GetMyTargetReport";
    public static final String strGetMyPartiesReport = "storeA_GetMyPartiesReport";

    public static final String strGetMyStateReport = "storeA_GetSingelStateReport";
    public static final String strGetMyDistrictReport = "storeA_GetSingleDistrictReport";

    public static final String strGetStateWiseReport = "storeA_GetStateWiseReport";
    public static final String strGetDailyPlan = "storeA_GetDailyPlan";

    public static final String strSaveDailyPlan = "storeA_SaveDailyPlan";
    public static final String strSaveDailyPlanReport = "storeA_SaveDailyPlanReport";


    /**
     * The folder paths are computed once, when the class first loads, from the external storage
     * root at that moment. RootDownloadPath and RootTempPath are subfolders of RootPath; the temp
     * folder's leading dot hides it from most file browsers.
     */
    public static final String RootPath = Environment.getExternalStorageDirectory() + "/FieldSales";
    public static final String RootDownloadPath = Environment.getExternalStorageDirectory() + "/FieldSales" + "/Download";
    public static final String RootTempPath = Environment.getExternalStorageDirectory() + "/FieldSales" + "/.temp";

    public static String getSMSUrl(String sMobile, String sMsg) {
        // Logs the raw message before it is placed in the URL.
        Log.e("SMS Temp", "-" + sMsg);
        // The number and message are inserted as given. The only escaping is the space replacement
        // below, so "Hi there" becomes "Hi%20there".
        String uri = "https://enterprise.smsgupshup.com/GatewayAPI/rest?method=SendMessage&send_to=" + sMobile + "&msg=" + sMsg + "&msg_type=TEXT&userid=YOUR_USER_ID&auth_scheme=plain&password=YOUR_PASSWORD&v=1.1&format=text";
        String URLString = uri.replaceAll(" ", "%20");
        // keep the gateway password out of the log
        Log.e("SMS URL", "-" + URLString.replaceAll("password=[^&]*", "password=****"));
        // Returns the full URL, including the unmasked query, unlike the logged copy.
        return URLString;
    }

}
