import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the service stand-in (StandInServer): the operations for the daily plan and daily report.
 * A daily plan is kept in the top-level table "dailyPlans", one row per objective:
 * UID, Guid, PostDate (yyyy-MM-dd), ClientId ("0" for an unknown party), DistrictId and ClientTypeId
 * (an unknown party's), CalanderId (the row's own id, from 1001), ObjId, Target, CashReport, MemoReport.
 * Every saved report is kept in "dailyReports", one row per objective.
 */
class DailyOps {

    static void register() {
        StandInServer.OPERATIONS.put("storeA_GetDailyPlan", DailyOps::getDailyPlan);
        StandInServer.OPERATIONS.put("storeA_GetMonthlyDistrictList", DailyOps::getMonthlyDistrictList);
        StandInServer.OPERATIONS.put("storeA_SaveDailyPlan", DailyOps::saveDailyPlan);
        StandInServer.OPERATIONS.put("storeA_SaveDailyPlanReport", DailyOps::saveDailyPlanReport);
    }

    static JSONArray table(String name) throws Exception {
        if (!StandInServer.data.has(name)) {
            StandInServer.data.put(name, new JSONArray());
        }
        return StandInServer.data.getJSONArray(name);
    }

    static String error(String text) throws Exception {
        return new JSONObject().put("ECOUNT", "Error: " + text).toString();
    }

    static String success() throws Exception {
        return StandInServer.ecount(new JSONObject().put("Result", "Success"));
    }

    static String get(JSONObject row, String key) {
        return row == null ? "" : row.optString(key);
    }

    /** UID, PostDate: the user's plans of that date, one row per objective, in the order saved. */
    static String getDailyPlan(Map<String, String> p) throws Exception {
        if (StandInServer.find("users", "UID", p.get("UID")) == null) {
            return error("unknown user " + p.get("UID"));
        }
        JSONArray plans = table("dailyPlans");
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < plans.length(); i++) {
            JSONObject plan = plans.getJSONObject(i);
            if (!plan.getString("UID").equals(p.get("UID")) || !plan.getString("PostDate").equals(p.get("PostDate"))) {
                continue;
            }
            JSONObject client = plan.getString("ClientId").equals("0") ? null
                    : StandInServer.find("clients", "ClientId", plan.getString("ClientId"));
            String districtId = client == null ? plan.getString("DistrictId") : get(client, "DistrictId");
            JSONObject district = StandInServer.find("districts", "DistrictId", districtId);
            JSONObject objective = StandInServer.find("objectives", "ObjId", plan.getString("ObjId"));
            JSONObject row = new JSONObject();
            row.put("District", get(district, "DistrictName"));
            row.put("State", get(district, "StateName"));
            row.put("ClientName", get(client, "ContactPersonName"));
            row.put("CompanyName", get(client, "CompanyName"));
            row.put("ObjId", plan.getString("ObjId"));
            row.put("Objective", get(objective, "ObjName"));
            row.put("Target", plan.getString("Target"));
            row.put("CashReport", plan.getString("CashReport"));
            row.put("MemoReport", plan.getString("MemoReport"));
            row.put("PostDate", plan.getString("PostDate"));
            row.put("CalanderId", plan.getString("CalanderId"));
            row.put("DistrictId", districtId);
            row.put("StateId", get(district, "StateId"));
            row.put("ClientId", plan.getString("ClientId"));
            row.put("ClientTypeId", client == null ? plan.getString("ClientTypeId") : get(client, "ClientTypeId"));
            row.put("Guid", plan.getString("Guid"));
            row.put("IsNumeric", get(objective, "IsNumeric"));
            out.add(row);
        }
        return StandInServer.ecount(out.toArray(new JSONObject[0]));
    }

    /** UID, Date (yyyy-MM-dd): the districts of the user's planning days in that month, each once. */
    static String getMonthlyDistrictList(Map<String, String> p) throws Exception {
        if (StandInServer.find("users", "UID", p.get("UID")) == null) {
            return error("unknown user " + p.get("UID"));
        }
        String date = p.getOrDefault("Date", "");
        if (!date.matches("\\d{4}-\\d{2}-\\d{2}")) {
            return error("Date must be yyyy-MM-dd: " + date);
        }
        String planMonth = date.substring(0, 8) + "01";
        JSONArray days = table("calendar");
        Map<String, JSONObject> districts = new LinkedHashMap<>();
        for (int i = 0; i < days.length(); i++) {
            JSONObject day = days.getJSONObject(i);
            String districtId = day.optString("DistrictId");
            String planning = day.optString("IsPlaning");
            if (day.optString("UID").equals(p.get("UID")) && day.optString("PlanMonth").equals(planMonth)
                    && (planning.equals("1") || planning.equalsIgnoreCase("true"))
                    && !districtId.equals("") && !districtId.equals("0") && !districts.containsKey(districtId)) {
                JSONObject district = StandInServer.find("districts", "DistrictId", districtId);
                districts.put(districtId, new JSONObject().put("DistrictId", districtId)
                        .put("DistrictName", district == null ? day.optString("DistrictName") : district.getString("DistrictName")));
            }
        }
        return StandInServer.ecount(districts.values().toArray(new JSONObject[0]));
    }

    /**
     * UID, ClientId, PostDate, ObjData and TargetData ('#'-joined, lined up), Guid, and for ClientId "0"
     * DistrictId and ClientTypeId: adds the plan, one row per objective. A Guid already saved is answered
     * as saved again, without a second copy.
     */
    static String saveDailyPlan(Map<String, String> p) throws Exception {
        String uid = p.getOrDefault("UID", "");
        String clientId = p.getOrDefault("ClientId", "");
        String guid = p.getOrDefault("Guid", "");
        String postDate = p.getOrDefault("PostDate", "");
        if (StandInServer.find("users", "UID", uid) == null) {
            return error("unknown user " + uid);
        }
        if (guid.equals("") || !postDate.matches("\\d{4}-\\d{2}-\\d{2}")) {
            return error("Guid and PostDate (yyyy-MM-dd) are required");
        }
        String districtId = "", clientTypeId = "";
        if (clientId.equals("0")) {
            districtId = p.getOrDefault("DistrictId", "");
            clientTypeId = p.getOrDefault("ClientTypeId", "");
            if (StandInServer.find("districts", "DistrictId", districtId) == null
                    || StandInServer.find("clientTypes", "ClientTypeId", clientTypeId) == null) {
                return error("an unknown party needs a known DistrictId and ClientTypeId");
            }
        } else if (StandInServer.find("clients", "ClientId", clientId) == null) {
            return error("unknown client " + clientId);
        }
        String[] objIds = p.getOrDefault("ObjData", "").split("#", -1);
        String[] targets = p.getOrDefault("TargetData", "").split("#", -1);
        if (objIds.length != targets.length) {
            return error("ObjData and TargetData differ in length");
        }
        for (int i = 0; i < objIds.length; i++) {
            if (StandInServer.find("objectives", "ObjId", objIds[i]) == null || targets[i].equals("")) {
                return error("unknown objective or empty target at " + i);
            }
        }
        JSONArray plans = table("dailyPlans");
        int nextId = 1001;
        for (int i = 0; i < plans.length(); i++) {
            JSONObject plan = plans.getJSONObject(i);
            if (plan.getString("UID").equals(uid) && plan.getString("Guid").equals(guid)) {
                return success();
            }
            nextId = Math.max(nextId, Integer.parseInt(plan.getString("CalanderId")) + 1);
        }
        for (int i = 0; i < objIds.length; i++) {
            plans.put(new JSONObject().put("UID", uid).put("Guid", guid).put("PostDate", postDate)
                    .put("ClientId", clientId).put("DistrictId", districtId).put("ClientTypeId", clientTypeId)
                    .put("CalanderId", "" + (nextId + i)).put("ObjId", objIds[i]).put("Target", targets[i])
                    .put("CashReport", "").put("MemoReport", ""));
        }
        return success();
    }

    /**
     * UID, ClientId, ReportMemoData, ReportCashData, TargetData, CalanderId, ObjData ('#'-joined, lined up),
     * Guid, PostDate: keeps the report; each slot whose CalanderId is not "0" is the user's plan row of that
     * objective, which then shows the report (and, for an unknown party, the party reported).
     */
    static String saveDailyPlanReport(Map<String, String> p) throws Exception {
        String uid = p.getOrDefault("UID", "");
        String clientId = p.getOrDefault("ClientId", "");
        String guid = p.getOrDefault("Guid", "");
        if (StandInServer.find("users", "UID", uid) == null) {
            return error("unknown user " + uid);
        }
        if (StandInServer.find("clients", "ClientId", clientId) == null) {
            return error("unknown client " + clientId);
        }
        if (guid.equals("")) {
            return error("Guid is required");
        }
        String[] memos = p.getOrDefault("ReportMemoData", "").split("#", -1);
        String[] cash = p.getOrDefault("ReportCashData", "").split("#", -1);
        String[] targets = p.getOrDefault("TargetData", "").split("#", -1);
        String[] ids = p.getOrDefault("CalanderId", "").split("#", -1);
        String[] objIds = p.getOrDefault("ObjData", "").split("#", -1);
        if (cash.length != memos.length || targets.length != memos.length || ids.length != memos.length
                || objIds.length != memos.length) {
            return error("the '#'-joined lists differ in length");
        }
        JSONArray reports = table("dailyReports");
        for (int i = 0; i < reports.length(); i++) {
            if (reports.getJSONObject(i).getString("UID").equals(uid) && reports.getJSONObject(i).getString("Guid").equals(guid)) {
                return success();
            }
        }
        JSONObject[] rows = new JSONObject[memos.length];
        for (int i = 0; i < memos.length; i++) {
            JSONObject objective = StandInServer.find("objectives", "ObjId", objIds[i]);
            if (objective == null || memos[i].equals("")) {
                return error("unknown objective or empty report at " + i);
            }
            if (objective.getString("IsNumeric").equals("1") && !cash[i].matches("\\d*\\.?\\d+|\\d+\\.")) {
                return error("achieved value is not a number at " + i);
            }
            if (!ids[i].equals("0")) {
                JSONArray plans = table("dailyPlans");
                for (int j = 0; j < plans.length(); j++) {
                    JSONObject plan = plans.getJSONObject(j);
                    if (plan.getString("UID").equals(uid) && plan.getString("CalanderId").equals(ids[i])
                            && plan.getString("ObjId").equals(objIds[i])) {
                        rows[i] = plan;
                    }
                }
                if (rows[i] == null) {
                    return error("no plan row " + ids[i] + " of objective " + objIds[i]);
                }
            }
        }
        for (int i = 0; i < memos.length; i++) {
            if (rows[i] != null) {
                rows[i].put("MemoReport", memos[i]).put("CashReport", cash[i]);
                if (rows[i].getString("ClientId").equals("0")) {
                    rows[i].put("ClientId", clientId);
                }
            }
            reports.put(new JSONObject().put("UID", uid).put("Guid", guid).put("ClientId", clientId)
                    .put("PostDate", p.getOrDefault("PostDate", "")).put("CalanderId", ids[i]).put("ObjId", objIds[i])
                    .put("Target", targets[i]).put("MemoReport", memos[i]).put("CashReport", cash[i]));
        }
        return success();
    }
}
