package com.qihoo.shenbian.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import com.qihoo.haosou.msearchpublic.util.FileSaver;
import com.qihoo.msearch.base.utils.HttpManager;
import com.qihoo.shenbian.QihooApplication;
import com.qihoo.shenbian._public.eventdefs.GlobalEvents;
import com.qihoo.shenbian.bean.LifeServiceBean;
import com.qihoo.shenbian.bean.gson.SortBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/** The nearby categories and life services: read from the saved copy, else from the bundled default. */
@RunWith(RobolectricTestRunner.class)
@Config(application = QihooApplication.class)
public class NetConfigMgrTest {

    /** The application's buses and its request queue end with it, so later tests start clean. */
    @After
    public void tearDown() throws Exception {
        QihooApplication.getInstance().onTerminate();
        Field queue = HttpManager.class.getDeclaredField("httpmanager");
        queue.setAccessible(true);
        queue.set(null, null);
    }

    @Test
    public void bundledCategoriesLoadAndTheWorkingCopyResetsToThem() {
        QihooApplication app = QihooApplication.getInstance();
        new NetConfigMgr(app).loadDataFromJSON("sort.json");
        SortBean sort = app.getSortBean();
        assertEquals(4, sort.getSort_header().size());
        assertEquals("美食", sort.getSort_header().get(0).getTitle());
        assertEquals(0, sort.getSort_header().get(0).getShenbian_native());
        SortBean.SortCatesType food = sort.getSort_cates().get(0);
        assertEquals("美食", food.getType());
        assertEquals("火锅", food.getDetail().get(0).getTitle());

        sort.getSort_header().get(0).title = "Changed";
        app.onEventBackgroundThread(new GlobalEvents.ModifySortData());
        assertNotSame(sort, app.getSortBean());
        assertEquals("美食", app.getSortBean().getSort_header().get(0).getTitle());
    }

    @Test
    public void aSavedCopyWinsAndABrokenOneFallsBackToTheDefault() {
        QihooApplication app = QihooApplication.getInstance();
        FileSaver saver = new FileSaver(app);
        saver.SaveJsonToFile("sort.json", "{\"sort_header\":[{\"id\":\"bank\",\"title\":\"Banks\",\"radius\":800}],\"sort_cates\":[]}");
        new NetConfigMgr(app).loadDataFromJSON("sort.json");
        assertEquals("Banks", app.getSortBean().getSort_header().get(0).getTitle());
        assertEquals(800, app.getSortBean().getSort_header().get(0).getRadius());

        saver.SaveJsonToFile("sort.json", "{not json");
        new NetConfigMgr(app).loadDataFromJSON("sort.json");
        assertEquals("美食", app.getSortBean().getSort_header().get(0).getTitle());
    }

    @Test
    public void bundledLifeServicesLoad() {
        QihooApplication app = QihooApplication.getInstance();
        new NetConfigMgr(app).loadDataFromJSON("lifeservice.json");
        LifeServiceBean.LifeService.LifeContent charge = app.getLifeServiceBean().getLifeservice().get(0).getContent().get(1);
        assertEquals("charge", charge.getHandler());
    }
}
