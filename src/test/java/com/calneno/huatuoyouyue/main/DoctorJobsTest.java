/*
 * Robolectric tests that drive the doctor screens end to end: each test builds an activity, waits
 * for its data from the test server, checks what the views show, clicks a control and then
 * inspects the intent the screen started. The helpers wrap that pattern: next reads and checks the
 * next started activity, start builds one from an intent, follow chains both, and rows turns an
 * adapter into a list of names so a whole list is compared in one assertion. The tests share the
 * DataCenter singleton and the server store held by AppTestBase, and every store edit is made
 * inside a synchronized block on the store. Most tests call startMain first, so departments and
 * working days are loaded before another screen reads them.
 */
package com.calneno.huatuoyouyue.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.calneno.huatuoyouyue.AppTestBase;
import com.calneno.huatuoyouyue.R;
import com.calneno.huatuoyouyue.model.DataCenter;
import com.calneno.huatuoyouyue.net.BaseAsyncResponseHandler;
import com.calneno.huatuoyouyue.net.ServerProxy;
import com.calneno.huatuoyouyue.utils.CommonUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Departments, doctor lists and search, ranking, hospitals, the doctor page and favourite doctors. */
public class DoctorJobsTest extends AppTestBase {

    /**
     * Shorthand for the DataCenter singleton that the screens and these checks both read.
     */
    private static DataCenter dc() {
        return DataCenter.getInstance();
    }

    /** The main screen as the app opens it, once departments, areas and working days have come. */
    private MainActivity startMain() {
        // setup() takes the activity through create, start and resume, so its loading requests are
        // already sent; waitFor then holds the test until their replies have filled DataCenter.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> dc().departmentList != null && dc().workingTime != null);
        return main;
    }

    /** The main screen after a saved password login: it logs in and loads the favourite doctors. */
    private MainActivity startMainLoggedIn() {
        // The credentials are saved before startMain builds the activity, so they are in place
        // when MainActivity starts and logs in with them.
        Context c = RuntimeEnvironment.getApplication();
        dc().saveLoginACC(c, "13800000001");
        dc().saveLoginPWD(c, "123456");
        dc().saveLoginStyle(c, 2);
        MainActivity main = startMain();
        // A non-empty favDoctorList marks the end of the login and the favourites load; it relies
        // on the server's user already having a favourite, as followAndUnfollowADoctor shows with
        // 1001.
        waitFor(() -> dc().favDoctorList.size() > 0);
        return main;
    }

    /** The server's favourite doctors of user u1001. */
    private List<String> favourites() {
        // The list is copied under the store's lock, so the assertion compares a snapshot and not
        // a list that other code may change while it is read.
        synchronized (server.store()) {
            return new ArrayList<>(server.store().users.get(0).fav);
        }
    }

    private static Intent next(Activity from, Class<?> cls) {
        // getNextStartedActivity takes the intent off the shadow's queue, so each call sees the
        // next launch; if nothing was started, the call returns null and getComponent fails with a
        // NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Checks that the screen launched cls, then builds that activity from the same intent, as the
     * system would.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> cls) {
        return start(cls, next(from, cls));
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /**
     * Throws a ClassCastException if the id belongs to a view that is not a TextView, and a
     * NullPointerException if the id is missing from root.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The rows of a doctor list: doctor names, and the slot titles of the schedule view. */
    private static List<String> rows(AdapterView<?> list) {
        // Each row is built with getView(i, null, list) rather than read from laid-out children,
        // so rows that would be off screen are counted too.
        List<String> names = new ArrayList<>();
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView name = row.findViewById(R.id.docListItemName);
            // Schedule lists mix slot headers with doctors: a row without docListItemName is a
            // header and is shown as its time-step title in brackets, e.g. "[上午]", so one list
            // checks the order of headers and doctors together.
            names.add(name != null ? name.getText().toString() : "[" + text(row, R.id.doctorlistItemTimeStep) + "]");
        }
        return names;
    }

    private static List<String> rows(RecyclerView rv, int id) {
        // findViewHolderForAdapterPosition finds only holders that are bound, so the view is laid
        // out first; a position that still has no holder fails with a NullPointerException.
        layout(rv);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            names.add(text(rv.findViewHolderForAdapterPosition(i).itemView, id));
        }
        return names;
    }

    private static void clickRow(RecyclerView rv, int pos) {
        layout(rv);
        rv.findViewHolderForAdapterPosition(pos).itemView.performClick();
    }

    /**
     * Search-style pages pass an empty date and schedule pages pass the chosen day, so both extras
     * are checked along with the target class.
     */
    private static void assertDoctorPage(Intent intent, String did, String date) {
        assertEquals(DoctorDetailInfoActiviy.class.getName(), intent.getComponent().getClassName());
        assertEquals(did, intent.getStringExtra("did"));
        assertEquals(date, intent.getStringExtra("date"));
    }

    /**
     * offset 0 is the first working day, which startMain waits for; an offset past the list's end
     * throws IndexOutOfBoundsException.
     */
    private static String day(int offset) {
        return dc().workingTime.get(offset);
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void departmentOpensItsDoctorsDayByDay() {
        MainActivity main = startMain();
        // The department button opens the department grid, whose cell 1 is the second department.
        main.findViewById(R.id.mainDepartmentBtn).performClick();
        DoctorDepartmentActivity departments = follow(main, DoctorDepartmentActivity.class);
        GridView grid = departments.findViewById(R.id.departmentList);
        assertEquals(5, grid.getAdapter().getCount());
        View cell = grid.getAdapter().getView(1, null, grid);
        assertNotNull(((ImageView) cell.findViewById(R.id.doctorTypeImage)).getDrawable());
        // performItemClick passes a null view, so the screen's listener must act on the position
        // and id alone.
        grid.performItemClick(null, 1, 1);

        Intent intent = next(departments, DoctorListAcitivy.class);
        // Cell 1 carries department id "2".
        assertEquals("2", intent.getStringExtra("sid"));
        DoctorListAcitivy list = start(DoctorListAcitivy.class, intent);
        assertEquals("针灸推拿", text(list, R.id.banner));
        ListView doctors = list.findViewById(R.id.doctorlist);
        waitFor(() -> doctors.getAdapter() != null);
        // nobody of the department works the first day
        assertEquals(Arrays.asList("[上午]", "[下午]", "[晚上]"), rows(doctors));
        // The date line is the day's date and its weekday, joined by four spaces.
        assertEquals(CommonUtil.strToDateStr(day(0)) + "    " + CommonUtil.getWeekByStr2(day(0)),
                text(list, R.id.doctorlistDateTxt));

        list.findViewById(R.id.docListNextDate).performClick();
        // Three rows are the bare slot headers, so more than three means the second day's doctors
        // have come.
        waitFor(() -> doctors.getAdapter() != null && doctors.getAdapter().getCount() > 3);
        assertEquals(Arrays.asList("[上午]", "王建国", "[下午]", "孙志强", "[晚上]"), rows(doctors));
        // Position 3 in [上午, 王建国, 下午, 孙志强, 晚上] is 孙志强, so his page opens with did 1007 and the
        // second day's date.
        doctors.performItemClick(null, 3, 3);
        assertDoctorPage(shadowOf(list).getNextStartedActivity(), "1007", day(1));
    }

    @Test
    public void searchByKeyListsTheCitysMatchingDoctors() {
        // the hospital chosen last time names the city
        dc().saveHospital(RuntimeEnvironment.getApplication(), "000001");
        MainActivity main = startMain();
        EditText input = main.findViewById(R.id.mainSearchInput);
        // Input of spaces only counts as empty, and the search opens nothing.
        input.setText("  ");
        main.findViewById(R.id.mainSearchBtn).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());

        input.setText("推拿");
        main.findViewById(R.id.mainSearchBtn).performClick();
        Intent intent = next(main, SearchResultAcitivy.class);
        // City "0101" comes from hospital 000001, which was saved before the screen started.
        assertEquals("0101", intent.getStringExtra("city"));
        SearchResultAcitivy result = start(SearchResultAcitivy.class, intent);
        assertEquals("推拿", text(result, R.id.banner));
        ListView doctors = result.findViewById(R.id.doctorlist);
        waitFor(() -> doctors.getAdapter() != null);
        // 孙志强 works in the other city only
        assertEquals(Arrays.asList("王建国", "刘晓峰"), rows(doctors));
        // Position 1 is 刘晓峰 (did 1005); search results pass an empty date.
        doctors.performItemClick(null, 1, 1);
        assertDoctorPage(shadowOf(result).getNextStartedActivity(), "1005", "");

        // A key with no matching doctor shows the empty hint and hides the list.
        input.setText("骨科");
        main.findViewById(R.id.mainSearchBtn).performClick();
        SearchResultAcitivy none = follow(main, SearchResultAcitivy.class);
        waitFor(() -> none.findViewById(R.id.nothingTxt).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, none.findViewById(R.id.doctorlist).getVisibility());
    }

    @Test
    public void todaysDoctorsShowTheGuideAndNarrowToAHospital() {
        // no hospital chosen yet: DataCenter's default one
        MainActivity main = startMain();
        // the city's five doctors come in three pages, shown once all have come
        dc().psize = "2";
        // psize is set after startMain, so it applies to the list's own requests.
        main.findViewById(R.id.mainTodayBtn).performClick();
        DoctorListAcitivy today = follow(main, DoctorListAcitivy.class);
        assertEquals("今日医生", text(today, R.id.banner));
        // The day selector is hidden because the list only covers today.
        assertEquals(View.GONE, today.findViewById(R.id.doctorListTimeSelCon).getVisibility());
        ListView doctors = today.findViewById(R.id.doctorlist);
        // Six rows are the three slot headers plus today's three doctors.
        waitFor(() -> doctors.getAdapter() != null && doctors.getAdapter().getCount() == 6);
        assertEquals(Arrays.asList("[上午]", "张明远", "[下午]", "李素华", "[晚上]", "周慧敏"), rows(doctors));

        // the first-use guide lies over the screen until tapped, and only the first time
        ViewGroup content = today.findViewById(android.R.id.content);
        // Two children are the screen's layout and the guide laid over it; a tap on the guide
        // removes it.
        assertEquals(2, content.getChildCount());
        content.getChildAt(1).performClick();
        assertEquals(1, content.getChildCount());
        // The list is opened a second time, and a hospital search as well, and neither shows the
        // guide again.
        main.findViewById(R.id.mainTodayBtn).performClick();
        DoctorListAcitivy again = follow(main, DoctorListAcitivy.class);
        assertEquals(1, ((ViewGroup) again.findViewById(android.R.id.content)).getChildCount());
        HospitalSearchActivity hospitals = start(HospitalSearchActivity.class, new Intent().putExtra("city", "0101"));
        assertEquals(1, ((ViewGroup) hospitals.findViewById(android.R.id.content)).getChildCount());

        // the hospital picker offers the city's hospitals
        waitFor(() -> today.mAdapter.getItemCount() == 3);
        today.findViewById(R.id.doctorListHospitalSelCon).performClick();
        // The popup is found through the application shadow's latest popup window.
        RecyclerView picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.myRecycleview);
        assertEquals(Arrays.asList("全部医馆", "仁和中医馆", "济生堂国医馆"), rows(picker, R.id.hosName));
        // Row 2 is 济生堂国医馆; picking it reloads the list for that hospital alone.
        clickRow(picker, 2);
        // Four rows are the three slot headers and 周慧敏, the only doctor there today.
        waitFor(() -> doctors.getAdapter().getCount() == 4);
        assertEquals("济生堂国医馆", text(today, R.id.doctorlistHosNameTxt));
        assertEquals(Arrays.asList("[上午]", "[下午]", "[晚上]", "周慧敏"), rows(doctors));
    }

    @Test
    public void aListLastSeenOnAnotherDayReloadsAndShowsEachDoctorOnce() {
        // commit() writes the old date synchronously, before the list screen reads it, so the list
        // counts as last seen on another day.
        RuntimeEnvironment.getApplication().getSharedPreferences("date", Context.MODE_PRIVATE).edit()
                .putString("date", "2000-01-01").commit();
        MainActivity main = startMain();
        main.findViewById(R.id.mainTodayBtn).performClick();
        ListView doctors = follow(main, DoctorListAcitivy.class).findViewById(R.id.doctorlist);
        waitFor(() -> doctors.getAdapter() != null);
        // settle lets any further replies arrive, so a doctor added twice would show up in the
        // rows.
        settle();
        assertEquals(Arrays.asList("[上午]", "张明远", "[下午]", "李素华", "[晚上]", "周慧敏"), rows(doctors));
    }

    @Test
    public void allDoctorsNarrowToAnArea() {
        MainActivity main = startMain();
        GridView keys = main.findViewById(R.id.mainSearchKeyGrid);
        // The last cell of the key grid opens the list of all doctors.
        keys.performItemClick(null, keys.getAdapter().getCount() - 1, 0);
        DoctorListAllActivity all = follow(main, DoctorListAllActivity.class);
        ListView doctors = all.findViewById(R.id.doctorlistall);
        waitFor(() -> doctors.getAdapter() != null);
        assertEquals(8, doctors.getAdapter().getCount());

        all.findViewById(R.id.doctorListHospitalSelCon).performClick();
        ListView areas = all.findViewById(R.id.doctorlistall_hospitallist);
        // The area list has four entries; position 2 is 新区.
        assertEquals(4, areas.getAdapter().getCount());
        areas.performItemClick(null, 2, 2);
        assertEquals("新区", text(all, R.id.doctorlistHosNameTxt));
        // The list reloads to the four doctors of that area.
        waitFor(() -> doctors.getAdapter().getCount() == 4);
        assertEquals(Arrays.asList("陈静", "刘晓峰", "赵丽萍", "孙志强"), rows(doctors));
        // Position 2 is 赵丽萍, did 1006.
        doctors.performItemClick(null, 2, 2);
        assertDoctorPage(shadowOf(all).getNextStartedActivity(), "1006", "");
    }

    @Test
    public void rankingListsEachDepartmentsDoctorsByScoreAndOpensTheirPage() {
        MainActivity main = startMain();
        main.findViewById(R.id.mainDoctorRankBtn).performClick();
        DoctorRankActivity rank = follow(main, DoctorRankActivity.class);
        ViewGroup tabs = rank.findViewById(R.id.docorTypeContainer);
        // One tab per department, five in all; the first is selected when the screen opens.
        assertEquals(5, tabs.getChildCount());
        assertEquals("中医内科", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertTrue(tabs.getChildAt(0).isSelected());
        ListView list = rank.findViewById(R.id.doclist);
        // 张明远 averages 4.5 over two reviews, 李素华 5 over one; the server lists 张明远 first
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // 李素华 (5) comes before 张明远 (4.5), the reverse of the server's order, so the screen sorts
        // by score itself.
        assertEquals(Arrays.asList("李素华", "张明远"), rows(list));
        assertEquals("4.5分", text(list.getAdapter().getView(1, null, list), R.id.doctorListItemScore));
        // Position 1 is 张明远, did 1001.
        list.performItemClick(null, 1, 1);
        assertEquals("1001", next(rank, DoctorDetailInfoActiviy.class).getStringExtra("did"));

        // a tab loads its own department: 孙志强, not yet rated, counts as 5 and comes before 王建国's 4
        tabs.getChildAt(1).performClick();
        assertTrue(tabs.getChildAt(1).isSelected());
        assertFalse(tabs.getChildAt(0).isSelected());
        // The old rows stay until the new reply comes, so the test waits on the rows themselves
        // and not only on the count.
        waitFor(() -> rows(list).equals(Arrays.asList("孙志强", "王建国")));
    }

    @Test
    public void hospitalsOfAnAreaOpenTheirPageAndDetails() {
        MainActivity main = startMain();
        ((ListView) main.findViewById(R.id.mainAreaList)).performItemClick(null, 3, 3);
        Intent intent = next(main, HospitalSearchActivity.class);
        assertEquals("0102", intent.getStringExtra("city"));
        HospitalSearchActivity search = start(HospitalSearchActivity.class, intent);
        RecyclerView hospitals = search.findViewById(R.id.myRecycleview);
        waitFor(() -> hospitals.getAdapter().getItemCount() > 0);
        assertEquals(Arrays.asList("康宁中医门诊部", "百草中医诊所"), rows(hospitals, R.id.hosName));
        // Position 1 is 百草中医诊所.
        clickRow(hospitals, 1);

        HospitalHomePage home = follow(search, HospitalHomePage.class);
        RecyclerView doctors = home.findViewById(R.id.myRecycleview);
        // The doctors and the hospital header come from separate replies, so the test waits for
        // both.
        waitFor(() -> doctors.getAdapter().getItemCount() > 0 && text(home, R.id.hosName).length() > 0);
        assertEquals("地址：新区百草路3号", text(home, R.id.address));
        assertEquals(Arrays.asList("刘晓峰", "赵丽萍"), rows(doctors, R.id.docListItemName));
        assertEquals(Arrays.asList("5分", "5分"), rows(doctors, R.id.doctorListItemScore));
        clickRow(doctors, 1);
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals("1006", page.getStringExtra("did"));

        home.findViewById(R.id.moreDetail).performClick();
        HospitalHomePageMore more = follow(home, HospitalHomePageMore.class);
        RecyclerView all = more.findViewById(R.id.myRecycleview);
        waitFor(() -> all.getAdapter().getItemCount() > 0 && text(more, R.id.phone).length() > 0);
        assertEquals("公交12路百草路站下车", text(more, R.id.traffic));
        assertEquals(Arrays.asList("刘晓峰", "赵丽萍"), rows(all, R.id.docListItemName));
        // The phone line starts ACTION_DIAL with a tel: URI, which opens the dialer and places no
        // call.
        more.findViewById(R.id.phone).performClick();
        Intent dial = shadowOf(more).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0000-12345604", dial.getDataString());
    }

    @Test
    public void doctorPageShowsTheWeekAndBooksAFreeSlot() {
        startMain();
        // The controller is kept so the page can be paused and resumed after the server changes.
        ActivityController<DoctorDetailInfoActiviy> controller = Robolectric.buildActivity(DoctorDetailInfoActiviy.class,
                new Intent().putExtra("date", day(1)).putExtra("did", "1001")).setup();
        DoctorDetailInfoActiviy page = controller.get();
        waitFor(() -> text(page, R.id.doctorDetailName).length() > 0);
        assertEquals("张明远", text(page, R.id.doctorDetailName));
        assertEquals("评分：4.5（2人评价）", text(page, R.id.doctorDetailScore));
        assertEquals("5星 1  4星 1  3星 0  2星 0  1星 0", text(page, R.id.doctorDetailPraiseCount));
        ListView reviews = page.findViewById(R.id.doctorDetailPraiseList);
        assertEquals("解释清楚", text(reviews.getAdapter().getView(0, null, reviews), R.id.praiseContentTxt));

        // a row a day: the date, then morning, afternoon and evening
        GridView week = page.findViewById(R.id.doctorDetailSchedule);
        // Worked example: the position is 4 × (day + 1) + slot + 1, so 9 is day 1's morning, 10
        // its afternoon, 11 its evening and 18 day 3's afternoon; 8 is day 1's date cell.
        assertEquals(4 + 4 * 7, week.getAdapter().getCount());
        assertEquals("<仁和中医馆>\n剩余号数\n5个", text(week.getAdapter().getView(9, null, week), R.id.griditem_schedule_txt));
        assertEquals("<仁和中医馆>\n停诊", text(week.getAdapter().getView(18, null, week), R.id.griditem_schedule_txt));
        // The stopped slot (18), the date cell (8) and day 1's evening (11) start nothing.
        week.performItemClick(null, 18, 18);
        week.performItemClick(null, 8, 8);
        week.performItemClick(null, 11, 11);
        assertNull(shadowOf(page).getNextStartedActivity());

        // a free slot asks a logged-out user to log in first
        week.performItemClick(null, 10, 10);
        next(page, LoginActivity.class);
        // isLogin is set directly, so the next click goes straight to choosing who visits.
        dc().isLogin = true;
        week.performItemClick(null, 10, 10);
        Bundle b = next(page, ChooseVisitPopulationActivity.class).getExtras();
        // The extras name day 1, the afternoon slot, timeType "1" and doctor 1001.
        assertEquals(Arrays.asList(day(1), "下午", "1", "6", "1001-000002", "1001"), Arrays.asList(b.getString("tid"),
                b.getString("stime"), b.getString("timeType"), b.getString("ticket"), b.getString("did"), b.getString("docid")));
        assertTrue(b.getBoolean("PayOnline"));

        // back on the page after the slot was booked: the tickets now left
        synchronized (server.store()) {
            server.store().doctors.stream().filter(d -> d.did.equals("1001")).findFirst().get().schedule.stream()
                    .filter(s -> s.day == 1 && s.slot == 1).findFirst().get().booked++;
        }
        // Pause and resume make the page reload its schedule; the cell is read again until it ends
        // with "\n5个".
        controller.pause().resume();
        waitFor(() -> text(week.getAdapter().getView(10, null, week), R.id.griditem_schedule_txt).endsWith("\n5个"));
    }

    @Test
    public void sameDepartmentAndSeenDoctorsListInFull() throws Exception {
        startMainLoggedIn();
        // a visit still to come is no doctor seen
        String oid = call(r -> ServerProxy.getInstance().saveOrder2("1003-000002", day(1), "", "0", "00243415", "", "", "0", r))
                .getJOject().getJSONObject("data").getString("oid");
        assertTrue(call(r -> ServerProxy.getInstance().payOrder(oid, "00243415", "1", r)).isSuccess());
        DoctorDetailInfoActiviy page = start(DoctorDetailInfoActiviy.class,
                new Intent().putExtra("date", "").putExtra("did", "1001"));
        waitFor(() -> text(page, R.id.doctorDetailName).length() > 0);
        // 1001's department has one other doctor.
        assertEquals(1, ((GridView) page.findViewById(R.id.sameDepartDoctorGrid)).getAdapter().getCount());
        GridView seenGrid = page.findViewById(R.id.historyDoctorGrid);
        // Two doctors seen.
        assertEquals(2, seenGrid.getAdapter().getCount());
        // 张明远's stars are the average of his ratings 5 and 4
        View first = seenGrid.getAdapter().getView(0, null, seenGrid);
        assertEquals("张明远", text(first, R.id.doctorSeenDoctorName));
        assertEquals(4.5f, ((RatingBar) first.findViewById(R.id.doctorSeenRatingBar)).getRating(), 0.01f);
        // a colleague's page in between leaves this page's lists as they are
        DoctorDetailInfoActiviy other = start(DoctorDetailInfoActiviy.class, new Intent().putExtra("date", "").putExtra("did", "1002"));
        waitFor(() -> text(other, R.id.doctorDetailName).length() > 0);

        page.findViewById(R.id.sameDepartDoctorMore).performClick();
        MoreDoctorListActivity same = follow(page, MoreDoctorListActivity.class);
        assertEquals("同科医生", text(same, R.id.banner));
        // The full same-department list holds 李素华 alone, without the page's own doctor 1001.
        assertEquals(Arrays.asList("李素华"), rows((ListView) same.findViewById(R.id.moreDoctorlist)));

        page.findViewById(R.id.historyDoctorMore).performClick();
        MoreDoctorListActivity seen = follow(page, MoreDoctorListActivity.class);
        assertEquals("看过的医生", text(seen, R.id.banner));
        ListView list = seen.findViewById(R.id.moreDoctorlist);
        // Position 1 of the seen list is 李素华, did 1002.
        assertEquals(Arrays.asList("张明远", "李素华"), rows(list));
        list.performItemClick(null, 1, 1);
        assertDoctorPage(shadowOf(seen).getNextStartedActivity(), "1002", "");
    }

    @Test
    public void followAndUnfollowADoctor() {
        startMainLoggedIn();
        DoctorDetailInfoActiviy page = start(DoctorDetailInfoActiviy.class,
                new Intent().putExtra("date", "").putExtra("did", "1002"));
        TextView fav = page.findViewById(R.id.doctorDetailFavBtn);
        waitFor(() -> text(page, R.id.doctorDetailName).length() > 0);
        // 1002 is not yet followed, so the button reads "关注".
        assertEquals("关注", fav.getText().toString());
        fav.performClick();
        waitFor(() -> fav.getText().toString().equals("取消关注"));
        // The server keeps the new favourite after 1001, and DataCenter's own list knows it as
        // well.
        assertEquals(Arrays.asList("1001", "1002"), favourites());
        assertTrue(dc().checkDoctorIsFav("1002"));
        fav.performClick();
        waitFor(() -> fav.getText().toString().equals("关注"));
        // A second click removes it on the server again.
        assertEquals(Arrays.asList("1001"), favourites());
    }

    @Test
    public void favouriteDoctorsOpenTheDoctorPage() {
        startMainLoggedIn();
        synchronized (server.store()) {
            // The favourite is added on the server alone, so the list can only show it by loading
            // it when the screen opens.
            server.store().users.get(0).fav.add("1004");
        }
        // A null intent is enough, because the screen reads no extras.
        MyCollectedDoctorActivity favs = start(MyCollectedDoctorActivity.class, null);
        ListView list = favs.findViewById(R.id.collect_list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("张明远", "陈静"), rows(list));
        // With rows present the hint is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, favs.findViewById(R.id.myCollectionnothingTxt).getVisibility());
        list.performItemClick(null, 1, 1);
        assertDoctorPage(shadowOf(favs).getNextStartedActivity(), "1004", "");
    }

    // ---------------------------------------------------------------- rules and error paths

    @Test
    public void withoutLoginNoFavouritesAndFollowingAsksToLogIn() {
        startMain();
        MyCollectedDoctorActivity favs = start(MyCollectedDoctorActivity.class, null);
        // With no user, the empty hint shows and the list stays empty.
        waitFor(() -> favs.findViewById(R.id.myCollectionnothingTxt).getVisibility() == View.VISIBLE);
        assertEquals(0, ((ListView) favs.findViewById(R.id.collect_list)).getAdapter().getCount());

        DoctorDetailInfoActiviy page = start(DoctorDetailInfoActiviy.class,
                new Intent().putExtra("date", "").putExtra("did", "1003"));
        waitFor(() -> text(page, R.id.doctorDetailName).length() > 0);
        // nobody seen without a user
        assertEquals(View.GONE, page.findViewById(R.id.historyDoctorContainer).getVisibility());
        page.findViewById(R.id.doctorDetailFavBtn).performClick();
        // The start may come only after a reply, so the test waits with peekNextStartedActivity,
        // which leaves the intent for next() to take.
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        next(page, LoginActivity.class);
        // The label does not change, because no follow took place.
        assertEquals("关注", text(page, R.id.doctorDetailFavBtn));
    }

    @Test
    public void aReplyReachesItsHandlerThoughMemoryIsCollectedBeforeItIsHandled() throws Exception {
        // A one-element array lets the anonymous handler write the result that the test reads.
        final String[] name = new String[1];
        // a screen's handler: nothing else holds it while the request runs
        ServerProxy.getInstance().getDoctorInfo("1003", new BaseAsyncResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    name[0] = getJOject().getJSONObject("data").getString("dname");
                } catch (Exception e) {
                    // A parse failure is rethrown as an AssertionError instead of being swallowed.
                    throw new AssertionError(e);
                }
            }
        });
        // About three seconds of repeated collections while the request runs: a handler held only
        // weakly would be collected, and name would stay null.
        for (int i = 0; i < 30; i++) {
            System.gc();
            Thread.sleep(100);
        }
        waitFor(() -> name[0] != null);
        assertEquals("王建国", name[0]);
    }

    @Test
    public void unknownDoctorShowsTheServersMessage() {
        DoctorDetailInfoActiviy page = start(DoctorDetailInfoActiviy.class,
                new Intent().putExtra("date", "").putExtra("did", "9999"));
        // The failed lookup shows only the server's toast.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("医生不存在", ShadowToast.getTextOfLatestToast());
        // The name field stays empty.
        assertEquals("", text(page, R.id.doctorDetailName));
    }
}
