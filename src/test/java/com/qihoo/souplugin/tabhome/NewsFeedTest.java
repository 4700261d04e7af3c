package com.qihoo.souplugin.tabhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.qihoo.msearch.activity.AppGlobal;
import com.qihoo.souplugin.ThisMachine;
import com.qihoo.souplugin.tabhome.json.HomeNewsBean;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/** The home news feed: a reply of the feed server becomes the cards of the home list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NewsFeedTest {
    private HttpServer server;
    private String body;

    @Before
    public void setUp() throws Exception {
        ThisMachine.pointServersHere();
        AppGlobal.setApp(RuntimeEnvironment.getApplication());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/home?action=1";
    }

    /** Runs the request and waits for its answer on the main thread; null when it failed. */
    private List<HomeNewsBean> request() throws InterruptedException {
        final List<List<HomeNewsBean>> answer = new ArrayList<>();
        final boolean[] done = {false};
        HomeMsgModel.getInstance().requestNewsData("1", false, url(), 0, new HomeMsgModel.requestCallBack() {
            @Override
            public void onFailed() {
                done[0] = true;
            }

            @Override
            public void onSuccess(ArrayList<HomeNewsBean> data, int pageCount) {
                // A refresh puts the new cards at the head of the model's list.
                answer.add(new ArrayList<>(data.subList(0, pageCount)));
                done[0] = true;
            }
        });
        for (int i = 0; i < 500 && !done[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer", done[0]);
        return answer.isEmpty() ? null : answer.get(0);
    }

    private static String news(String title, String style) {
        return "{\"data_type\":\"info_flow\",\"style\":\"" + style + "\",\"t\":\"" + title + "\",\"u\":\"http://news.test/"
                + title + "\",\"p\":\"1500000000\",\"enable_dislike\":\"1\"}";
    }

    private static String card(String showType, int queries) {
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < queries; i++) {
            list.append(i == 0 ? "" : ",").append("{\"query\":\"q").append(i).append("\",\"hot\":\"").append(100 - i).append("\"}");
        }
        return "{\"data_type\":\"hot\",\"show_type\":\"" + showType + "\",\"system\":\"Hot\",\"list\":[" + list + "]}";
    }

    @Test
    public void theFeedRepliesBecomeHomeCardsInTheirLayouts() throws Exception {
        body = "{\"errno\":0,\"data\":{\"other\":\"next-page\",\"last_head_key\":\"k1\",\"list\":[" + news("first", "large-img") + ","
                + news("second", "video") + "," + card("list", 5) + "," + news("third", "right-img") + "]}}";

        List<HomeNewsBean> cards = request();

        assertEquals(4, cards.size());
        assertEquals(2003, cards.get(0).getApp_view_type());
        assertEquals("first", cards.get(0).getT());
        assertEquals("youlike", cards.get(0).getApp_channel());
        assertEquals(2009, cards.get(1).getApp_view_type());
        assertEquals(2010, cards.get(2).getApp_view_type());
        assertEquals("q0", cards.get(2).getList().get(0).getQuery());
        assertEquals(2004, cards.get(3).getApp_view_type());
        assertEquals(4, cards.get(3).getApp_view_position());
        assertEquals("next-page", HomeMsgModel.getInstance().getOtherStr());
    }

    @Test
    public void cardsTooSmallForTheirLayoutAreDroppedAndABadReplyFails() throws Exception {
        body = "{\"errno\":0,\"data\":{\"last_head_key\":\"k2\",\"list\":[" + card("list", 4) + "," + card("block", 5) + "," + card("block", 6) + "]}}";
        List<HomeNewsBean> cards = request();
        assertEquals(1, cards.size());
        assertEquals(2002, cards.get(0).getApp_view_type());

        body = "<html>not a feed</html>";
        assertNull(request());
    }
}
