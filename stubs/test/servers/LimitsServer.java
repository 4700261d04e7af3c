package servers;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;

/**
 * Stands in for the plate-limits (限行) list of http://buding.cn/download/360limits.xml (through the host's
 * proxy), which LimitsNumberUtils reads: an item per city of data/limits.json with its rule's page
 * (year_restriction_url, a page of SiteServer) and the numbers of today, tomorrow and days_to_go_2..6,
 * counted from the day the request comes in the host's time zone (the start's "clock" gives the device the
 * same): Monday to Friday take the city's "weekdays" in turn, Saturday and Sunday its "weekend".
 */
public final class LimitsServer {
    private static final String[] WEEK = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    private LimitsServer() {
    }

    public static void register(Servers servers) {
        servers.route("buding.cn", "/download/360limits.xml", (req, res) -> res.send(200, "text/xml; charset=utf-8",
                list(Calendar.getInstance()).getBytes(StandardCharsets.UTF_8)));
    }

    static String list(Calendar today) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><root>");
        for (JsonElement element : JsonParser.parseString(Servers.data("limits.json")).getAsJsonObject().getAsJsonArray("cities")) {
            JsonObject city = element.getAsJsonObject();
            xml.append("<item><city>").append(city.get("city").getAsString()).append("</city><year_restriction_url>")
                    .append(city.get("page").getAsString().replace("&", "&amp;")).append("</year_restriction_url>");
            Calendar day = (Calendar) today.clone();
            for (int i = 0; i < 7; i++, day.add(Calendar.DAY_OF_MONTH, 1)) {
                String tag = i == 0 ? "today" : i == 1 ? "tomorrow" : "days_to_go_" + i;
                int weekday = day.get(Calendar.DAY_OF_WEEK);
                String name = (i == 0 ? "今天 " : i == 1 ? "明天 " : (day.get(Calendar.MONTH) + 1) + "月" + day.get(Calendar.DAY_OF_MONTH) + "日 ")
                        + WEEK[weekday - 1];
                String numbers = weekday == Calendar.SATURDAY || weekday == Calendar.SUNDAY ? city.get("weekend").getAsString()
                        : city.getAsJsonArray("weekdays").get(weekday - Calendar.MONDAY).getAsString();
                xml.append('<').append(tag).append('>').append(name).append("</").append(tag).append('>')
                        .append('<').append(tag).append("_num>").append(numbers).append("</").append(tag).append("_num>");
            }
            xml.append("</item>");
        }
        return xml.append("</root>").toString();
    }
}
