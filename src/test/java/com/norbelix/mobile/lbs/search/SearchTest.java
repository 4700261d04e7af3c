package com.norbelix.mobile.lbs.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.norbelix.mobile.lbs.LoopbackServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

/** Keyword, POI and region search: the request that Search builds and the result it hands back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SearchTest {
    private LoopbackServer server;
    private final SearchResult[] results = new SearchResult[2];

    private final Search.SearchListener listener = new Search.SearchListener() {
        public void onSearchResult(SearchResult r) { results[0] = r; }
        public void onSearchPoi(SearchResult r) { results[1] = r; }
        public void onSearchSuggestion(SearchResult r) { }
        public void onSearchNearby(SearchResult r) { results[0] = r; }
        public void onSearchMapPoi(SearchResult r) { }
        public void onSearchMapDti(SearchResult r) { }
        public void onSearchBus(SearchResult r) { }
    };

    @Before
    public void setUp() throws Exception {
        server = new LoopbackServer();
        Search.server = "http://" + server.authority();
    }

    @After
    public void tearDown() {
        server.close();
    }

    private SearchResult await(int index) throws InterruptedException {
        for (int i = 0; i < 200 && results[index] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return results[index];
    }

    @Test
    public void keywordSearchSendsCityLocationAndPageAndParsesPois() throws Exception {
        server.answer(200, "{\"totalcount\":2,\"list\":[{\"pguid\":\"a1\",\"name\":\"Cafe One\",\"x\":116.4,"
                + "\"y\":39.9,\"adcode\":110105,\"tel\":\"123\"},{\"pguid\":\"a2\",\"name\":\"Cafe Two\"}]}");
        Search search = new Search(null, listener);
        search.setCityName("Beijing");
        search.setLocation(39.9, 116.4);
        Map<String, String> extra = new HashMap<String, String>();
        extra.put("business_switch", "1");
        search.search("cafe", 1, 30, extra);

        SearchResult result = await(0);
        assertNotNull(result);
        assertEquals(0, result.getStatus());
        assertEquals("cafe", result.getKeyword());
        assertEquals(2, result.getTotalPoiCount());
        assertEquals("a1", result.getList().get(0).pid);
        assertEquals(110105, result.getList().get(0).adminCode);
        assertEquals("123", result.getList().get(0).telephone);
        String request = server.requests.get(0);
        assertTrue(request, request.startsWith("/search?pkg="));
        assertTrue(request, request.contains("src=map_app&cityname=Beijing&mylat=39.9&mylng=116.4&keyword=cafe"
                + "&page=1&pagesize=30&business_switch=1"));
        assertTrue(request, request.contains("&apikey=") && request.contains("&sn="));
    }

    @Test
    public void poiSearchKeepsThePidAndServerErrorsBecomeTheStatus() throws Exception {
        server.answer(200, "{\"code\":10003}");
        new Search(null, listener).searchPoi("pid-9");
        SearchResult result = await(1);
        assertEquals("pid-9", result.getPid());
        assertEquals(10003, result.getStatus());
        assertNull(result.getList());
        assertTrue(server.requests.get(0).contains("pguid=pid-9"));
    }

    @Test
    public void regionSearchSendsTheBoundsAndAFailedRequestGivesStatusOne() throws Exception {
        server.answer(404, "");
        new Search(null, listener).searchRegin("park", 39.8, 116.3, 40.0, 116.5, 0, 30, null);
        assertEquals(1, await(0).getStatus());
        assertTrue(server.requests.get(0).contains("region=116.3%2C39.8%3B116.5%2C40.0"));
    }
}
