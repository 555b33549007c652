/*
 * Checks how a Reply handler given to ServerProxy or HttpUtil reports a failed request. Each test
 * starts the request, waits until the handler's done flag is set, then checks success, status and
 * the latest toast recorded by Robolectric.
 */
package com.calneno.huatuoyouyue.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.calneno.huatuoyouyue.AppTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class BaseAsyncResponseHandlerTest extends AppTestBase {

    @Test
    public void notLoggedInReplyFailsAndShowsTheServerMessage() throws Exception {
        Reply h = new Reply();
        // With alerts on, the shown toast must carry the server's own message, read from s.m of
        // the reply's JSON.
        h.defaultShowAlert = true;
        ServerProxy.getInstance().getUserInfo(h);
        // The assertions below need the finished reply, so the test waits for the callback first.
        waitFor(() -> h.done);
        assertFalse(h.isSuccess());
        assertEquals(ServerProxy.RESULT_NOT_LOGIN, h.getStatu());
        assertEquals(h.getJOject().getJSONObject("s").getString("m"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void quietHandlerShowsNoMessage() {
        Reply h = new Reply();
        h.defaultShowAlert = false;
        ServerProxy.getInstance().getUserInfo(h);
        waitFor(() -> h.done);
        assertFalse(h.isSuccess());
        // With alerts off, no toast is shown at all.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void bodyThatIsNotJsonIsNoSuccessAndStatusZero() {
        Reply h = new Reply();
        // An HTML page is not JSON, so no JSON object is kept and the status stays 0.
        HttpUtil.get(ServerProxy.getInstance().Url + "article/a1.html", h);
        waitFor(() -> h.done);
        assertNull(h.getJOject());
        assertFalse(h.isSuccess());
        assertEquals(0, h.getStatu());
    }
}
