package servers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Stands in for the calendar server of the map home's commute popup (http://workday.example/cms/map/app/
 * nav/workday.json, reached through the host's proxy setting): each day from a month before the day asked
 * (the day the request comes in the host's time zone, which the start's "clock" gives the device too, as the app
 * asks for no other) to two months after, by its yyyyMMdd date, is
 * "0" for a working day and "1" for a weekend day or a public holiday of data/workday.json (month and day).
 */
public final class WorkdayServer {
    private final Set<String> holidays = new HashSet<>();

    private WorkdayServer() {
        try {
            JSONArray days = new JSONObject(Servers.data("workday.json")).getJSONArray("holidays");
            for (int i = 0; i < days.length(); i++) {
                holidays.add(days.getString(i));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void register(Servers servers) {
        WorkdayServer calendar = new WorkdayServer();
        servers.route("workday.example", "/cms/map/app/nav/workday.json", (req, res) -> res.json(calendar.around(Calendar.getInstance())));
    }

    JSONObject around(Calendar day) {
        SimpleDateFormat date = new SimpleDateFormat("yyyyMMdd", Locale.US);
        SimpleDateFormat monthDay = new SimpleDateFormat("MMdd", Locale.US);
        Calendar at = (Calendar) day.clone();
        at.add(Calendar.MONTH, -1);
        Calendar end = (Calendar) day.clone();
        end.add(Calendar.MONTH, 2);
        JSONObject answer = new JSONObject();
        try {
            for (; !at.after(end); at.add(Calendar.DAY_OF_MONTH, 1)) {
                int weekday = at.get(Calendar.DAY_OF_WEEK);
                boolean rest = weekday == Calendar.SATURDAY || weekday == Calendar.SUNDAY
                        || holidays.contains(monthDay.format(at.getTime()));
                answer.put(date.format(at.getTime()), rest ? "1" : "0");
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return answer;
    }
}
