import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/** Part of the service stand-in (StandInServer): the operations for the monthly tour plan. */
class TourPlanOps {

    static void register() {
        StandInServer.OPERATIONS.put("storeA_GetDistrictPlan", TourPlanOps::getDistrictPlan);
        StandInServer.OPERATIONS.put("storeA_SetMonthlyTourPlan", TourPlanOps::setMonthlyTourPlan);
        StandInServer.OPERATIONS.put("storeA_DeleteCalander", TourPlanOps::deleteCalander);
    }

    static final String[] PLAN_FIELDS = {"PlanMonth", "DistrictName", "StateName", "StateId", "CalanderId", "Date",
            "DistrictId", "IsFreeze", "IsPlaning", "UID", "IsOfficeWork", "IsHoliday", "IsLeave", "IsHalfLeave"};
    static final String[] FLAGS = {"IsOfficeWork", "IsHoliday", "IsLeave", "IsHalfLeave"};

    /** The user's plan days of one month (calendar rows with that PlanMonth, client tours left out). */
    static String getDistrictPlan(Map<String, String> p) throws Exception {
        String month = ymd(p.getOrDefault("PlanMonth", ""));
        JSONArray reply = new JSONArray();
        JSONArray rows = calendar();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (row.optString("UID").equals(p.get("UID")) && row.optString("PlanMonth").equals(month)
                    && !row.optString("IsTour").equals("1")) {
                JSONObject out = new JSONObject();
                for (String f : PLAN_FIELDS) {
                    out.put(f, row.optString(f));
                }
                reply.put(out);
            }
        }
        return new JSONObject().put("ECOUNT", reply).toString();
    }

    /** CalanderId "0" adds a plan day with a new CalanderId; any other id changes that row of the user. */
    static String setMonthlyTourPlan(Map<String, String> p) throws Exception {
        String uid = p.getOrDefault("UID", "");
        if (StandInServer.find("users", "UID", uid) == null) {
            return error("unknown user " + uid);
        }
        String date = ymd(p.getOrDefault("PlanDate", ""));
        String month = ymd(p.getOrDefault("PlanMonth", ""));
        boolean flagged = false;
        for (String f : FLAGS) {
            flagged |= p.getOrDefault(f, "0").equals("1");
        }
        String districtId = p.getOrDefault("DistrictId", "0");
        JSONObject district = null;
        JSONObject state = null;
        if (!flagged) {
            district = StandInServer.find("districts", "DistrictId", districtId);
            if (district == null) {
                return error("a planning day needs a known district, not " + districtId);
            }
            state = StandInServer.find("states", "StateId", district.optString("StateId"));
        }

        String id = p.getOrDefault("CalanderId", "0");
        JSONObject row;
        if (id.equals("0")) {
            row = newRow(uid);
            calendar().put(row);
        } else {
            row = StandInServer.find("calendar", "CalanderId", id);
            if (row == null || !row.optString("UID").equals(uid)) {
                return error("no calendar row " + id + " for user " + uid);
            }
        }
        row.put("PlanMonth", month);
        row.put("Date", date);
        for (String f : FLAGS) {
            row.put(f, p.getOrDefault(f, "0").equals("1") ? "1" : "0");
        }
        row.put("IsPlaning", flagged ? "0" : "1");
        row.put("DistrictId", flagged ? "0" : districtId);
        row.put("DistrictName", flagged ? "" : district.optString("DistrictName"));
        row.put("StateId", flagged ? "0" : district.optString("StateId"));
        row.put("StateName", flagged ? "" : state == null ? district.optString("StateName") : state.optString("StateName"));
        return new JSONObject().put("ECOUNT", "success: CalanderId " + row.getString("CalanderId") + " saved").toString();
    }

    /** Removes the user's calendar row by CalanderId (a plan day here, a leave from the day's events). */
    static String deleteCalander(Map<String, String> p) throws Exception {
        JSONArray rows = calendar();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (row.optString("CalanderId").equals(p.get("CalanderId")) && row.optString("UID").equals(p.get("UID"))) {
                rows.remove(i);
                return new JSONObject().put("ECOUNT", "success: CalanderId " + p.get("CalanderId") + " deleted").toString();
            }
        }
        return error("no calendar row " + p.get("CalanderId") + " for user " + p.get("UID"));
    }

    static JSONObject newRow(String uid) throws Exception {
        long max = 0;
        JSONArray rows = calendar();
        for (int i = 0; i < rows.length(); i++) {
            max = Math.max(max, Long.parseLong(rows.getJSONObject(i).optString("CalanderId", "0")));
        }
        JSONObject row = new JSONObject();
        row.put("CalanderId", "" + (max + 1));
        row.put("UID", uid);
        for (String f : new String[]{"CompanyName", "ContactPersonName", "Purpose", "RescheduleDate", "MobileNo",
                "StatusName", "Notes", "Town"}) {
            row.put(f, "");
        }
        for (String f : new String[]{"ClientId", "PurposeId", "IsTour", "IsCheckedIn", "IsCheckedOut", "IsReschedule",
                "IsFreeze"}) {
            row.put(f, "0");
        }
        return row;
    }

    static JSONArray calendar() throws Exception {
        return StandInServer.data.getJSONArray("calendar");
    }

    /** "yyyy-M-d" (any time part dropped) as "yyyy-MM-dd"; other text as given. */
    static String ymd(String date) {
        String[] s = date.trim().split("[ T]")[0].split("-");
        try {
            return String.format("%04d-%02d-%02d", Integer.parseInt(s[0]), Integer.parseInt(s[1]), Integer.parseInt(s[2]));
        } catch (Exception e) {
            return date;
        }
    }

    static String error(String text) throws Exception {
        return new JSONObject().put("ECOUNT", "Error: " + text).toString();
    }
}
