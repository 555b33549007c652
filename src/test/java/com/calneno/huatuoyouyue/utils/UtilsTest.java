package com.calneno.huatuoyouyue.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.ImageView;

import com.calneno.huatuoyouyue.AppTestBase;
import com.calneno.huatuoyouyue.utils.syncloadbmp.ImageLoader;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class UtilsTest extends AppTestBase {

    @Test
    public void scheduleDaysConvertBetweenTheServersAndTheAppsFormsWithTheirWeekdays() {
        assertEquals("20261217", CommonUtil.strDateToStr("2026-12-17"));
        assertEquals("2026-12-17", CommonUtil.strToDateStr("20261217"));
        assertEquals("周四", CommonUtil.getWeekByStr2("20261217"));
        assertEquals("星期日", CommonUtil.getWeekByStr("2026-12-20"));
    }

    @Test
    public void timePastIsToldInTheLargestWholeUnit() {
        long now = System.currentTimeMillis() / 1000;
        assertEquals("刚刚", CommonUtil.getTimePastDescribe2(now - 59));
        assertEquals("2分钟前", CommonUtil.getTimePastDescribe2(now - 150));
        assertEquals("3小时前", CommonUtil.getTimePastDescribe2(now - 3 * 3600 - 5));
        assertEquals("29天前", CommonUtil.getTimePastDescribe2(now - 29 * 86400 - 5));
        assertEquals("1970-01-02", CommonUtil.getTimePastDescribe2(86400 + 3600));
    }

    @Test
    public void desTextTheAppEncryptsComesBackWithTheSharedKeyOnly() throws Exception {
        String sealed = DES.encryptDES("u1001:token", "htyy2017");
        assertEquals("u1001:token", DES.decryptDES(sealed, "htyy2017"));
        try {
            assertEquals("u1001:token", DES.decryptDES(sealed, "otherkey"));
            throw new AssertionError("decrypted with another key");
        } catch (Exception expected) {
        }
    }

    @Test
    public void pictureLoadedOnceShowsAgainWithoutTheServer() {
        ImageLoader loader = new ImageLoader(RuntimeEnvironment.getApplication());
        String url = server.url() + "image/guide/1.jpg";
        ImageView first = new ImageView(RuntimeEnvironment.getApplication());
        loader.DisplayImage(url, first, false);
        waitFor(() -> first.getDrawable() != null);

        server.stop();
        ImageView second = new ImageView(RuntimeEnvironment.getApplication());
        new ImageLoader(RuntimeEnvironment.getApplication()).DisplayImage(url, second, false);
        waitFor(() -> second.getDrawable() != null);
        assertNotNull(second.getDrawable());
    }
}
