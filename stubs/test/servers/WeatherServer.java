package servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Stands in for the weather service (http://weather.example/sed_api_weather_info.php of Weather1Utils, through
 * the host's proxy). The city of the asked adcode is the one of data/weather.json whose adcode, without
 * its trailing zeros, begins it (110000: 110000 and 110101). The service answers its forecast days dated from the
 * day asked on (the host's time zone, which the start's "clock" gives the device too) as {"weather":[{date,
 * info:{day,night:{weather,weather_name,temperature}}}],"realtime":{weather,weather_name} (today's day or,
 * before 6 and from 18 o'clock, its night),"air":{aqi}}; a city that the data lacks gets {"weather":[]}.
 */
public final class WeatherServer {
    private WeatherServer() {
    }

    public static void register(Servers servers) {
        servers.route("weather.example", "/sed_api_weather_info.php", (req, res) -> res.json(forecast(req.param("adcode"))));
    }

    /** The city of data/weather.json that holds the adcode, or null. */
    private static JsonObject city(String adcode) {
        for (JsonElement each : JsonParser.parseString(Servers.data("weather.json")).getAsJsonObject().getAsJsonArray("cities")) {
            String prefix = each.getAsJsonObject().get("adcode").getAsString().replaceFirst("(00)+$", "");
            if (adcode != null && adcode.startsWith(prefix)) {
                return each.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonObject forecast(String adcode) {
        JsonObject answer = new JsonObject();
        JsonArray weather = new JsonArray();
        answer.add("weather", weather);
        JsonObject city = city(adcode);
        if (city == null) {
            return answer;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar day = Calendar.getInstance();
        int hour = day.get(Calendar.HOUR_OF_DAY);
        for (JsonElement info : city.getAsJsonArray("days")) {
            JsonObject base = new JsonObject();
            base.addProperty("date", format.format(day.getTime()));
            base.add("info", info);
            weather.add(base);
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        JsonObject now = city.getAsJsonArray("days").get(0).getAsJsonObject().getAsJsonObject(hour >= 6 && hour < 18 ? "day" : "night");
        JsonObject realtime = new JsonObject();
        realtime.add("weather", now.get("weather"));
        realtime.add("weather_name", now.get("weather_name"));
        answer.add("realtime", realtime);
        JsonObject air = new JsonObject();
        air.add("aqi", city.get("aqi"));
        answer.add("air", air);
        return answer;
    }
}
