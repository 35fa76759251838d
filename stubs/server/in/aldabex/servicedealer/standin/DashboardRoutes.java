/*
 * Stand-in API routes of the dashboard (see StubServer): the figures of the signed-in dealer, computed from the
 * records of stubs/data/dashboard.json over the period asked. A record's date is "days_ago" days before today, so
 * the current month and year always hold data.
 *   etc/dashboard/main          one row per figure with records in the period: count and average value
 *   etc/dashboard/inner         the average value per month of the period, or per day of the current month
 *   etc/dashboard/inner-column  the records of one month (or one day), sorted by "Date" or "Value"
 * The period: from_date..to_date (dd-MM-yyyy) when both are given, else the current month when month is "true",
 * else the current year, up to today.
 */
package in.aldabex.servicedealer.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

final class DashboardRoutes {
    private static final DateTimeFormatter APP_DATE = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-M-d");

    private DashboardRoutes() {
    }

    static void register(StubServer s) {
        s.route("POST", "V1/etc/dashboard/main", req -> {
            JSONObject body = req.json();
            List<JSONObject> records = records(req.customer(), null);
            LocalDate[] period = period(body);
            JSONArray result = new JSONArray();
            JSONArray figures = StubServer.data("dashboard").getJSONArray("figures");
            for (int i = 0; i < figures.length(); i++) {
                JSONObject figure = figures.getJSONObject(i);
                List<JSONObject> inPeriod = within(records, figure.getString("key"), period[0], period[1]);
                if (!inPeriod.isEmpty()) {
                    result.put(new JSONObject().put("key", figure.getString("key"))
                            .put("title", figure.getString("title"))
                            .put("count", inPeriod.size()).put("avg", average(inPeriod)));
                }
            }
            return StubServer.ok(new JSONObject().put("result", result));
        });
        s.route("POST", "V1/etc/dashboard/inner", req -> {
            JSONObject body = req.json();
            List<JSONObject> records = records(req.customer(), body.optString("type"));
            LocalDate[] period = period(body);
            boolean byDay = "true".equals(body.optString("month")) && !hasRange(body);
            JSONArray result = new JSONArray();
            LocalDate start = byDay ? period[0] : period[0].withDayOfMonth(1);
            for (LocalDate d = start; !d.isAfter(period[1]); d = byDay ? d.plusDays(1) : d.plusMonths(1)) {
                LocalDate end = byDay ? d : d.plusMonths(1).minusDays(1);
                JSONObject row = new JSONObject().put("year", d.getYear()).put("month_id", d.getMonthValue())
                        .put("month", d.getMonth().getDisplayName(TextStyle.SHORT, Locale.ENGLISH))
                        .put("avg", average(within(records, null, max(d, period[0]), min(end, period[1]))));
                result.put(byDay ? row.put("date", d.getDayOfMonth()) : row);
            }
            return StubServer.ok(new JSONObject().put("result", result));
        });
        s.route("POST", "V1/etc/dashboard/inner-column", req -> {
            JSONObject body = req.json();
            List<JSONObject> records = records(req.customer(), body.optString("type"));
            boolean day = "true".equals(body.optString("month"));
            String date = body.optString("date");
            LocalDate from;
            LocalDate to;
            if (date.isEmpty()) {
                LocalDate[] period = period(new JSONObject().put("month", body.optString("month")));
                from = period[0];
                to = period[1];
            } else {
                from = day ? LocalDate.parse(date, DAY) : LocalDate.parse(date, DAY).withDayOfMonth(1);
                to = day ? from : from.plusMonths(1).minusDays(1);
            }
            List<JSONObject> rows = within(records, null, from, to);
            String sortBy = body.optString("sort_by");
            if ("Date".equals(sortBy)) {
                rows.sort(Comparator.comparing((JSONObject r) -> r.optString("date")).reversed());
            } else if ("Value".equals(sortBy)) {
                rows.sort(Comparator.comparingDouble((JSONObject r) -> r.optDouble("value")).reversed());
            }
            return StubServer.ok(new JSONObject().put("result", new JSONArray(rows)));
        });
    }

    private static boolean hasRange(JSONObject body) {
        return !body.optString("from_date").isEmpty() && !body.optString("to_date").isEmpty();
    }

    /** The first and last day of the period the body asks for. */
    private static LocalDate[] period(JSONObject body) {
        LocalDate today = LocalDate.now();
        if (hasRange(body)) {
            return new LocalDate[]{LocalDate.parse(body.optString("from_date"), APP_DATE),
                    LocalDate.parse(body.optString("to_date"), APP_DATE)};
        }
        if ("true".equals(body.optString("month"))) {
            return new LocalDate[]{today.withDayOfMonth(1), today};
        }
        return new LocalDate[]{today.withDayOfYear(1), today};
    }

    /** The dealer's records (of one type, unless null), each with its "date" (yyyy-MM-dd) worked out. */
    private static List<JSONObject> records(JSONObject dealer, String type) throws JSONException {
        JSONArray all = StubServer.data("dashboard").getJSONArray("records");
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject r = all.getJSONObject(i);
            if (r.getInt("dealer") == dealer.getInt("id") && (type == null || type.equals(r.getString("type")))) {
                LocalDate date = LocalDate.now().minusDays(r.getInt("days_ago"));
                list.add(new JSONObject().put("type", r.getString("type")).put("name", r.getString("name"))
                        .put("date", date.toString()).put("value", r.getDouble("value")));
            }
        }
        return list;
    }

    private static List<JSONObject> within(List<JSONObject> records, String type, LocalDate from, LocalDate to) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject r : records) {
            LocalDate date = LocalDate.parse(r.optString("date"));
            if ((type == null || type.equals(r.optString("type"))) && !date.isBefore(from) && !date.isAfter(to)) {
                list.add(r);
            }
        }
        return list;
    }

    /** The average value, to two decimals; 0 when there is none. */
    private static double average(List<JSONObject> records) {
        double sum = 0;
        for (JSONObject r : records) {
            sum += r.optDouble("value");
        }
        return records.isEmpty() ? 0 : Math.round(sum / records.size() * 100) / 100.0;
    }

    private static LocalDate max(LocalDate a, LocalDate b) {
        return a.isAfter(b) ? a : b;
    }

    private static LocalDate min(LocalDate a, LocalDate b) {
        return a.isBefore(b) ? a : b;
    }
}
