/*
 * Drives the circle screens end to end under Robolectric against a local test server, whose Store
 * is read directly to check what each action left there. Tests that need a user log in through
 * ServerProxy first. Each screen is built from the Intent the previous screen started, and the
 * tests assert on list rows, toasts and extras. The helpers openCircle and openTopic return only
 * after their lists have filled, so tests can index rows right away. Every read of server.store()
 * synchronizes on the store and takes out the values it needs before releasing the lock.
 */
package com.calneno.huatuoyouyue.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calneno.huatuoyouyue.AppTestBase;
import com.calneno.huatuoyouyue.R;
import com.calneno.huatuoyouyue.model.DataCenter;
import com.calneno.huatuoyouyue.model.DoctorEntity;
import com.calneno.huatuoyouyue.net.ServerProxy;
import com.calneno.huatuoyouyue.utils.CommonUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import server.Store;

public class CircleJobsTest extends AppTestBase {

    /** What the login screens leave: the session and the user in DataCenter. */
    private void login(String phone) throws Exception {
        // login2 must run first so that getUserInfo answers for this phone. initMyInfo then keeps
        // the data object of that reply in DataCenter, which later screens read for the current
        // user.
        call(h -> ServerProxy.getInstance().login2(phone, "123456", "", h));
        Reply info = call(h -> ServerProxy.getInstance().getUserInfo(h));
        DataCenter.getInstance().initMyInfo(info.getJOject().getJSONObject("data"), RuntimeEnvironment.getApplication());
    }

    /**
     * The cast throws if the id names a view that is not a TextView or one of its subclasses.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Searching from the decor view covers the whole window, so ids in the title bar are found as
     * well as those in the content.
     */
    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static ListView list(Activity screen, int id) {
        return (ListView) screen.findViewById(id);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Asks the adapter for a new view with no convertView, so the row reflects the adapter's
     * current data even before the ListView lays it out. Clicks on it reach the listeners the
     * adapter sets, but it is not the view on screen.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Sends only an ACTION_UP at (1,1) with no ACTION_DOWN before it. The tests use this for the
     * comment delete buttons instead of performClick.
     */
    private static void tapUp(View v) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /**
     * The latest dialog must exist and be an AlertDialog, or the cast or the button lookup fails.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Returns null when no topic has the id, which the delete test checks for.
     */
    private Store.Topic topic(String id) {
        synchronized (server.store()) {
            return server.store().topics.stream().filter(t -> t.topicid.equals(id)).findFirst().orElse(null);
        }
    }

    /**
     * Copies the list under the lock, so streaming and indexing afterwards work on a fixed
     * snapshot.
     */
    private List<Store.Comment> comments() {
        synchronized (server.store()) {
            return new ArrayList<>(server.store().comments);
        }
    }

    /** The circles as the main screen opens them: a category's, or the user's own. */
    private CircleListActivity circles(boolean isMine, String cateId) {
        // isMine selects the user's own circles, and cateId is then empty. cateName only fills the
        // title.
        Intent start = new Intent().putExtra("isMine", isMine).putExtra("cateId", cateId).putExtra("cateName", "圈子");
        CircleListActivity circles = Robolectric.buildActivity(CircleListActivity.class, start).setup().get();
        ListView list = list(circles, R.id.circleList);
        // Returns only once two circles are listed, the number both category 1 and the own-circle
        // list hold here.
        waitFor(() -> list.getAdapter().getCount() == 2);
        return circles;
    }

    /** Category 1's circles, then the circle at row. */
    private ActivityController<CircleTopicListActivity> openCircle(int row) {
        CircleListActivity circles = circles(false, "1");
        // performItemClick with a null view and id 0 drives the screen's item listener for that
        // row. The Intent it starts is then used to build the topic screen.
        list(circles, R.id.circleList).performItemClick(null, row, 0);
        ActivityController<CircleTopicListActivity> c = Robolectric.buildActivity(CircleTopicListActivity.class,
                shadowOf(circles).getNextStartedActivity()).setup();
        ListView tl = list(c.get(), R.id.circleTopicList);
        // The adapter can still be null until topics arrive, so it is checked before its count.
        waitFor(() -> tl.getAdapter() != null && tl.getAdapter().getCount() > 0);
        return c;
    }

    /** The topic at row of a topic list, with its comments loaded. */
    private ActivityController<TopicDetailActivity> openTopic(Activity from, int listId, int row) {
        list(from, listId).performItemClick(null, row, 0);
        ActivityController<TopicDetailActivity> c = Robolectric.buildActivity(TopicDetailActivity.class,
                shadowOf(from).getNextStartedActivity()).setup();
        ListView cl = list(c.get(), R.id.topicDetailList);
        // Comments start at row 1 in these tests, so a count above 1 means at least one comment
        // has loaded.
        waitFor(() -> cl.getAdapter().getCount() > 1);
        return c;
    }

    /** The camera app writes a picture to the file the screen names. */
    private void takePhoto(Activity screen, int photoBtn) throws Exception {
        // The screen starts a camera Intent whose EXTRA_OUTPUT is a FileProvider Uri.
        screen.findViewById(photoBtn).performClick();
        Intent camera = shadowOf(screen).getNextStartedActivity();
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(CommonUtil.FILE_PROVIDER, out.getAuthority());
        // The test writes a 40x30 JPEG itself at the Uri's path under external storage. It then
        // returns RESULT_OK with no data, so the screen has only the file it named.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg",
                new File(Environment.getExternalStorageDirectory(), out.getPath()));
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
    }

    private void useCamera() {
        // Photo tests call this before building any screen, so external storage reports mounted
        // from the start.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void circlesOfACategoryAndTheUsersOwnOpenACircle() throws Exception {
        // With no login, category 1 is listed, and its row 1 opens group g2.
        CircleListActivity circles = circles(false, "1");
        ListView list = list(circles, R.id.circleList);
        assertEquals("李素华调理圈", text(row(list, 1), R.id.circleInfoItemName));
        list.performItemClick(null, 1, 0);
        Intent open = shadowOf(circles).getNextStartedActivity();
        assertEquals("g2", open.getStringExtra("groupId"));

        // After login, the own-circle list shows a state marker on row 1, which opens g3 with
        // isMine passed on.
        login("13800000001");
        CircleListActivity mine = circles(true, "");
        ListView own = list(mine, R.id.circleList);
        assertEquals("王建国针灸圈", text(row(own, 1), R.id.circleInfoItemName));
        assertEquals(View.VISIBLE, row(own, 1).findViewById(R.id.circleInfoState).getVisibility());
        own.performItemClick(null, 1, 0);
        open = shadowOf(mine).getNextStartedActivity();
        assertEquals("g3", open.getStringExtra("groupId"));
        assertTrue(open.getBooleanExtra("isMine", false));
        // Building the topic screen from that Intent shows it does not finish at once.
        CircleTopicListActivity topics = Robolectric.buildActivity(CircleTopicListActivity.class, open).setup().get();
        assertFalse(topics.isFinishing());
    }

    @Test
    public void circleTopicsFollowTheCircleBookItsDoctorAndResolveATopic() throws Exception {
        login("13800000002");
        ActivityController<CircleTopicListActivity> c = openCircle(0);
        CircleTopicListActivity topics = c.get();
        ListView tl = list(topics, R.id.circleTopicList);
        // back from a topic, a row still shown is tapped while the list is asked for again
        c.pause().resume();
        // The tap still opens t1 while the list is being fetched again.
        tl.performItemClick(null, 0, 0);
        assertEquals("t1", shadowOf(topics).getNextStartedActivity().getStringExtra("topicid"));
        // Once things settle, rows are built from the reloaded data. The last reply shows with its
        // author prefix.
        settle();
        View first = row(tl, 0);
        assertEquals("失眠多梦怎么调理？", text(first, R.id.topicItemTitle));
        assertEquals("来自 仁和中医馆", text(first, R.id.topicItemFrom));
        assertEquals("管理员 回复: 可以请张医生面诊，辨证后再用药。", text(first, R.id.topicItemLastreplay));
        assertEquals(View.VISIBLE, row(tl, 1).findViewById(R.id.topicItemResolvedIcon).getVisibility());

        // Following changes the label and fan count once the server has appended u1002 after
        // u1001. A second tap removes u1002 again.
        topics.findViewById(R.id.circleDetailFocusTxt).performClick();
        waitFor(() -> text(topics, R.id.circleDetailFocusTxt).equals("取消关注"));
        assertEquals("粉丝2", text(topics, R.id.funsCntTxt));
        synchronized (server.store()) {
            assertEquals(Arrays.asList("u1001", "u1002"), server.store().circles.get(0).followers);
        }
        topics.findViewById(R.id.circleDetailFocusTxt).performClick();
        waitFor(() -> text(topics, R.id.circleDetailFocusTxt).equals("+关注"));
        synchronized (server.store()) {
            assertEquals(Arrays.asList("u1001"), server.store().circles.get(0).followers);
        }

        // The appointment button opens this circle's doctor with did 1001.
        topics.findViewById(R.id.orderAppointment).performClick();
        Intent doctor = shadowOf(topics).getNextStartedActivity();
        assertEquals("1001", doctor.getStringExtra("did"));

        // first is the row built before the follow taps, and its unresolved icon still acts on t1.
        // After confirming, a freshly built row 0 shows resolved and the store sets t1's state to
        // "1".
        first.findViewById(R.id.topicItemUnResolvedIcon).performClick();
        confirm();
        waitFor(() -> row(tl, 0).findViewById(R.id.topicItemResolvedIcon).getVisibility() == View.VISIBLE);
        assertEquals("1", topic("t1").state);
    }

    @Test
    public void myTopicsByTypeOpenATopicWhereTheBestAnswerMayBeChosen() throws Exception {
        // Without a login the screen only toasts a request to log in.
        Robolectric.buildActivity(MyTopicListActivity.class, new Intent().putExtra("topicType", "0")).setup();
        waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));

        login("13800000001");
        // For this user, topicType "1" lists nothing, so the empty text is shown. topicType "0"
        // lists two topics in the order asserted below.
        MyTopicListActivity resolved = Robolectric.buildActivity(MyTopicListActivity.class,
                new Intent().putExtra("topicType", "1")).setup().get();
        waitFor(() -> resolved.findViewById(R.id.myTopicListnothingTxt).getVisibility() == View.VISIBLE);
        MyTopicListActivity open = Robolectric.buildActivity(MyTopicListActivity.class,
                new Intent().putExtra("topicType", "0")).setup().get();
        ListView list = list(open, R.id.myTopicList);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("未答复话题", text(open, R.id.banner));
        assertEquals("颈椎病针灸有效吗？", text(row(list, 0), R.id.topicItemTitle));
        assertEquals("失眠多梦怎么调理？", text(row(list, 1), R.id.topicItemTitle));

        // Opening t1 from this list passes isMine false, yet DataCenter.canChooseBestAnswer is
        // set.
        list.performItemClick(null, 1, 0);
        Intent detail = shadowOf(open).getNextStartedActivity();
        assertEquals("t1", detail.getStringExtra("topicid"));
        assertFalse(detail.getBooleanExtra("isMine", true));
        assertTrue(DataCenter.getInstance().canChooseBestAnswer);
    }

    @Test
    public void writeATopicAfterALeftDraftWithPicturesViewedAndOneRemovedInThePager() throws Exception {
        // The first draft takes a photo and is finished. The second draft does not show it,
        // because the pager later counts only the two photos taken there.
        useCamera();
        login("13800000001");
        CircleTopicListActivity topics = openCircle(0).get();
        topics.findViewById(R.id.createTopicBtn).performClick();
        CreateTopicActivity draft = Robolectric.buildActivity(CreateTopicActivity.class,
                shadowOf(topics).getNextStartedActivity()).setup().get();
        takePhoto(draft, R.id.createTopicTakePhoto);
        draft.finish();
        topics.findViewById(R.id.createTopicBtn).performClick();
        ActivityController<CreateTopicActivity> c = Robolectric.buildActivity(CreateTopicActivity.class,
                shadowOf(topics).getNextStartedActivity()).setup();
        CreateTopicActivity create = c.get();
        View send = create.getWindow().findViewById(R.id.titleBarOpBtn);
        // Sending without a title is refused with a toast.
        send.performClick();
        assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());

        takePhoto(create, R.id.createTopicTakePhoto);
        takePhoto(create, R.id.createTopicTakePhoto);
        // Thumbnails here carry the ids 1 and up, so id 1 is the first one. The viewer receives
        // the indexes "0" and "1" as image_urls, not file paths.
        create.findViewById(1).performClick();
        Intent viewer = shadowOf(create).getNextStartedActivity();
        assertEquals(Arrays.asList("0", "1"), viewer.getStringArrayListExtra("image_urls"));
        ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, viewer).setup().get();
        assertEquals("2/2", text(pager, R.id.indicator));
        // Deleting in the pager leaves 1/1. After the create screen pauses and resumes, thumbnail
        // 1 is gone.
        pager.findViewById(R.id.imagePagerdeleteBtn).performClick();
        assertEquals("1/1", text(pager, R.id.indicator));
        c.pause().resume();
        assertEquals(View.GONE, create.findViewById(1).getVisibility());

        type(create, R.id.createTopicTitleInput, "头痛");
        type(create, R.id.createTopicContentInput, "偏头痛怎么办？");
        send.performClick();
        waitFor(create::isFinishing);
        assertEquals("发表成功!", ShadowToast.getTextOfLatestToast());
        // The server names the new topic t2002 and its upload p2001, so exactly one picture was
        // sent.
        Store.Topic t = topic("t2002");
        assertEquals("头痛", t.title);
        assertEquals(Arrays.asList("image/upload/p2001.jpg"), t.pictures);
    }

    @Test
    public void aTopicWithItsCommentsPicturesAndDoctorsDeletedByItsAuthor() throws Exception {
        login("13800000001");
        CircleTopicListActivity topics = openCircle(0).get();
        TopicDetailActivity detail = openTopic(topics, R.id.circleTopicList, 0).get();
        assertEquals("失眠多梦怎么调理？", text(detail, R.id.topicDetailTitle));
        // The comment count is 1, and no best answer has been chosen yet.
        assertEquals("(1)", text(detail, R.id.topicDetailCommentCntTxt));
        assertEquals(View.GONE, detail.findViewById(R.id.topicDetailBestAnswer).getVisibility());
        ListView cl = list(detail, R.id.topicDetailList);
        View comment = row(cl, 1);
        assertEquals("可以请张医生面诊，辨证后再用药。", text(comment, R.id.topicCommentContent));
        RecyclerView doctors = (RecyclerView) comment.findViewById(R.id.myRecycleview);
        // The doctors recycler has no children until it is laid out.
        layout(doctors);
        assertEquals("张明远", text(doctors.getChildAt(0), R.id.hosName));
        doctors.getChildAt(0).performClick();
        assertEquals("1001", shadowOf(detail).getNextStartedActivity().getStringExtra("did"));

        ((ViewGroup) detail.findViewById(R.id.topicDetailThumbsContainer1)).getChildAt(0).performClick();
        // Tapping the topic's thumbnail passes the full server URL of the picture. The pager hides
        // delete for posted pictures, and the image shows once it has loaded.
        Intent viewer = shadowOf(detail).getNextStartedActivity();
        assertEquals(Arrays.asList(server.url() + "image/topic/t1.jpg"), viewer.getStringArrayListExtra("image_urls"));
        ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, viewer).setup().get();
        assertEquals("1/1", text(pager, R.id.indicator));
        assertEquals(View.GONE, pager.findViewById(R.id.imagePagerdeleteBtn).getVisibility());
        ImageView picture = (ImageView) pager.findViewById(R.id.image);
        waitFor(() -> picture.getDrawable() != null);

        // For the author, the title bar button reveals the delete button. Deleting finishes the
        // screen and removes t1 and every comment on it from the store.
        detail.getWindow().findViewById(R.id.titleBarOpBtn).performClick();
        detail.findViewById(R.id.deleteTopicDetailBtn).performClick();
        waitFor(detail::isFinishing);
        assertEquals(null, topic("t1"));
        assertTrue(comments().stream().noneMatch(x -> x.topicid.equals("t1")));
    }

    @Test
    public void commentOnATopicWithAPictureAndRecommendedDoctors() throws Exception {
        useCamera();
        login("13800000002");
        CircleTopicListActivity topics = openCircle(0).get();
        TopicDetailActivity detail = openTopic(topics, R.id.circleTopicList, 0).get();
        // Waiting for the author name ensures the topic has fully loaded before the comment screen
        // opens.
        waitFor(() -> text(detail, R.id.topicDetailAuthorName).equals("小明(13800000001)"));
        detail.findViewById(R.id.createCommentBtn).performClick();
        CreateCommentActivity create = Robolectric.buildActivity(CreateCommentActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        View send = create.getWindow().findViewById(R.id.titleBarOpBtn);
        // Sending empty content is refused with a toast.
        send.performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());

        RecyclerView chosen = (RecyclerView) create.findViewById(R.id.myRecycleview);
        DataCenter.getInstance().ShowHospital = true; // as the all-doctors screen leaves it
        // Each pass taps the add slot, which is the last child of the chosen recycler, and expects
        // a result-returning search with city 0101. The search screen toasts the 10-character
        // limit as it opens. The pick-th result is chosen, so 1001 comes first, then 1002.
        for (int pick = 0; pick < 2; pick++) {
            layout(chosen);
            ((ViewGroup) chosen.getChildAt(chosen.getChildCount() - 1)).getChildAt(0).performClick();
            Intent add = shadowOf(create).getNextStartedActivityForResult().intent;
            assertEquals("0101", add.getStringExtra("cityId"));
            AddDoctorActivity search = Robolectric.buildActivity(AddDoctorActivity.class, add).setup().get();
            assertEquals("搜索词最多10个字", ShadowToast.getTextOfLatestToast());
            type(search, R.id.searchEdit, "主任");
            search.findViewById(R.id.searchButton).performClick();
            RecyclerView found = (RecyclerView) search.findViewById(R.id.myRecycleview);
            waitFor(() -> found.getAdapter().getItemCount() == 3);
            layout(found);
            assertEquals("李素华", text(found.getChildAt(1), R.id.docListItemName));
            assertEquals("4.5分", text(found.getChildAt(0), R.id.doctorListItemScore));
            found.getChildAt(pick).findViewById(R.id.choose).performClick();
            assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
            // Delivers the search screen's result Intent to the create screen under the Intent
            // that asked for it.
            shadowOf(create).receiveResult(add, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        }
        layout(chosen);
        assertEquals("李素华", text(chosen.getChildAt(1), R.id.hosName));
        ImageView face = (ImageView) chosen.getChildAt(0).findViewById(R.id.hospitalImage);
        // layout is redone on every check, so the recycler rebinds until the first doctor's
        // picture appears.
        waitFor(() -> { layout(chosen); return face.getDrawable() != null; });

        takePhoto(create, R.id.createCommentTakePhoto);
        type(create, R.id.createCommentContentInput, "建议面诊");
        send.performClick();
        waitFor(create::isFinishing);
        assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
        // The fourth comment in the store is the new one. Its doctors keep the order they were
        // picked in, and its one picture is upload p2001.
        Store.Comment c = comments().get(3);
        assertEquals("建议面诊", c.content);
        assertEquals(Arrays.asList("1001", "1002"), c.doctors);
        assertEquals(Arrays.asList("image/upload/p2001.jpg"), c.pictures);
    }

    @Test
    public void deleteOwnCommentAndChooseTheBestAnswerOnOwnTopic() throws Exception {
        login("13800000001");
        // Posts a second comment on t1 straight through ServerProxy with no doctors, so the detail
        // screen lists it at row 2.
        call(h -> ServerProxy.getInstance().submitCommentCircle("t1", "", "补充：晚上易醒", "", h, Arrays.<DoctorEntity>asList()));
        // An empty topicType lists all of the user's topics, and t1 is at row 1.
        MyTopicListActivity mine = Robolectric.buildActivity(MyTopicListActivity.class,
                new Intent().putExtra("topicType", "")).setup().get();
        waitFor(() -> list(mine, R.id.myTopicList).getAdapter().getCount() == 2);
        ActivityController<TopicDetailActivity> c = openTopic(mine, R.id.myTopicList, 1);
        TopicDetailActivity detail = c.get();
        ListView cl = list(detail, R.id.topicDetailList);

        // Deleting the user's comment c2001 leaves the topic row plus one comment and a count of
        // (1). The reload after pause and resume still shows only the first comment.
        tapUp(row(cl, 2).findViewById(R.id.deleteTopicCommentBtn));
        confirm();
        waitFor(() -> cl.getAdapter().getCount() == 2);
        assertEquals("(1)", text(detail, R.id.topicDetailCommentCntTxt));
        assertTrue(comments().stream().noneMatch(x -> x.commentId.equals("c2001")));
        c.pause().resume();
        waitFor(() -> cl.getAdapter().getCount() == 2);
        assertEquals("可以请张医生面诊，辨证后再用药。", text(row(cl, 1), R.id.topicCommentContent));

        // On the user's own topic, this button on someone else's comment opens the best-answer
        // dialog. Choosing OK makes c1 the best answer and sets t1's state to "1".
        tapUp(row(cl, 1).findViewById(R.id.deleteTopicCommentBtn));
        ShadowDialog.getLatestDialog().findViewById(R.id.bestAnswerOkBtn).performClick();
        waitFor(() -> detail.findViewById(R.id.topicDetailBestAnswer).getVisibility() == View.VISIBLE);
        assertEquals("可以请张医生面诊，辨证后再用药。", text(detail, R.id.topicDetailBestAnswerContent));
        assertEquals("c1", topic("t1").best);
        assertEquals("1", topic("t1").state);
    }

    @Test
    public void commentsArePagedAndEachPageIsListedOnce() throws Exception {
        // One comment per page forces paging. The finally block restores "50" so other tests see
        // full pages.
        DataCenter.COMMENT_PER_PAGE_CNT = "1";
        try {
            TopicDetailActivity detail = openTopic(openCircle(0).get(), R.id.circleTopicList, 1).get();
            ListView cl = list(detail, R.id.topicDetailList);
            layout(cl);
            // the list stops at its end twice before the next page comes: it is added once
            stopScrollingTwice(cl);
            // The count text shows the total of two comments, and the list holds the top row plus
            // both. settle lets any duplicate page appear before exactly 3 rows are asserted.
            waitFor(() -> text(detail, R.id.topicDetailCommentCntTxt).equals("(2)") && cl.getAdapter().getCount() >= 3);
            settle();
            assertEquals(3, cl.getAdapter().getCount());
            assertEquals("少吃生冷，先调脾胃再进补。", text(row(cl, 1), R.id.topicCommentContent));
            assertEquals("谢谢，很有帮助。", text(row(cl, 2), R.id.topicCommentContent));
        } finally {
            DataCenter.COMMENT_PER_PAGE_CNT = "50";
        }
    }

    @Test
    public void othersTopicsOfferNeitherDeleteNorBestAnswerAndOwnBestAnswerDeletedLeavesTheTop() throws Exception {
        login("13800000001");
        // This topic belongs to someone else, so the title bar offers no delete. Only the user's
        // own comment at row 1 shows a delete button.
        TopicDetailActivity detail = openTopic(openCircle(0).get(), R.id.circleTopicList, 1).get();
        assertEquals(View.GONE, detail.getWindow().findViewById(R.id.titleBarOpBtn).getVisibility());
        ListView cl = list(detail, R.id.topicDetailList);
        assertEquals(View.VISIBLE, row(cl, 1).findViewById(R.id.deleteTopicCommentBtn).getVisibility());
        assertEquals(View.GONE, row(cl, 2).findViewById(R.id.deleteTopicCommentBtn).getVisibility());

        // the user's own comment is this topic's best answer
        View best = detail.findViewById(R.id.topicDetailBestAnswer);
        waitFor(() -> best.getVisibility() == View.VISIBLE);
        // Deleting that comment hides the best-answer block at the top.
        tapUp(row(cl, 1).findViewById(R.id.deleteTopicCommentBtn));
        confirm();
        waitFor(() -> cl.getAdapter().getCount() == 2);
        assertEquals(View.GONE, best.getVisibility());
    }
}
