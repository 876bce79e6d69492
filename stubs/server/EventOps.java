import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the service stand-in (StandInServer): the operations for the tour calendar and a day's events.
 * Events are the rows of the "calendar" table: the fields storeA_GetYearView gives, plus PlanMonth and, once
 * saved, the check-in and check-out time and place (CI..., CO...) and the StatusId. Dates are kept as yyyy-MM-dd.
 * Saves answer {"ECOUNT":"Success"}, refusals {"ECOUNT":"Error: ..."}.
 * A seeded row may give its day relative to the day the server starts instead of a fixed Date and PlanMonth:
 * "DaysFromToday": n is n days from today; "MonthsFromThis": m with "Day": d is day d of the month m months from
 * this one. register() turns them into Date (yyyy-MM-dd) and PlanMonth (yyyy-MM-01), and puts that Date before
 * the row's CIDatetime and CODatetime, which such a row seeds as a time alone ("10:15:00 AM").
 * Rows with a fixed Date stay as they are.
 */
class EventOps {

    static final String[] YEAR_VIEW = {"CalanderId", "CompanyName", "UID", "ClientId", "ContactPersonName", "PurposeId",
            "Purpose", "Date", "IsHoliday", "IsOfficeWork", "IsTour", "IsPlaning", "IsLeave", "IsHalfLeave", "IsCheckedIn",
            "IsCheckedOut", "IsReschedule", "RescheduleDate", "DistrictName", "DistrictId", "MobileNo", "StatusName", "Notes",
            "Town", "StateName", "StateId", "IsFreeze"};
    static final String[] KINDS = {"IsTour", "IsLeave", "IsHalfLeave", "IsOfficeWork", "IsHoliday"};

    static void register() throws Exception {
        datesFromToday();
        StandInServer.OPERATIONS.put("storeA_GetFullView", EventOps::fullView);
        StandInServer.OPERATIONS.put("storeA_GetYearView", EventOps::yearView);
        StandInServer.OPERATIONS.put("storeA_SetTourCalander", EventOps::setTourCalander);
        StandInServer.OPERATIONS.put("storeA_CheckId", EventOps::checkIn);
        StandInServer.OPERATIONS.put("storeA_Checkout", EventOps::checkOut);
        StandInServer.OPERATIONS.put("storeA_AddEventOffline", EventOps::addEventOffline);
    }

    /** One entry per date of the user's year, Type naming that day's kinds joined with ", " (e.g. "Office Work, Tour"). */
    static String fullView(Map<String, String> p) throws Exception {
        Map<String, List<String>> types = new LinkedHashMap<>();
        for (JSONObject row : rowsOf(p.get("UID"), p.get("Year"))) {
            List<String> day = types.computeIfAbsent(row.getString("Date"), d -> new ArrayList<>());
            for (String type : types(row)) {
                if (!day.contains(type)) {
                    day.add(type);
                }
            }
        }
        List<JSONObject> out = new ArrayList<>();
        for (Map.Entry<String, List<String>> e : types.entrySet()) {
            out.add(new JSONObject().put("Date", e.getKey()).put("Type", String.join(", ", e.getValue())));
        }
        return StandInServer.ecount(out.toArray(new JSONObject[0]));
    }

    /** The user's events of the year, in date order. */
    static String yearView(Map<String, String> p) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : rowsOf(p.get("UID"), p.get("Year"))) {
            JSONObject o = new JSONObject();
            for (String f : YEAR_VIEW) {
                o.put(f, row.optString(f, ""));
            }
            out.add(o);
        }
        return StandInServer.ecount(out.toArray(new JSONObject[0]));
    }

    /** CalanderId "" adds an event on Date; another CalanderId reschedules that event to Date (a new event there). */
    static String setTourCalander(Map<String, String> p) throws Exception {
        String id = p.getOrDefault("CalanderId", "");
        JSONObject old = null;
        if (!id.equals("") && !id.equals("0")) {
            old = own(id, p.get("UID"));
            if (old == null) {
                return error("no event " + id);
            }
        }
        JSONObject row = newRow(p);
        if (row == null) {
            return error("a tour needs a known user, date, client and purpose");
        }
        if (old != null) {
            old.put("IsReschedule", "1");
            old.put("RescheduleDate", row.getString("Date"));
        }
        StandInServer.data.getJSONArray("calendar").put(row);
        return success();
    }

    static String checkIn(Map<String, String> p) throws Exception {
        JSONObject row = own(p.get("CalanderId"), p.get("UID"));
        if (row == null) {
            return error("no event " + p.get("CalanderId"));
        }
        stamp(row, "CI", "IsCheckedIn", p.get("Datetime"), p.get("Latitude"), p.get("Longitude"), p.get("Accuracy"));
        return success();
    }

    static String checkOut(Map<String, String> p) throws Exception {
        JSONObject row = own(p.get("CalanderId"), p.get("UID"));
        JSONObject status = StandInServer.find("statuses", "StatusId", p.get("StatusId"));
        if (row == null || status == null) {
            return error("no event " + p.get("CalanderId") + " or status " + p.get("StatusId"));
        }
        stamp(row, "CO", "IsCheckedOut", p.get("Datetime"), p.get("Latitude"), p.get("Longitude"), p.get("Accuracy"));
        row.put("StatusId", status.getString("StatusId"));
        row.put("StatusName", status.getString("StatusName"));
        row.put("Notes", p.getOrDefault("Note", ""));
        return success();
    }

    /**
     * A queued entry: CalanderId "0" is an event added offline (saved as a new event), another id an event of the
     * calendar; either way the queued check-in and check-out (IsCheckedIn/IsCheckedOut "1") are saved on it.
     */
    static String addEventOffline(Map<String, String> p) throws Exception {
        String id = p.getOrDefault("CalanderId", "0");
        boolean added = id.equals("0") || id.equals("");
        JSONObject row = added ? newRow(p) : own(id, p.get("UID"));
        boolean out = on(p.get("IsCheckedOut"));
        JSONObject status = out ? StandInServer.find("statuses", "StatusId", p.get("COStatusId")) : null;
        if (row == null || (out && status == null)) {
            return error("the queued event is not valid");
        }
        if (on(p.get("IsCheckedIn"))) {
            stamp(row, "CI", "IsCheckedIn", p.get("CIDatetime"), p.get("CILatitude"), p.get("CILongitude"), p.get("CIAccuracy"));
        }
        if (out) {
            stamp(row, "CO", "IsCheckedOut", p.get("CODatetime"), p.get("COLatitude"), p.get("COLongitude"), p.get("COAccuracy"));
            row.put("StatusId", status.getString("StatusId"));
            row.put("StatusName", status.getString("StatusName"));
            row.put("Notes", p.getOrDefault("CONote", ""));
        }
        if (added) {
            StandInServer.data.getJSONArray("calendar").put(row);
        }
        return success();
    }

    // ---- helpers ----

    /** Gives the seeded rows dated relative to today their Date and PlanMonth (see the top of this class). */
    static void datesFromToday() throws Exception {
        LocalDate today = LocalDate.now();
        JSONArray all = StandInServer.data.getJSONArray("calendar");
        for (int i = 0; i < all.length(); i++) {
            JSONObject row = all.getJSONObject(i);
            LocalDate date = row.has("DaysFromToday") ? today.plusDays(row.getInt("DaysFromToday"))
                    : row.has("MonthsFromThis") ? today.withDayOfMonth(1).plusMonths(row.getInt("MonthsFromThis"))
                    .withDayOfMonth(row.getInt("Day")) : null;
            if (date != null) {
                row.put("Date", date.toString());
                row.put("PlanMonth", date.withDayOfMonth(1).toString());
                for (String f : new String[]{"CIDatetime", "CODatetime"}) {
                    if (row.has(f)) {
                        row.put(f, date + " " + row.getString(f));
                    }
                }
            }
        }
    }

    static String success() throws Exception {
        return new JSONObject().put("ECOUNT", "Success").toString();
    }

    static String error(String why) throws Exception {
        return new JSONObject().put("ECOUNT", "Error: " + why).toString();
    }

    /** A flag is set when it is "1" or "true" in any case. */
    static boolean on(String flag) {
        return flag != null && (flag.equals("1") || flag.equalsIgnoreCase("true"));
    }

    static List<JSONObject> rowsOf(String uid, String year) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray all = StandInServer.data.getJSONArray("calendar");
        for (int i = 0; i < all.length(); i++) {
            JSONObject row = all.getJSONObject(i);
            if (row.optString("UID").equals(uid) && row.optString("Date").startsWith(year + "-")) {
                rows.add(row);
            }
        }
        rows.sort((a, b) -> a.optString("Date").compareTo(b.optString("Date")));
        return rows;
    }

    static JSONObject own(String id, String uid) throws Exception {
        JSONObject row = StandInServer.find("calendar", "CalanderId", id);
        return row != null && row.optString("UID").equals(uid) ? row : null;
    }

    static List<String> types(JSONObject row) {
        List<String> types = new ArrayList<>();
        String[][] names = {{"IsHoliday", "Holiday"}, {"IsLeave", "Leave"}, {"IsHalfLeave", "Half Leave"},
                {"IsOfficeWork", "Office Work"}, {"IsTour", "Tour"}};
        for (String[] n : names) {
            if (on(row.optString(n[0]))) {
                types.add(n[1]);
            }
        }
        // A planned day in a district is a tour there.
        if (types.isEmpty() && on(row.optString("IsPlaning"))) {
            types.add("Tour");
        }
        return types;
    }

    /** "yyyy-M-d" (a time part after a space or T is dropped) as yyyy-MM-dd, or null when it is no date. */
    static String ymd(String date) {
        try {
            String[] s = date.trim().split("[ T]")[0].split("-");
            return LocalDate.of(Integer.parseInt(s[0]), Integer.parseInt(s[1]), Integer.parseInt(s[2])).toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** A new event of the request's kind on its Date; a tour takes its client's and purpose's fields. Null when not valid. */
    static JSONObject newRow(Map<String, String> p) throws Exception {
        JSONObject user = StandInServer.find("users", "UID", p.get("UID"));
        String date = ymd(p.getOrDefault("Date", ""));
        boolean tour = on(p.get("IsTour"));
        JSONObject client = tour ? StandInServer.find("clients", "ClientId", p.get("ClientId")) : null;
        JSONObject purpose = tour ? StandInServer.find("purposes", "PurposeId", p.get("PurposeId")) : null;
        if (user == null || date == null || (tour && (client == null || purpose == null))) {
            return null;
        }
        int id = 0;
        JSONArray all = StandInServer.data.getJSONArray("calendar");
        for (int i = 0; i < all.length(); i++) {
            id = Math.max(id, Integer.parseInt(all.getJSONObject(i).getString("CalanderId")));
        }
        JSONObject row = new JSONObject();
        row.put("CalanderId", "" + (id + 1));
        row.put("UID", user.getString("UID"));
        row.put("Date", date);
        row.put("PlanMonth", date.substring(0, 8) + "01");
        for (String kind : KINDS) {
            row.put(kind, on(p.get(kind)) ? "1" : "0");
        }
        row.put("IsPlaning", "0");
        row.put("IsCheckedIn", "0");
        row.put("IsCheckedOut", "0");
        row.put("IsReschedule", "0");
        row.put("RescheduleDate", "");
        row.put("StatusName", "");
        row.put("Notes", "");
        row.put("IsFreeze", "0");
        String[] clientFields = {"ClientId", "CompanyName", "ContactPersonName", "MobileNo", "Town", "DistrictId", "DistrictName", "StateId"};
        for (String f : clientFields) {
            row.put(f, client == null ? "" : client.optString(f));
        }
        JSONObject state = client == null ? null : StandInServer.find("states", "StateId", client.optString("StateId"));
        row.put("StateName", state == null ? "" : state.getString("StateName"));
        row.put("PurposeId", purpose == null ? "" : purpose.getString("PurposeId"));
        row.put("Purpose", purpose == null ? "" : purpose.getString("Purpose"));
        return row;
    }

    /** Saves a check-in ("CI") or check-out ("CO"): its flag, time and place. */
    static void stamp(JSONObject row, String prefix, String flag, String time, String lat, String lon, String accuracy) throws Exception {
        row.put(flag, "1");
        row.put(prefix + "Datetime", time == null ? "" : time);
        row.put(prefix + "Latitude", lat == null ? "" : lat);
        row.put(prefix + "Longitude", lon == null ? "" : lon);
        row.put(prefix + "Accuracy", accuracy == null ? "" : accuracy);
    }
}
