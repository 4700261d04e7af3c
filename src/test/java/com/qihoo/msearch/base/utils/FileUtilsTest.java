package com.qihoo.msearch.base.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;

/** Sizes of map data, the continue-navigation file, the bounded histories and another app's settings file. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void sizesReadAsText() {
        assertEquals("512B", FileUtils.getDataSize(512));
        assertEquals("1.5K", FileUtils.getDataSize(1536));
        assertEquals("12.3M", FileUtils.getDataSize(12.3 * 1024 * 1024));
        assertEquals("2.00G", FileUtils.getDataSize(2L * 1024 * 1024 * 1024));
        assertEquals(2, FileUtils.getDataMB(1024 * 1024 + 1));
        assertEquals(1, FileUtils.getDataMB(1024 * 1024));
    }

    @Test
    public void savedNavigationIsReadBackAndDeleted() throws Exception {
        String dir = new File(folder.getRoot(), "navi").getPath();
        assertTrue(FileUtils.writeToSdCard(dir, "Navi.data", "{\"a\":\"导航\"}"));
        String path = dir + File.separator + "Navi.data";
        assertArrayEquals("{\"a\":\"导航\"}".getBytes("UTF-8"), FileUtils.readBytes(path));
        assertTrue(FileUtils.deleteFromSdCard(path));
        assertNull(FileUtils.readBytes(path));
    }

    @Test
    public void historiesKeepTheNewestWithinTheirBound() {
        BoundedLinkedList<Integer> list = new BoundedLinkedList<Integer>(3);
        for (int i = 1; i <= 5; i++) {
            list.addFirst(i);
        }
        assertEquals(new LinkedList<Integer>(java.util.Arrays.asList(5, 4, 3)), list);
        list.removeRange(1, 3);
        assertEquals(1, list.size());
    }

    @Test
    public void otherAppsSettingsAreRead() throws Exception {
        String xml = "<?xml version='1.0' encoding='utf-8' standalone='yes' ?><map>"
                + "<int name=\"amp_map\" value=\"3\" /><string name=\"city\">北京</string>"
                + "<boolean name=\"on\" value=\"true\" /></map>";
        HashMap<String, ?> map = XmlUtils.readMapXml(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        assertEquals(3, map.get("amp_map"));
        assertEquals("北京", map.get("city"));
        assertEquals(Boolean.TRUE, map.get("on"));
        assertFalse(map.containsKey("missing"));
    }
}
