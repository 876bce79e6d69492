import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Part of the service stand-in (StandInServer): the operations for the lists that Home downloads and caches, and the GPS upload.
 * Every list comes from the seed tables as they stand (clients added while the server runs included). A user sees the
 * districts and clients of his permitted states; a permitted StateId "0" means all states. Client pages are cut from
 * that list by PageNumber (from 1) and PageSize; a page past the last one is {"ECOUNT":[]}.
 * GPS rows the app sends are kept in the table "gps", one row per fix with the UID and the values sent;
 * StandIn_GetGPS (not an app operation) gives a user's rows back, for tests to read what was saved.
 */
class HomeOps {

    static final String[] CLIENT_LIST_FIELDS = {"ClientId", "ContactPersonName", "MobileNo", "CompanyName", "Town",
            "DistrictId", "DistrictName", "ClientTypeId", "ClientType", "ClientTypeCode", "StateId", "OnParentList", "IsParent"};

    static void register() {
        StandInServer.OPERATIONS.put("storeA_GetPermittedStateList", HomeOps::permittedStateList);
        StandInServer.OPERATIONS.put("storeA_GetPurposeList", p -> table("purposes"));
        StandInServer.OPERATIONS.put("storeA_GetStatusList", p -> table("statuses"));
        StandInServer.OPERATIONS.put("storeA_GetStateList", p -> table("states"));
        StandInServer.OPERATIONS.put("storeA_GetObjectiveList", p -> table("objectives"));
        StandInServer.OPERATIONS.put("storeA_GetClientTypeList", p -> table("clientTypes"));
        StandInServer.OPERATIONS.put("storeA_GetBranchList", p -> table("branches"));
        StandInServer.OPERATIONS.put("storeA_GetDistrict", HomeOps::district);
        StandInServer.OPERATIONS.put("storeA_GetNewClientList", HomeOps::newClientList);
        StandInServer.OPERATIONS.put("storeA_SaveGPS", HomeOps::saveGPS);
        StandInServer.OPERATIONS.put("StandIn_GetGPS", HomeOps::getGPS);
    }

    static String table(String name) throws Exception {
        JSONArray rows = StandInServer.data.getJSONArray(name);
        JSONObject[] out = new JSONObject[rows.length()];
        for (int i = 0; i < rows.length(); i++) {
            out[i] = rows.getJSONObject(i);
        }
        return StandInServer.ecount(out);
    }

    static String permittedStateList(Map<String, String> p) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        JSONArray rows = StandInServer.data.getJSONArray("permittedStates");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (row.getString("UID").equals(p.get("UID"))) {
                out.add(new JSONObject().put("StateId", row.getString("StateId")).put("StateName", row.getString("StateName")));
            }
        }
        return StandInServer.ecount(out.toArray(new JSONObject[0]));
    }

    /** Whether the user may see rows of this state. */
    static boolean permitted(String uid, String stateId) throws Exception {
        JSONArray rows = StandInServer.data.getJSONArray("permittedStates");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (row.getString("UID").equals(uid)
                    && (row.getString("StateId").equals("0") || row.getString("StateId").equals(stateId))) {
                return true;
            }
        }
        return false;
    }

    static String district(Map<String, String> p) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        JSONArray rows = StandInServer.data.getJSONArray("districts");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (permitted(p.get("UID"), row.getString("StateId"))) {
                out.add(row);
            }
        }
        return StandInServer.ecount(out.toArray(new JSONObject[0]));
    }

    static String newClientList(Map<String, String> p) throws Exception {
        int page = Integer.parseInt(p.get("PageNumber"));
        int size = Integer.parseInt(p.get("PageSize"));
        List<JSONObject> mine = new ArrayList<>();
        JSONArray rows = StandInServer.data.getJSONArray("clients");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (permitted(p.get("UID"), row.getString("StateId"))) {
                JSONObject item = new JSONObject();
                for (String field : CLIENT_LIST_FIELDS) {
                    item.put(field, row.optString(field, ""));
                }
                mine.add(item);
            }
        }
        int from = Math.max(0, (page - 1) * size);
        int to = Math.min(mine.size(), from + size);
        return StandInServer.ecount(from < to ? mine.subList(from, to).toArray(new JSONObject[0]) : new JSONObject[0]);
    }

    static String saveGPS(Map<String, String> p) throws Exception {
        if (StandInServer.find("users", "UID", p.get("UID")) == null) {
            return new JSONObject().put("ECOUNT", "Invalid UID").toString();
        }
        JSONObject row = new JSONObject();
        for (String field : new String[]{"UID", "Latitude", "Longitude", "Accuracy", "AreaName", "LDateTime"}) {
            row.put(field, p.getOrDefault(field, ""));
        }
        if (!StandInServer.data.has("gps")) {
            StandInServer.data.put("gps", new JSONArray());
        }
        StandInServer.data.getJSONArray("gps").put(row);
        return new JSONObject().put("ECOUNT", "GPS saved successfully").toString();
    }

    static String getGPS(Map<String, String> p) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        JSONArray rows = StandInServer.data.optJSONArray("gps");
        for (int i = 0; rows != null && i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString("UID").equals(p.get("UID"))) {
                out.add(rows.getJSONObject(i));
            }
        }
        return StandInServer.ecount(out.toArray(new JSONObject[0]));
    }
}
