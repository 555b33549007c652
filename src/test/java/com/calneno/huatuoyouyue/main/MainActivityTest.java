/*
 * Robolectric tests for MainActivity's sections (user grid, doctor search, hospital picker,
 * circles, discover feed, assistant and tab resume), run against the test server from AppTestBase.
 * launch builds the activity through setup() and waits until DataCenter holds working days,
 * departments and circle types and the discover list has rows, so later checks see a loaded
 * screen. logIn repeats the login screens' calls through ServerProxy and fills DataCenter.
 * newProcess clears the DataCenter singleton by reflection to act as a cold start while the saved
 * preferences remain. opened checks and takes the next started activity, so each click is matched
 * with one launch.
 */
package com.calneno.huatuoyouyue.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.calneno.huatuoyouyue.AppTestBase;
import com.calneno.huatuoyouyue.R;
import com.calneno.huatuoyouyue.model.DataCenter;
import com.calneno.huatuoyouyue.net.ServerProxy;
import com.calneno.huatuoyouyue.utils.CommonUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDate;

import server.Store;

public class MainActivityTest extends AppTestBase {

    private static DataCenter dc() {
        return DataCenter.getInstance();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** What the login screens do. */
    private void logIn() throws Exception {
        // Repeats the login screens without opening them: first the server calls, then the login
        // flag and the profile that the rest of the app reads from DataCenter.
        call(r -> ServerProxy.getInstance().login2("13800000001", "123456", "", r));
        dc().isLogin = true;
        dc().initMyInfo(call(r -> ServerProxy.getInstance().getUserInfo(r)).getJOject().getJSONObject("data"), app());
    }

    /** Started as the app starts it; waits for the sections' data. */
    private ActivityController<MainActivity> launch(Intent intent) {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
        ListView finder = c.get().findViewById(R.id.mainFinderList);
        // The discover list needing rows makes the wait cover the feed's reply as well as the
        // shared lists.
        waitFor(() -> dc().workingTime != null && dc().departmentList != null && dc().circleTypeList != null
                && finder.getAdapter().getCount() > 0);
        return c;
    }

    private MainActivity start(Intent intent) {
        return launch(intent).get();
    }

    /** A new start of the app: DataCenter begins empty, the saved preferences stay. */
    private static void newProcess() throws Exception {
        // Setting the private static field to null makes the next getInstance build a fresh
        // DataCenter; a rename of the field would make this throw NoSuchFieldException.
        Field instance = DataCenter.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String row(AdapterView<?> list, int pos, int id) {
        // Builds the row through getView with a null convertView, so positions that are not laid
        // out can be read.
        return text(list.getAdapter().getView(pos, null, list), id);
    }

    private static Intent opened(Activity from, Class<?> cls) {
        // Takes the intent off the shadow's queue; a second call for the same click would find
        // nothing.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    private static void click(AdapterView<?> list, int pos) {
        // The position doubles as the row id, and no row view is passed.
        list.performItemClick(null, pos, pos);
    }

    @Test
    public void userFunctionGridOpensEachScreenAndTopUpPicksACard() throws Exception {
        // The login comes before the start, so the user button shows the name "小明".
        logIn();
        MainActivity main = start(new Intent());
        assertEquals("小明", text(main, R.id.mainUserBtn));
        main.findViewById(R.id.mainUserBtn).performClick();
        opened(main, UserdataActivity.class);

        GridView grid = main.findViewById(R.id.mainUserGrid);
        assertEquals(9, grid.getAdapter().getCount());
        // Screens by grid position; the null entries are positions 1, 5 and 7, which open a card
        // dialog or a web page and are checked below.
        Class<?>[] screens = {MyHealthCardActivity.class, null, DoctorRecordActivity.class, PraiseDoctorActivity.class,
                MyCollectedDoctorActivity.class, null, MyQrcodeActivity.class, null, AppSettingActivity.class};
        for (int i = 0; i < screens.length; i++) {
            if (screens[i] != null) {
                click(grid, i);
                opened(main, screens[i]);
            }
        }
        click(grid, 7);
        // Position 7 opens the web page screen with the site's URL and title.
        Intent site = opened(main, MyProgressActivity.class);
        assertEquals("https://www.clinic.example/", site.getStringExtra("url"));
        assertEquals("官方网站", site.getStringExtra("title"));

        // Position 1 (top-up) asks which card to use, in a dialog.
        click(grid, 1);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView cards = picker.getListView();
        assertEquals(1, cards.getAdapter().getCount());
        // The card number is masked except for its last four digits.
        assertEquals("王小明(✻✻✻✻ ✻✻✻✻ 1234)余额:100.00", row(cards, 0, R.id.listitemSelectHealtchCardInfo));
        click(cards, 0);
        Intent pay = opened(main, HealthCardPayActivity.class);
        assertEquals("00243415", pay.getStringExtra("cardid"));
        assertEquals("", pay.getStringExtra("oid"));
        // getBooleanExtra defaults to true here, so false proves the screen passed isReserve
        // itself; the empty oid means the top-up is for no order.
        assertFalse(pay.getBooleanExtra("isReserve", true));

        click(grid, 5);
        // Position 5 opens a second card dialog, so the test waits for a dialog other than the
        // first before using it.
        waitFor(() -> ShadowDialog.getLatestDialog() != picker);
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), 0);
        assertEquals("00243415", opened(main, CardBillingActivity.class).getStringExtra("cardid"));
    }

    @Test
    public void userGridSendsALoggedOutUserToLoginAndTellsAUserWithoutCards() throws Exception {
        MainActivity main = start(new Intent());
        assertEquals("登录", text(main, R.id.mainUserBtn));
        main.findViewById(R.id.mainUserBtn).performClick();
        opened(main, LoginActivity.class);
        // Logged out, position 1 opens the login screen instead of the card dialog.
        click((GridView) main.findViewById(R.id.mainUserGrid), 1);
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        opened(main, LoginActivity.class);
        assertNull(ShadowDialog.getLatestDialog());

        logIn();
        synchronized (server.store()) {
            // Removing u1001 from every card leaves the user with no cards.
            server.store().cards.forEach(card -> card.users.remove("u1001"));
        }
        click((GridView) main.findViewById(R.id.mainUserGrid), 5);
        // With no cards, only a toast appears: no dialog and no new screen.
        waitFor(() -> "您还没有健康卡".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void doctorSearchOpensResultsAndKeepsRecentSearches() throws Exception {
        MainActivity main = start(new Intent());
        ((EditText) main.findViewById(R.id.mainSearchInput)).setText(" 针灸 ");
        main.findViewById(R.id.mainSearchBtn).performClick();
        Intent found = opened(main, SearchResultAcitivy.class);
        assertEquals("针灸", found.getStringExtra("key"));
        assertEquals("", found.getStringExtra("sid"));
        // A defaulted true would mean the extra was missing, so false shows the search covers
        // every day.
        assertFalse(found.getBooleanExtra("onlyToday", true));
        assertFalse(dc().showDepartment);
        // Seven working days, the first being today in strDateToStr's format.
        assertEquals(7, dc().workingTime.size());
        assertEquals(CommonUtil.strDateToStr(LocalDate.now().toString()), dc().workingTime.get(0));

        // a new start reads the recent searches back; they lead the key grid
        newProcess();
        MainActivity again = start(new Intent());
        GridView history = again.findViewById(R.id.mainHistoryGrid);
        // The search from the earlier start is the one recent search.
        assertEquals(1, history.getAdapter().getCount());
        click(history, 0);
        assertEquals("针灸", opened(again, SearchResultAcitivy.class).getStringExtra("key"));
        GridView keys = again.findViewById(R.id.mainSearchKeyGrid);
        // Three keys: the recent search first, then "排班表", then the all-doctors cell.
        assertEquals(3, keys.getAdapter().getCount());
        assertEquals("针灸", row(keys, 0, R.id.griditemHotSearchTxt));
        assertEquals("排班表", row(keys, 1, R.id.griditemHotSearchTxt));
        click(keys, 1);
        Intent schedule = opened(again, DoctorListAcitivy.class);
        // "排班表" opens the schedule list with an empty key for every day.
        assertEquals("", schedule.getStringExtra("key"));
        assertFalse(schedule.getBooleanExtra("onlyToday", true));
    }

    @Test
    public void hospitalRowPicksItAndTheNextStartKeepsIt() throws Exception {
        MainActivity main = start(new Intent());
        ListView areas = main.findViewById(R.id.mainAreaList);
        // Eight rows where areas and hospitals alternate: 城区, then its hospital, down to 开发区 and
        // 华济国医馆.
        assertEquals(8, areas.getAdapter().getCount());
        assertEquals("城区", row(areas, 0, R.id.arealistItemNameTxt));
        assertEquals("仁和中医馆", row(areas, 1, R.id.arealistItemNameTxt));
        assertEquals("开发区", row(areas, 6, R.id.arealistItemNameTxt));
        assertEquals("华济国医馆", row(areas, 7, R.id.arealistItemNameTxt));
        // A hospital row picks the hospital in place and opens nothing.
        click(areas, 7);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("华济国医馆", text(main, R.id.mainHospitalTxt));

        newProcess();
        MainActivity again = start(new Intent());
        // The saved hospital is loaded after the start, so the test waits for it.
        waitFor(() -> dc().selectedHospitalVO != null);
        assertEquals("华济国医馆", text(again, R.id.mainHospitalTxt));
        again.findViewById(R.id.mainTodayBtn).performClick();
        Intent today = opened(again, DoctorListAcitivy.class);
        // Today's list gets the city and name of the area that holds the picked hospital.
        assertEquals("0103", today.getStringExtra("city"));
        assertEquals("开发区", today.getStringExtra("cityName"));
    }

    @Test
    public void circlesListCategoriesAndOpenTheirCircleLists() throws Exception {
        logIn();
        MainActivity main = start(new Intent());
        ListView types = main.findViewById(R.id.mainCircleTypeList);
        assertEquals(3, types.getAdapter().getCount());
        assertEquals("针灸推拿", row(types, 1, R.id.circleTypeItemName));
        assertEquals("颈肩腰腿痛的康复交流", row(types, 1, R.id.circleTypeItemDes));
        click(types, 1);
        Intent circles = opened(main, CircleListActivity.class);
        // Row 1 is category "2"; isMine is false for a category list.
        assertEquals("2", circles.getStringExtra("cateId"));
        assertEquals("针灸推拿", circles.getStringExtra("cateName"));
        assertFalse(circles.getBooleanExtra("isMine", true));

        main.findViewById(R.id.mainMyCircleBtn).performClick();
        assertTrue(opened(main, CircleListActivity.class).getBooleanExtra("isMine", false));
        // The user follows two circle categories.
        assertEquals(2, dc().myFocusCircleTypeList.size());
        main.findViewById(R.id.mainResolvedTopicBtn).performClick();
        assertEquals("1", opened(main, MyTopicListActivity.class).getStringExtra("topicType"));
    }

    @Test
    public void discoverShowsLatestReviewsAndTheDoctorOpensHisPage() throws Exception {
        int reviews;
        synchronized (server.store()) {
            for (int i = 0; i < 20; i++) {
                Store.Review v = new Store.Review();
                v.did = "1001";
                v.author = "1380000" + (1000 + i);
                v.content = "r" + i;
                v.title = "t";
                v.score = 5;
                // Each review is 100 + i seconds old, so the twenty added ones are recent and in a
                // fixed order.
                v.time = System.currentTimeMillis() / 1000 - 100 - i;
                server.store().reviews.add(v);
            }
            reviews = server.store().reviews.size();
        }
        MainActivity main = start(new Intent());
        ListView feed = main.findViewById(R.id.mainFinderList);
        // The first page holds 15 rows.
        waitFor(() -> feed.getAdapter().getCount() == 15);
        // the next page once the last row shows: added once, though the list stops at its end twice before it comes
        layout(feed);
        stopScrollingTwice(feed);
        // The second page brings every review; settle then shows no page was added twice.
        waitFor(() -> feed.getAdapter().getCount() == reviews);
        settle();
        assertEquals(reviews, feed.getAdapter().getCount());
        View first = feed.getAdapter().getView(0, null, feed);
        String did = dc().findList.get(0).docotorId;
        assertEquals(dc().findList.get(0).doctorName, text(first, R.id.findItemDocName));
        long t = SystemClock.uptimeMillis();
        // A single ACTION_UP touch event on the name opens the doctor's page.
        first.findViewById(R.id.findItemDocName).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        Intent doctor = opened(main, DoctorDetailInfoActiviy.class);
        assertEquals(did, doctor.getStringExtra("did"));
    }

    @Test
    public void assistantFromTheNotificationShowsPulledNewsAndTreatingOrders() throws Exception {
        logIn();
        // Two orders are placed and paid for tomorrow with the same card, so the assistant has
        // visits to show.
        String day = CommonUtil.strDateToStr(LocalDate.now().plusDays(1).toString());
        for (String[] slot : new String[][] {{"1001", "0"}, {"1002", "1"}}) {
            String oid = call(r -> ServerProxy.getInstance().saveOrder2(slot[0], day, "", slot[1], "00243415",
                    "", "", "0", r)).getJOject().getJSONObject("data").getString("oid");
            call(r -> ServerProxy.getInstance().payOrder(oid, "00243415", "0", r));
        }
        ActivityController<MainActivity> c = launch(new Intent());
        MainActivity main = c.get();
        // The start schedules a repeating alarm for PollingService every 60 s.
        assertEquals(PollingService.class.getName(), shadowOf(nextAlarm().operation).getSavedIntent().getComponent().getClassName());
        assertEquals(60 * 1000, nextAlarm().interval);

        // the service's pass finds the news of the last hour, saves it and notifies; its tap reaches the screen
        dc().savePullTime(app(), String.valueOf(System.currentTimeMillis() / 1000 - 3600));
        // startCommand(0, 1) runs one pass of the service directly, without waiting for the alarm.
        Robolectric.buildService(PollingService.class).create().startCommand(0, 1);
        NotificationManager notices = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(notices).size() > 0);
        Intent tap = shadowOf(shadowOf(notices).getAllNotifications().get(0).contentIntent).getSavedIntent();
        // The tap's intent reaches the running activity through newIntent between pause and
        // resume, as a real tap would.
        c.pause().newIntent(tap).resume();
        // Child 2 of the flipper is the assistant section.
        assertEquals(2, ((ViewFlipper) main.findViewById(R.id.mainFlipper)).getDisplayedChild());
        ListView help = main.findViewById(R.id.mainHelpList);
        assertEquals(2, help.getAdapter().getCount());
        assertEquals("嘿，欢迎使用华佗有约", row(help, 0, R.id.helpTitleTxt));
        assertEquals("春季养生讲座", row(help, 1, R.id.helpTitleTxt));
        ListView timeline = main.findViewById(R.id.mainHelper2List);
        // The timeline holds the news and one row of upcoming orders.
        waitFor(() -> timeline.getAdapter().getCount() == 2);
        assertEquals("春季养肝正当时", row(timeline, 0, R.id.title));
        ViewGroup orders = timeline.getAdapter().getView(1, null, timeline).findViewById(R.id.listitemHelperYuzhenContainer);
        assertEquals(2, orders.getChildCount());
        // The second order opens its own page, with that order's oid.
        orders.getChildAt(1).performClick();
        assertEquals(dc().orderList.get(1).oid, opened(main, YuZhenActivity.class).getStringExtra("oid"));

        // logged out, the timeline keeps the news only
        dc().isLogin = false;
        c.pause().resume();
        assertEquals(1, timeline.getAdapter().getCount());
        // Once logged out, the resume also leaves no alarm scheduled.
        assertNull(nextAlarm());
    }

    @Test
    public void resumeReturnsToTheSectionTheUserCameFrom() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        ViewFlipper flipper = c.get().findViewById(R.id.mainFlipper);
        assertEquals(0, flipper.getDisplayedChild());
        // resumeTag chooses the section once and is reset to 0, so the next resume stays where the
        // user is.
        dc().resumeTag = 1;
        c.pause().resume();
        assertEquals(1, flipper.getDisplayedChild());
        assertEquals(0, dc().resumeTag);
        c.pause().resume();
        assertEquals(1, flipper.getDisplayedChild());
        c.get().findViewById(R.id.mainTabFinder).performClick();
        // The discover tab shows child 4.
        assertEquals(4, flipper.getDisplayedChild());

        // A start with pullMsg opens straight on the assistant section.
        MainActivity fromNotice = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("pullMsg", true)).setup().get();
        assertEquals(2, ((ViewFlipper) fromNotice.findViewById(R.id.mainFlipper)).getDisplayedChild());
    }

    @Test
    public void savedLoginLogsInAgainAtStartAndAWrongOneStaysLoggedOut() {
        dc().saveLoginACC(app(), "13800000001");
        // A wrong saved password leaves the start logged out, and the button reads "登录".
        dc().saveLoginPWD(app(), "wrong");
        dc().saveLoginStyle(app(), 2);
        MainActivity failed = start(new Intent());
        assertFalse(dc().isLogin);
        assertEquals("登录", text(failed, R.id.mainUserBtn));

        dc().saveLoginPWD(app(), "123456");
        MainActivity main = start(new Intent());
        // With the right password the start logs in, loads the favourites and schedules the
        // polling alarm.
        waitFor(() -> dc().favDoctorList.size() > 0);
        assertTrue(dc().isLogin);
        assertEquals("小明", text(main, R.id.mainUserBtn));
        assertEquals("1001", dc().favDoctorList.get(0).docid);
        assertEquals(PollingService.class.getName(), shadowOf(nextAlarm().operation).getSavedIntent().getComponent().getClassName());
    }
}
