import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the service stand-in (StandInServer): the operations for the sales and outstanding reports.
 * Seed tables: "reportFigures" (one row per UID, client and month "yyyy-MM": SalesTarget, SalesActual,
 * CollectionTarget, CollectionActual, in lakhs), "reportOutstanding" (per UID and client, seven slab amounts),
 * "reportSlabs" (the seven slab names) and "reportBranches" (the branch of each district).
 * A user's report month is the latest month of his figures; his year is the April-March year that holds it.
 * Y_TGT / Y_ACT sum the sales targets / actuals of that year, the M figures are the report month's;
 * a year view has one row per April-March year (newest first) with the sales actuals per month.
 * Party, state-branch and district rows group the user's clients by the shared clients, districts, states
 * and branches tables.
 */
class ReportOps {

    static final String[] MONTHS = {"JAN", "FEB", "MAR", "APR", "MAY", "JUNE", "JULY", "AUG", "SEP", "OCT", "NOV", "DEC"};

    static void register() {
        StandInServer.OPERATIONS.put("storeA_GetMyTargetReport", ReportOps::myTarget);
        StandInServer.OPERATIONS.put("storeA_GetMyPartiesReport", p -> grouped(p, "party"));
        StandInServer.OPERATIONS.put("storeA_GetStateWiseReport", p -> grouped(p, "state"));
        StandInServer.OPERATIONS.put("storeA_GetDistrictWiseReport", p -> grouped(p, "district"));
        StandInServer.OPERATIONS.put("storeA_GetMyPartyWiseReport", p -> yearView(null, "party", p.get("ClientID")));
        StandInServer.OPERATIONS.put("storeA_GetSingelStateReport", p -> yearView(p.get("UID"), "state", p.get("BranchId")));
        StandInServer.OPERATIONS.put("storeA_GetSingleDistrictReport", p -> yearView(p.get("UID"), "district", p.get("DistrictId")));
        StandInServer.OPERATIONS.put("storeA_GetOutStandingColumnName", p -> StandInServer.ecount(StandInServer.data.getJSONArray("reportSlabs").getJSONObject(0)));
        StandInServer.OPERATIONS.put("storeA_GetOutStandingPartyWiseReport", p -> outstanding(p, "party"));
        StandInServer.OPERATIONS.put("storeA_GetOutStandingStateWiseReport", p -> outstanding(p, "state"));
        StandInServer.OPERATIONS.put("storeA_GetOutStandingDistrictWiseReport", p -> outstanding(p, "district"));
    }

    /** A client's names and ids as the report rows carry them. */
    static JSONObject client(String clientId) throws Exception {
        JSONObject c = StandInServer.find("clients", "ClientId", clientId);
        JSONObject state = StandInServer.find("states", "StateId", c.getString("StateId"));
        JSONObject branch = StandInServer.find("branches", "BranchId",
                StandInServer.find("reportBranches", "DistrictId", c.getString("DistrictId")).getString("BranchId"));
        return new JSONObject().put("ClientId", clientId).put("CompanyName", c.getString("CompanyName"))
                .put("DistrictId", c.getString("DistrictId")).put("DistrictName", c.getString("DistrictName"))
                .put("StateId", c.getString("StateId")).put("StateName", state.getString("StateName"))
                .put("BranchId", branch.getString("BranchId")).put("BranchName", branch.getString("BranchName"));
    }

    /** The id a client is grouped under: itself, its branch, or its district. */
    static String key(JSONObject client, String by) throws Exception {
        return client.getString(by.equals("party") ? "ClientId" : by.equals("state") ? "BranchId" : "DistrictId");
    }

    static List<JSONObject> rows(String table, String uid) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        JSONArray rows = StandInServer.data.getJSONArray(table);
        for (int i = 0; i < rows.length(); i++) {
            if (uid == null || rows.getJSONObject(i).getString("UID").equals(uid)) {
                out.add(rows.getJSONObject(i));
            }
        }
        return out;
    }

    /** April-March year of a "yyyy-MM" month, as "2025-26". */
    static String year(String month) {
        int y = Integer.parseInt(month.substring(0, 4));
        int start = Integer.parseInt(month.substring(5, 7)) >= 4 ? y : y - 1;
        return start + "-" + String.format("%02d", (start + 1) % 100);
    }

    static String text(BigDecimal d) {
        return d.signum() == 0 ? "0" : d.stripTrailingZeros().toPlainString();
    }

    static BigDecimal num(JSONObject row, String field) throws Exception {
        return new BigDecimal(row.getString(field));
    }

    /** Sums the year and report-month figures of the given rows into the named fields. */
    static void figures(JSONObject out, List<JSONObject> rows, String reportMonth, String... names) throws Exception {
        BigDecimal[] s = {BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO};
        for (JSONObject r : rows) {
            if (year(r.getString("Month")).equals(year(reportMonth))) {
                s[0] = s[0].add(num(r, "SalesTarget"));
                s[1] = s[1].add(num(r, "SalesActual"));
            }
            if (r.getString("Month").equals(reportMonth)) {
                s[2] = s[2].add(num(r, "SalesTarget"));
                s[3] = s[3].add(num(r, "SalesActual"));
                s[4] = s[4].add(num(r, "CollectionTarget"));
                s[5] = s[5].add(num(r, "CollectionActual"));
            }
        }
        for (int i = 0; i < 6; i++) {
            out.put(names[i], text(s[i]));
        }
    }

    static String reportMonth(List<JSONObject> rows) throws Exception {
        String m = "";
        for (JSONObject r : rows) {
            if (r.getString("Month").compareTo(m) > 0) {
                m = r.getString("Month");
            }
        }
        return m;
    }

    static String myTarget(Map<String, String> p) throws Exception {
        List<JSONObject> mine = rows("reportFigures", p.get("UID"));
        if (mine.isEmpty()) {
            return StandInServer.ecount();
        }
        JSONObject out = new JSONObject();
        figures(out, mine, reportMonth(mine), "YLYTGT", "NETSALESYTD", "SALESTARGET", "ACTUALSALES", "COLLECTIONTARGET", "ACTUALCOLLECTION");
        return StandInServer.ecount(out);
    }

    static String grouped(Map<String, String> p, String by) throws Exception {
        List<JSONObject> mine = rows("reportFigures", p.get("UID"));
        String month = reportMonth(mine);
        Map<String, JSONObject> heads = new LinkedHashMap<>();
        Map<String, List<JSONObject>> groups = new LinkedHashMap<>();
        for (JSONObject r : mine) {
            JSONObject c = client(r.getString("ClientId"));
            heads.putIfAbsent(key(c, by), c);
            groups.computeIfAbsent(key(c, by), k -> new ArrayList<>()).add(r);
        }
        List<JSONObject> out = new ArrayList<>();
        for (String k : groups.keySet()) {
            JSONObject c = heads.get(k);
            JSONObject row = new JSONObject();
            if (by.equals("party")) {
                for (String f : new String[]{"ClientId", "CompanyName", "DistrictName", "BranchName", "StateName"}) {
                    row.put(f, c.getString(f));
                }
                figures(row, groups.get(k), month, "Y_TGT", "Y_ACT", "SALES_M_TGT", "SALES_M_ACT", "COLLECTION_M_TGT", "COLLECTION_M_ACT");
            } else {
                for (String f : by.equals("state") ? new String[]{"StateId", "StateName", "BranchName", "BranchId"}
                        : new String[]{"DistrictId", "DistrictName", "StateName"}) {
                    row.put(f, c.getString(f));
                }
                figures(row, groups.get(k), month, "SALES_Y_TGT", "SALES_Y_ACT", "SALES_M_TGT", "SALES_M_ACT", "COLLECTION_M_TGT", "COLLECTION_M_ACT");
            }
            out.add(row);
        }
        return StandInServer.ecount(out.toArray(new JSONObject[0]));
    }

    /** Sales actuals per month, one row per April-March year, of the (user's) clients grouped under id. */
    static String yearView(String uid, String by, String id) throws Exception {
        Map<String, BigDecimal[]> years = new LinkedHashMap<>();
        JSONObject head = null;
        List<JSONObject> mine = rows("reportFigures", uid);
        mine.sort((a, b) -> b.optString("Month").compareTo(a.optString("Month")));
        for (JSONObject r : mine) {
            JSONObject c = client(r.getString("ClientId"));
            if (key(c, by).equals(id)) {
                head = c;
                BigDecimal[] m = years.computeIfAbsent(year(r.getString("Month")), k -> new BigDecimal[12]);
                int i = Integer.parseInt(r.getString("Month").substring(5, 7)) - 1;
                m[i] = (m[i] == null ? BigDecimal.ZERO : m[i]).add(num(r, "SalesActual"));
            }
        }
        List<JSONObject> out = new ArrayList<>();
        for (Map.Entry<String, BigDecimal[]> y : years.entrySet()) {
            JSONObject row = new JSONObject();
            String[] ids = by.equals("party") ? new String[]{"ClientId", "CompanyName"}
                    : by.equals("state") ? new String[]{"BranchId", "BranchName"} : new String[]{"DistrictId", "DistrictName"};
            for (String f : ids) {
                row.put(f, head.getString(f));
            }
            row.put("Year", y.getKey());
            BigDecimal total = BigDecimal.ZERO;
            for (int i = 0; i < 12; i++) {
                BigDecimal v = y.getValue()[i] == null ? BigDecimal.ZERO : y.getValue()[i];
                row.put(MONTHS[i], text(v));
                total = total.add(v);
            }
            row.put("TOTAL", text(total));
            out.add(row);
        }
        return StandInServer.ecount(out.toArray(new JSONObject[0]));
    }

    static String outstanding(Map<String, String> p, String by) throws Exception {
        Map<String, JSONObject> heads = new LinkedHashMap<>();
        Map<String, BigDecimal[]> sums = new LinkedHashMap<>();
        for (JSONObject r : rows("reportOutstanding", p.get("UID"))) {
            JSONObject c = client(r.getString("ClientId"));
            heads.putIfAbsent(key(c, by), c);
            BigDecimal[] s = sums.computeIfAbsent(key(c, by), k -> new BigDecimal[7]);
            JSONArray a = r.getJSONArray("Amounts");
            for (int i = 0; i < 7; i++) {
                s[i] = (s[i] == null ? BigDecimal.ZERO : s[i]).add(new BigDecimal(a.getString(i)));
            }
        }
        List<JSONObject> out = new ArrayList<>();
        for (String k : sums.keySet()) {
            JSONObject row = new JSONObject();
            for (int i = 0; i < 7; i++) {
                // State_Outstanding_Wise reads its sixth slab as Slab6CR.
                row.put("Slab" + (i + 1) + (i == 5 && by.equals("state") ? "CR" : "DB"), text(sums.get(k)[i]));
            }
            String[] ids = by.equals("party") ? new String[]{"ClientId", "CompanyName", "DistrictName", "BranchName", "StateName"}
                    : by.equals("state") ? new String[]{"StateId", "StateName", "BranchName"} : new String[]{"DistrictId", "DistrictName", "StateName"};
            for (String f : ids) {
                row.put(f, heads.get(k).getString(f));
            }
            out.add(row);
        }
        return StandInServer.ecount(out.toArray(new JSONObject[0]));
    }
}
