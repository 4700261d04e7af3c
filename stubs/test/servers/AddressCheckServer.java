package servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Stands in for the address-check service of the search plug-in's host check (AntiFraud, souplugin's network
 * diagnosis): https://safe.m.360cdn.cn/info.php?addr=&all=1&userid= (the servers' https port). It answers
 * {errno, ip, ips}: ips are the addresses that this machine's name lookup (the hosts file) gives the search host
 * m.haosou.com, errno is 1 when the asked address is one of them (else 0, with ip the first of them).
 */
public final class AddressCheckServer {
    private AddressCheckServer() {
    }

    public static void register(Servers servers) {
        servers.route("safe.m.360cdn.cn", "/info.php", (req, res) -> {
            JsonArray ips = new JsonArray();
            try {
                for (InetAddress address : InetAddress.getAllByName("m.haosou.com")) {
                    ips.add(address.getHostAddress());
                }
            } catch (UnknownHostException e) {
                res.text(503, "the search host does not resolve");
                return;
            }
            String addr = req.param("addr");
            JsonObject answer = new JsonObject();
            answer.addProperty("errno", addr != null && ips.contains(new JsonPrimitive(addr)) ? 1 : 0);
            answer.addProperty("ip", ips.get(0).getAsString());
            answer.add("ips", ips);
            res.json(answer);
        });
    }
}
