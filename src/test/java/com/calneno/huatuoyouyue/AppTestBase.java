package com.calneno.huatuoyouyue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.AbsListView;

import com.calneno.huatuoyouyue.model.DataCenter;
import com.calneno.huatuoyouyue.net.BaseAsyncResponseHandler;
import com.calneno.huatuoyouyue.net.HttpUtil;
import com.calneno.huatuoyouyue.net.ServerProxy;

import org.apache.http.client.protocol.RequestProxyAuthentication;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import server.StandInServer;

/** Starts a fresh stand-in server for each test and points the app at it; the app's state starts empty. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected StandInServer server;

    /** A reply handler for a test's own requests, quiet unless told: done once the reply is handled. */
    public static class Reply extends BaseAsyncResponseHandler {
        public boolean done;

        {
            mContext = RuntimeEnvironment.getApplication();
            defaultShowAlert = false;
        }

        @Override
        public void onSuccess(String response) {
            super.onSuccess(response);
            done = true;
        }

        @Override
        public void onFailure(Throwable e) {
            super.onFailure(e);
            done = true;
        }
    }

    /** Sends a request of the test's own and waits for its reply. */
    protected Reply call(Consumer<Reply> request) {
        Reply reply = new Reply();
        request.accept(reply);
        waitFor(() -> reply.done);
        return reply;
    }

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(0);
        System.setProperty("htyy.server", server.url());
        ServerProxy.getInstance().Url = server.url();
        DefaultHttpClient client = (DefaultHttpClient) HttpUtil.getClient().getHttpClient();
        // RegisterActivity installs its own cookie store on the shared client: each test starts on the client's own
        HttpUtil.getClient().setCookieStore(client.getCookieStore());
        client.getCookieStore().clear();
        // loopj shares one HttpContext between requests; httpclient 4.5's proxy-authentication step (only on the
        // test class path) and its user-token step read another request's connection from it when two overlap,
        // and fail the request once that connection has gone back to the pool
        client.removeRequestInterceptorByClass(RequestProxyAuthentication.class);
        client.setUserTokenHandler(context -> null);
        Field instance = DataCenter.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // FileProvider keeps the storage folder it first saw; each test has its own
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Lays a view out 1080 px wide and tall enough for every row of the lists here. */
    protected static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 100000);
    }

    /** The list stops scrolling twice, as a user's flings do, before the page it asks for has come. */
    protected static void stopScrollingTwice(AbsListView list) throws ReflectiveOperationException {
        Field field = AbsListView.class.getDeclaredField("mOnScrollListener");
        field.setAccessible(true);
        AbsListView.OnScrollListener listener = (AbsListView.OnScrollListener) field.get(list);
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Runs the main looper for two seconds: a reply still on its way has come by then. */
    protected void settle() {
        long end = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** A screen's own field, for state no view shows (the picture id an upload left to send). */
    protected static Object fieldOf(Object target, String name) {
        try {
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The alarm the app set last (the hub's repeating start of PollingService). */
    protected static ShadowAlarmManager.ScheduledAlarm nextAlarm() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
    }

    /** Runs the main looper until the condition holds (replies arrive on it), failing after 30 s. */
    protected void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
