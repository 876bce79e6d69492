import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Base64;
import java.util.Iterator;
import java.util.Map;

/**
 * Part of the service stand-in (StandInServer): the operations for client profiles and new clients.
 * A client's list fields are its row in the shared table "clients"; what only its profile shows (address, pincode,
 * branch, credit limits, main dealer, image paths) is its row in "clientProfiles", joined by ClientId. Zone names
 * come from "zones" (a branch names its ZoneId). The images in "clientImages" (path to Base64 bytes) are put on the
 * image hosts at start, beside the ones uploaded with method IS. Which form fields are required is the table
 * "requiredSettings". A saved client gets the next ClientId and a row in both tables, so that it then lists and opens.
 */
class ClientOps {

    static void register() throws Exception {
        StandInServer.OPERATIONS.put("storeA_GetClientProfile", ClientOps::clientProfile);
        StandInServer.OPERATIONS.put("storeA_GetRequiredSettingMaster", p -> HomeOps.table("requiredSettings"));
        StandInServer.OPERATIONS.put("storeA_SaveClientNew", ClientOps::saveClientNew);

        JSONObject images = StandInServer.data.getJSONObject("clientImages");
        for (Iterator<String> paths = images.keys(); paths.hasNext(); ) {
            String path = paths.next();
            StandInServer.images.put(path, Base64.getDecoder().decode(images.getString(path)));
        }
    }

    static String error(String text) throws Exception {
        return new JSONObject().put("ECOUNT", "Error: " + text).toString();
    }

    static String clientProfile(Map<String, String> p) throws Exception {
        JSONObject client = StandInServer.find("clients", "ClientId", p.getOrDefault("ClientId", ""));
        if (client == null || !HomeOps.permitted(p.get("UID"), client.getString("StateId"))) {
            return StandInServer.ecount();
        }
        JSONObject profile = StandInServer.find("clientProfiles", "ClientId", client.getString("ClientId"));
        if (profile == null) {
            profile = new JSONObject();
        }
        JSONObject state = StandInServer.find("states", "StateId", client.getString("StateId"));
        JSONObject branch = StandInServer.find("branches", "BranchId", profile.optString("BranchId"));
        String zoneId = branch == null ? "" : branch.getString("ZoneId");
        JSONObject zone = StandInServer.find("zones", "ZoneId", zoneId);
        JSONObject parent = StandInServer.find("clients", "ClientId", profile.optString("ParentDealerId"));

        JSONObject row = new JSONObject();
        row.put("CompanyName", client.getString("CompanyName"));
        row.put("MobileNo", client.getString("MobileNo"));
        row.put("Address", profile.optString("Address"));
        row.put("City", client.getString("Town"));
        row.put("DistrictId", client.getString("DistrictId"));
        row.put("DistrictName", client.getString("DistrictName"));
        row.put("StateName", state == null ? "" : state.getString("StateName"));
        row.put("BranchId", profile.optString("BranchId"));
        row.put("BranchName", branch == null ? "" : branch.getString("BranchName"));
        row.put("ZoneId", zoneId);
        row.put("ZoneName", zone == null ? "" : zone.getString("ZoneName"));
        row.put("Pincode", profile.optString("Pincode"));
        row.put("VisitingImagePath", profile.optString("VisitingImagePath"));
        row.put("ChequeFilePath", profile.optString("ChequeFilePath"));
        row.put("MCL", profile.optString("MCL"));
        row.put("MTL", profile.optString("MTL"));
        row.put("ParentDealerId", parent == null ? "" : parent.getString("ClientId"));
        row.put("ParentDealerName", parent == null ? "" : parent.getString("CompanyName"));
        return StandInServer.ecount(row);
    }

    static String saveClientNew(Map<String, String> p) throws Exception {
        if (StandInServer.find("users", "UID", p.getOrDefault("UID", "")) == null) {
            return error("unknown user");
        }
        JSONObject type = StandInServer.find("clientTypes", "ClientTypeId", p.getOrDefault("ClientTypeId", ""));
        if (type == null) {
            return error("unknown client type");
        }
        String parentId = p.getOrDefault("ParentDealerId", "");
        JSONObject parent = StandInServer.find("clients", "ClientId", parentId);
        if (!parentId.equals("") && (parent == null || !parent.getString("OnParentList").equals("1"))) {
            return error("no main dealer " + parentId);
        }
        JSONObject district = StandInServer.find("districts", "DistrictId", p.getOrDefault("DistrictId", ""));
        if (district == null && !p.getOrDefault("DistrictId", "").equals("")) {
            return error("unknown district");
        }

        int last = 0;
        JSONArray clients = StandInServer.data.getJSONArray("clients");
        for (int i = 0; i < clients.length(); i++) {
            last = Math.max(last, Integer.parseInt(clients.getJSONObject(i).getString("ClientId")));
        }
        String clientId = "" + (last + 1);

        JSONObject client = new JSONObject();
        client.put("ClientId", clientId);
        client.put("ContactPersonName", p.getOrDefault("ContactPersonName", ""));
        client.put("MobileNo", p.getOrDefault("MobileNo", ""));
        client.put("CompanyName", p.getOrDefault("CompanyName", ""));
        client.put("Town", p.getOrDefault("Town", ""));
        client.put("DistrictId", district == null ? "" : district.getString("DistrictId"));
        client.put("DistrictName", district == null ? "" : district.getString("DistrictName"));
        client.put("ClientTypeId", type.getString("ClientTypeId"));
        client.put("ClientType", type.getString("ClientType"));
        client.put("ClientTypeCode", type.getString("ClientTypeCode"));
        client.put("StateId", district == null ? p.getOrDefault("StateId", "") : district.getString("StateId"));
        client.put("OnParentList", type.getString("ClientTypeCode").equals("MD") ? "1" : "0");
        client.put("IsParent", type.getString("IsParent"));
        clients.put(client);

        JSONObject profile = new JSONObject();
        profile.put("ClientId", clientId);
        profile.put("Address", p.getOrDefault("Address", ""));
        profile.put("Pincode", p.getOrDefault("Pincode", ""));
        profile.put("ParentDealerId", parentId);
        profile.put("VisitingImagePath", p.getOrDefault("CardImagePath", ""));
        profile.put("ChequeFilePath", p.getOrDefault("ChequeFilePath", ""));
        StandInServer.data.getJSONArray("clientProfiles").put(profile);
        return StandInServer.ecount(client);
    }
}
