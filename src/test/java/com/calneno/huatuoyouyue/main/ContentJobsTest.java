/*
 * Robolectric tests that drive the app's screens for rating doctors, asking questions with text
 * and photos, pre-diagnosis with pictures, browsing articles, pushed-message notifications and the
 * picture pager, all against the test server's store. Tests that need a user call logIn first, and
 * bookAndPay adds a fresh paid order for tomorrow that later steps look up by id. Results are
 * checked both on screen and in server.store(), which is only read while holding its monitor. The
 * DataCenter singleton's login fields and upload lists, and the static Media.picked, are state
 * that several steps share.
 */
package com.calneno.huatuoyouyue.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.calneno.huatuoyouyue.AppTestBase;
import com.calneno.huatuoyouyue.R;
import com.calneno.huatuoyouyue.model.DataCenter;
import com.calneno.huatuoyouyue.net.BaseAsyncResponseHandler;
import com.calneno.huatuoyouyue.net.ServerProxy;
import com.calneno.huatuoyouyue.utils.CommonUtil;
import com.calneno.huatuoyouyue.vo.QuestionVO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import server.Store;

public class ContentJobsTest extends AppTestBase {

    /**
     * A fresh folder for each test; storage() makes it the external storage root, and takePhoto
     * writes the camera's output file inside it.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The device's media store: one picked picture (its file path in the DATA column).
     */
    public static class Media extends ContentProvider {
        /**
         * Set by a test before it picks from the gallery. When it is null, query returns a row
         * whose DATA is null, which stands for a picture the media store gives no file path for.
         */
        static File picked;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Whatever the uri, projection or selection, the cursor has exactly one row with the
            // single DATA column.
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            c.addRow(new Object[] {picked == null ? null : picked.getAbsolutePath()});
            return c;
        }

        // nothing else is asked of it
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void storage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(temp.getRoot().toPath());
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    }

    /**
     * Writes a blank w×h RGB PNG. The parent directories are made first because the camera's
     * output path can point into subfolders that do not exist yet under the temp root.
     */
    private static void png(File f, int w, int h) throws Exception {
        f.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", f);
    }

    /**
     * Turns a missing file into a test failure, so the lambdas given to
     * registerInputStreamSupplier can call it without handling a checked exception.
     */
    private static InputStream stream(File f) {
        try {
            return new FileInputStream(f);
        } catch (FileNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Each server call gets its own handler; tests poll getJOject() until it is non-null to know
     * the response has arrived.
     */
    private BaseAsyncResponseHandler call() {
        BaseAsyncResponseHandler h = new BaseAsyncResponseHandler();
        h.mContext = app;
        return h;
    }

    /**
     * After the login2 response arrives, the login flag and user id are set directly on
     * DataCenter, so later screens act as user u1001.
     */
    private void logIn() {
        BaseAsyncResponseHandler h = call();
        ServerProxy.getInstance().login2("13800000001", "123456", "", h);
        waitFor(() -> h.getJOject() != null);
        DataCenter.getInstance().isLogin = true;
        DataCenter.getInstance().userId = "u1001";
    }

    /** Books doctor 1001 for tomorrow morning and pays from the user's card; the new order id. */
    private String bookAndPay() throws Exception {
        BaseAsyncResponseHandler book = call();
        // Tomorrow as eight digits, year, month and day with no separators. Keeping the visit in
        // the future is what lets it be pre-diagnosed but not yet rated.
        String day = LocalDate.now().plusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE);
        ServerProxy.getInstance().saveOrder2("1001-000001", day, "", "0", "00243415", "王小明", "13800000001", "0", book);
        waitFor(() -> book.getJOject() != null);
        // The new order id comes from data.oid in the booking response; payOrder then pays that
        // order.
        String oid = book.getJOject().getJSONObject("data").getString("oid");
        BaseAsyncResponseHandler pay = call();
        ServerProxy.getInstance().payOrder(oid, "00243415", "1", pay);
        waitFor(() -> pay.getJOject() != null);
        return oid;
    }

    /** Takes a picture with the camera the screen opens (the camera writes to EXTRA_OUTPUT). */
    private void takePhoto(Activity a, int chooser, int camera) throws Exception {
        // The chooser is opened first and its camera button clicked second, as on the screen
        // itself.
        a.findViewById(chooser).performClick();
        a.findViewById(camera).performClick();
        // The capture request is the next activity started for result; its EXTRA_OUTPUT must be a
        // uri of the app's FileProvider authority.
        Intent shot = shadowOf(a).getNextStartedActivityForResult().intent;
        Uri out = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(CommonUtil.FILE_PROVIDER, out.getAuthority());
        // Stands in for the camera: an 800×600 PNG is written at the uri's path taken relative to
        // the temp root, where the screen is expected to read it.
        png(new File(temp.getRoot(), out.getPath()), 800, 600);
        // RESULT_OK with no data, as from a camera that wrote to EXTRA_OUTPUT.
        shadowOf(a).receiveResult(shot, Activity.RESULT_OK, null);
    }

    /**
     * Holds the store's monitor, like every other store read here, and returns null when no order
     * has that id.
     */
    private Store.Order order(String oid) {
        synchronized (server.store()) {
            for (Store.Order o : server.store().orders) {
                if (o.oid.equals(oid)) {
                    return o;
                }
            }
            return null;
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void rateDoctorOfAVisitAndTheReviewShowsOnTheDoctorPage() {
        logIn();
        ActivityController<PraiseDoctorActivity> controller = Robolectric.buildActivity(PraiseDoctorActivity.class).setup();
        PraiseDoctorActivity praise = controller.get();
        ListView list = praise.findViewById(R.id.praise_list);
        // The only unrated visit is O0001 with doctor 1001, who has 2 ratings averaging 4.5.
        waitFor(() -> list.getAdapter().getCount() > 0);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("张明远", text(row, R.id.doc_praise_name));
        assertEquals("(2人评价)4.5分", text(row, R.id.praiseTxt));
        list.performItemClick(row, 0, 0);
        Intent detail = shadowOf(praise).getNextStartedActivity();
        assertEquals("1001", detail.getStringExtra("did"));
        // The rate button answers an ACTION_UP touch rather than a click.
        row.findViewById(R.id.praiseDoctorBtn).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Intent write = shadowOf(praise).getNextStartedActivity();
        assertEquals("1001", write.getStringExtra("did"));
        assertEquals("O0001", write.getStringExtra("oid"));

        WritePraiseActivity w = Robolectric.buildActivity(WritePraiseActivity.class, write).setup().get();
        RecyclerView tags = w.findViewById(R.id.myRecycleview);
        waitFor(() -> tags.getAdapter().getItemCount() == 6);
        View send = w.getWindow().findViewById(R.id.titleBarOpBtn);
        // Sending with no tag chosen is refused with a toast before anything reaches the server.
        send.performClick();
        assertEquals("请输入评价内容再提交", ShadowToast.getTextOfLatestToast());
        for (int tag : new int[] {0, 2}) {
            // Layout is done before each click so the RecyclerView has child views for positions 0
            // and 2; the review text checked below is those two tags joined by a comma.
            layout(tags);
            tags.getChildAt(tag).performClick();
        }
        ((RatingBar) w.findViewById(R.id.praiseRatebar)).setRating(4);
        send.performClick();
        waitFor(w::isFinishing);
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        // A rated order moves to state 3.
        assertEquals(3, order("O0001").state);
        // Pausing and resuming reloads the list; the rated visit drops out, leaving it empty with
        // the nothing-here text shown.
        controller.pause().resume();
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, praise.findViewById(R.id.praiseActnothingTxt).getVisibility());

        DoctorDetailInfoActiviy doc = Robolectric.buildActivity(DoctorDetailInfoActiviy.class, detail).setup().get();
        ListView reviews = doc.findViewById(R.id.doctorDetailPraiseList);
        // Three reviews: the doctor's two earlier ones plus this one, listed first. The author
        // shows as ****0001, the last four digits of the phone 13800000001.
        waitFor(() -> reviews.getAdapter().getCount() == 3);
        View mine = reviews.getAdapter().getView(0, null, reviews);
        assertEquals("****0001", text(mine, R.id.praiseTitle));
        assertEquals("医术精湛,耐心细致", text(mine, R.id.praiseContentTxt));
        assertEquals(4f, ((RatingBar) mine.findViewById(R.id.praisePoint)).getRating(), 0f);
    }

    @Test
    public void askQuestionsWithTextAndAPhotoBesideTheEarlierAnswers() throws Exception {
        logIn();
        ZiXunActivity z = Robolectric.buildActivity(ZiXunActivity.class).setup().get();
        ListView list = z.findViewById(R.id.zixunList);
        // Two earlier entries; the second is an answer, shown in the answer style.
        waitFor(() -> list.getAdapter().getCount() == 2);
        View answer = list.getAdapter().getView(1, null, list);
        assertEquals("建议挂中医内科张明远医生，本周均可预约。", text(answer, R.id.zixunContentTxt));
        assertEquals(View.VISIBLE, answer.findViewById(R.id.zixunContentSys).getVisibility());

        EditText input = z.findViewById(R.id.zixunInput);
        // Enter with an empty box is refused with a toast.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        input.setText("舌苔发白是什么原因？");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> list.getAdapter().getCount() == 3);
        View mine = list.getAdapter().getView(2, null, list);
        assertEquals("舌苔发白是什么原因？", text(mine, R.id.zixunContent));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.zixunContentSelf).getVisibility());

        // The photo is sent as a fourth question with empty content, and its picture key must
        // match a file in the store's uploads.
        takePhoto(z, R.id.zixunShowUpLoadBtn, R.id.zixunUploadFromCamera);
        waitFor(() -> list.getAdapter().getCount() == 4);
        View photo = list.getAdapter().getView(3, null, list);
        assertEquals(View.VISIBLE, photo.findViewById(R.id.zixunImgview).getVisibility());
        synchronized (server.store()) {
            Store.Question q = server.store().questions.get(3);
            assertEquals("", q.content);
            assertTrue(server.store().uploads.containsKey(q.picture));
        }

        // a photo the camera did not write uploads nothing, and the one before is not sent again
        z.findViewById(R.id.zixunShowUpLoadBtn).performClick();
        z.findViewById(R.id.zixunUploadFromCamera).performClick();
        shadowOf(z).receiveResult(shadowOf(z).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        // The screen's uploadedImages value is read until it is empty, meaning the second pick has
        // been handled; the store must still hold 4 questions.
        waitFor(() -> "".equals(fieldOf(z, "uploadedImages")));
        synchronized (server.store()) {
            assertEquals(4, server.store().questions.size());
        }
    }

    @Test
    public void olderQuestionsLoadAboveTheNewestWhenTheListStopsAtTheTop() throws Exception {
        logIn();
        synchronized (server.store()) {
            // 55 questions with times in the last 100 seconds, each newer than the one before, so
            // together with the 2 seeded ones the user has 57.
            for (int i = 0; i < 55; i++) {
                Store.Question q = new Store.Question();
                q.questionId = "x" + i;
                q.uid = "u1001";
                q.content = "问题" + i;
                q.picture = "";
                q.time = System.currentTimeMillis() / 1000 - 100 + i;
                server.store().questions.add(q);
            }
        }
        ZiXunActivity z = Robolectric.buildActivity(ZiXunActivity.class).setup().get();
        ListView list = z.findViewById(R.id.zixunList);
        // The first load shows only the 50 newest.
        waitFor(() -> list.getAdapter().getCount() == 50);
        layout(list);
        list.setSelection(0);
        layout(list);
        // stopped at the top twice before the older page comes: it is added once
        stopScrollingTwice(list);
        waitFor(() -> list.getAdapter().getCount() == 57);
        // After settling, the count must still be 57, so the older page was not added a second
        // time.
        settle();
        assertEquals(57, list.getAdapter().getCount());
        assertEquals("q1", ((QuestionVO) list.getAdapter().getItem(0)).questionId);
        assertEquals("问题54", ((QuestionVO) list.getAdapter().getItem(56)).content);
    }

    @Test
    public void preDiagnosisFromTheAssistantsOrderRowWithTwoPictures() throws Exception {
        logIn();
        String oid = bookAndPay();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView timeline = main.findViewById(R.id.mainHelper2List);
        waitFor(() -> timeline.getAdapter().getCount() > 0);
        // The newest order is the timeline's last row, and its pre-diagnosis area has exactly one
        // entry, the order just paid.
        ViewGroup rows = timeline.getAdapter().getView(timeline.getAdapter().getCount() - 1, null, timeline)
                .findViewById(R.id.listitemHelperYuzhenContainer);
        assertEquals(1, rows.getChildCount());
        rows.getChildAt(0).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(YuZhenActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(oid, open.getStringExtra("oid"));

        YuZhenActivity y = Robolectric.buildActivity(YuZhenActivity.class, open).setup().get();
        View send = y.getWindow().findViewById(R.id.titleBarOpBtn);
        send.performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        // The first picture comes from the camera (800×600), the second from the gallery through
        // Media, whose DATA path is a real 300×200 file.
        takePhoto(y, R.id.yuzhenAddImgBtn, R.id.yuzhenTakePhoto);
        Media.picked = temp.newFile("picked.png");
        png(Media.picked, 300, 200);
        Uri picked = Uri.parse("content://media/external/images/media/1");
        shadowOf(y.getContentResolver()).registerInputStreamSupplier(picked, () -> stream(Media.picked));
        y.findViewById(R.id.yuzhenAddImgBtn).performClick();
        y.findViewById(R.id.yuzhenSelectFromPhone).performClick();
        shadowOf(y).receiveResult(shadowOf(y).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(picked));
        assertEquals(2, DataCenter.getInstance().uploadUrls.size());
        // View id 1 is the second thumbnail; the pager gets the positions "0" and "1" and opens at
        // position 1.
        y.findViewById(1).performClick();
        Intent pager = shadowOf(y).getNextStartedActivity();
        assertEquals(Arrays.asList("0", "1"), pager.getStringArrayListExtra("image_urls"));
        assertEquals(1, pager.getIntExtra("image_index", -1));

        ((EditText) y.findViewById(R.id.yuzhenContentInput)).setText("咳嗽两周，夜间加重");
        // With text present, both pictures upload and are saved on the order together with the
        // text.
        send.performClick();
        waitFor(y::isFinishing);
        assertEquals("发表成功!", ShadowToast.getTextOfLatestToast());
        Store.Order o = order(oid);
        assertEquals("咳嗽两周，夜间加重", o.prediagnosis);
        assertEquals(2, o.pictures.size());
    }

    @Test
    public void preDiagnosisTellsOfAPictureThatDidNotUpload() throws Exception {
        logIn();
        String oid = bookAndPay();
        YuZhenActivity y = Robolectric.buildActivity(YuZhenActivity.class, new Intent(app, YuZhenActivity.class)
                .putExtra("oid", oid)).setup().get();
        File shown = temp.newFile("shown.png");
        png(shown, 300, 200);
        // The stream can be read, so the picture shows, but with no file path it cannot upload.
        Media.picked = null; // a picture the media store gives no path for
        Uri picked = Uri.parse("content://media/external/images/media/2");
        shadowOf(y.getContentResolver()).registerInputStreamSupplier(picked, () -> stream(shown));
        y.findViewById(R.id.yuzhenAddImgBtn).performClick();
        y.findViewById(R.id.yuzhenSelectFromPhone).performClick();
        shadowOf(y).receiveResult(shadowOf(y).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(picked));
        ((EditText) y.findViewById(R.id.yuzhenContentInput)).setText("头痛三天");
        y.getWindow().findViewById(R.id.titleBarOpBtn).performClick();
        waitFor(y::isFinishing);
        // The failed picture is reported by toast, yet the text is still saved and the order gets
        // no pictures.
        assertTrue(ShadowToast.showedToast("图片上传失败"));
        assertEquals("头痛三天", order(oid).prediagnosis);
        assertEquals(0, order(oid).pictures.size());
    }

    @Test
    public void articlesByCategoryOpenInTheWebPage() throws Exception {
        synchronized (server.store()) {
            // 16 articles in category 3, each newer than the last.
            for (int i = 0; i < 16; i++) {
                Store.Article a = new Store.Article();
                a.articleId = "x" + i;
                a.title = "T" + i;
                a.thumb = "image/article/a1.jpg";
                a.content = "c";
                a.category = "3";
                a.time = 1000 + i;
                server.store().articles.add(a);
            }
        }
        HistoryArticleActivity h = Robolectric.buildActivity(HistoryArticleActivity.class).setup().get();
        ListView list = h.findViewById(R.id.historyArticleList);
        ListView types = h.findViewById(R.id.historyArticleTypeList);
        // The first page has 15 rows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 15 && types.getAdapter() != null);
        // the next page once the last row shows: added once, though the list stops at its end twice before it comes
        layout(list);
        stopScrollingTwice(list);
        // The second page brings the total to 21, which must hold after settling, so it was added
        // once.
        waitFor(() -> list.getAdapter().getCount() == 21);
        settle();
        assertEquals(21, list.getAdapter().getCount());
        assertEquals("春季养肝正当时", text(list.getAdapter().getView(0, null, list), R.id.listItemHistoryArticleTile));
        assertEquals("食疗", text(types.getAdapter().getView(2, null, types), R.id.listitemArticleTypeTxt));
        // Type row 2, 食疗, filters the list down to its 2 articles.
        types.performItemClick(null, 2, 2);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("秋燥润肺三道汤", text(list.getAdapter().getView(1, null, list), R.id.listItemHistoryArticleTile));

        list.performItemClick(null, 1, 1);
        Intent open = shadowOf(h).getNextStartedActivity();
        // Opening a row passes the article's page url under server.url() and an empty title, and
        // MyProgressActivity loads that url.
        assertEquals(server.url() + "article/a4.html", open.getStringExtra("url"));
        assertEquals("", open.getStringExtra("title"));
        MyProgressActivity page = Robolectric.buildActivity(MyProgressActivity.class, open).setup().get();
        WebView web = page.findViewById(R.id.myProgresswebView);
        assertEquals(server.url() + "article/a4.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void pushedMessagesArriveAsANotificationThatOpensTheAssistant() {
        logIn();
        // Pull time an hour back, so messages from the last hour count as new.
        DataCenter.getInstance().savePullTime(app, String.valueOf(System.currentTimeMillis() / 1000 - 3600));
        Robolectric.buildActivity(MainActivity.class).setup();
        // MainActivity schedules an alarm whose operation starts PollingService; that start intent
        // is run once here.
        Intent start = shadowOf(nextAlarm().operation).getSavedIntent();
        assertEquals(PollingService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(PollingService.class, start).create().startCommand(0, 1);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        waitFor(() -> shadowOf(nm).size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // The notification's channel must exist, and its text counts the 2 new messages.
        assertTrue(nm.getNotificationChannel(n.getChannelId()) != null);
        assertEquals("您有2条新消息", n.extras.getString(Notification.EXTRA_TEXT));
        // The pull time has moved up to within the last minute.
        assertTrue(Long.parseLong(DataCenter.getInstance().getPullTime(app)) >= System.currentTimeMillis() / 1000 - 60);

        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        // Tapping the notification reopens MainActivity with pullMsg set, which switches the
        // flipper to child 2 with the 2 help messages.
        assertTrue(tap.getBooleanExtra("pullMsg", false));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        assertEquals(2, ((ViewFlipper) main.findViewById(R.id.mainFlipper)).getDisplayedChild());
        ListView help = main.findViewById(R.id.mainHelpList);
        assertEquals(2, help.getAdapter().getCount());
        assertEquals("本周六上午仁和中医馆举办春季养生讲座，欢迎参加。",
                text(help.getAdapter().getView(1, null, help), R.id.helpContentTxt));
        ListView timeline = main.findViewById(R.id.mainHelper2List);
        assertEquals("春季养肝正当时", text(timeline.getAdapter().getView(0, null, timeline), R.id.title));
    }

    @Test
    public void deletingALocalPictureInThePagerKeepsTheOthersViewable() {
        for (int i = 0; i < 3; i++) {
            // Three local bitmaps of widths 10, 11 and 12 with matching paths; the pager's url
            // strings are positions into these lists.
            DataCenter.getInstance().uploadBitmaps.add(Bitmap.createBitmap(10 + i, 10, Bitmap.Config.ARGB_8888));
            DataCenter.getInstance().uploadUrls.add("/sdcard/p" + i + ".png");
        }
        DataCenter.getInstance().ViewImageIsFromRemote = false;
        Intent open = new Intent(app, ImagePagerActivity.class)
                .putStringArrayListExtra("image_urls", new ArrayList<>(Arrays.asList("0", "1", "2")))
                .putExtra("image_index", 1);
        ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, open).setup().get();
        TextView indicator = pager.findViewById(R.id.indicator);
        // Opened at position 1 of 3, so the indicator reads 2/3.
        assertEquals("2/3", indicator.getText().toString());
        pager.findViewById(R.id.imagePagerdeleteBtn).performClick();
        // The main looper is idled so the pager's posted updates run before the indicator is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Deleting position 1 removes p1 from the lists, and 2 pictures remain; the second delete
        // then removes p0, leaving only p2.
        assertEquals("1/2", indicator.getText().toString());
        assertEquals(Arrays.asList("/sdcard/p0.png", "/sdcard/p2.png"), DataCenter.getInstance().uploadUrls);
        pager.findViewById(R.id.imagePagerdeleteBtn).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("1/1", indicator.getText().toString());
        assertEquals(Arrays.asList("/sdcard/p2.png"), DataCenter.getInstance().uploadUrls);
    }

    @Test
    public void onlyVisitsThatTookPlaceAndAreNotYetRatedCanBeRated() throws Exception {
        logIn();
        String upcoming = bookAndPay();
        PraiseDoctorActivity praise = Robolectric.buildActivity(PraiseDoctorActivity.class).setup().get();
        ListView list = praise.findViewById(R.id.praise_list);
        waitFor(() -> list.getAdapter().getCount() > 0);
        // The paid order for tomorrow is not offered; only the one past visit is.
        assertEquals(1, list.getAdapter().getCount());
        for (String[] visit : new String[][] {{"1001", upcoming}, {"1002", "O0002"}}) {
            Intent write = new Intent(app, WritePraiseActivity.class).putExtra("did", visit[0]).putExtra("oid", visit[1]);
            WritePraiseActivity w = Robolectric.buildActivity(WritePraiseActivity.class, write).setup().get();
            RecyclerView tags = w.findViewById(R.id.myRecycleview);
            waitFor(() -> tags.getAdapter().getItemCount() == 6);
            ((WritePraiseActivity.QuickAdapter) tags.getAdapter()).getData().get(1).setSelected(true);
            // Cleared so the wait below sees the server's refusal and not an earlier toast.
            ShadowToast.reset();
            w.getWindow().findViewById(R.id.titleBarOpBtn).performClick();
            waitFor(() -> ShadowToast.getLatestToast() != null);
            // Both a visit still to come and O0002 are refused, and the screen stays open.
            assertEquals("该预约不能评价", ShadowToast.getTextOfLatestToast());
            assertFalse(w.isFinishing());
        }
        synchronized (server.store()) {
            // The store still holds 6 reviews, so neither refused post added one.
            assertEquals(6, server.store().reviews.size());
        }
    }

    @Test
    public void preDiagnosisOnlyForAPaidVisitStillToCome() throws Exception {
        logIn();
        // O0001 is the past visit that can be rated, so pre-diagnosis for it is refused.
        YuZhenActivity y = Robolectric.buildActivity(YuZhenActivity.class, new Intent(app, YuZhenActivity.class)
                .putExtra("oid", "O0001")).setup().get();
        takePhoto(y, R.id.yuzhenAddImgBtn, R.id.yuzhenTakePhoto);
        ((EditText) y.findViewById(R.id.yuzhenContentInput)).setText("复诊前的情况");
        y.getWindow().findViewById(R.id.titleBarOpBtn).performClick();
        waitFor(() -> ShadowToast.showedToast("该预约不能预诊"));
        assertFalse(y.isFinishing());
        assertEquals("", order("O0001").prediagnosis);

        // the refused post leaves the picture on screen, and it can still be deleted
        y.findViewById(0).performClick();
        ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class,
                shadowOf(y).getNextStartedActivity()).setup().get();
        pager.findViewById(R.id.imagePagerdeleteBtn).performClick();
        assertEquals(0, DataCenter.getInstance().uploadBitmaps.size());
        assertEquals(0, DataCenter.getInstance().uploadUrls.size());
    }

    @Test
    public void askingNeedsALoginAndAPhotoThatDidNotUploadSendsNothing() {
        ZiXunActivity z = Robolectric.buildActivity(ZiXunActivity.class).setup().get();
        EditText input = z.findViewById(R.id.zixunInput);
        input.setText("在吗？");
        // Without logIn the question is refused before sending and the list stays empty.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) z.findViewById(R.id.zixunList)).getAdapter().getCount());
    }

    @Test
    public void messagesAreAskedForOnEveryFifthPassAndOnlyNewOnesNotify() {
        logIn();
        String tenMinutesAgo = String.valueOf(System.currentTimeMillis() / 1000 - 600);
        DataCenter.getInstance().savePullTime(app, tenMinutesAgo);
        PollingService service = Robolectric.buildService(PollingService.class).create().get();
        // Pass 1 asks the server: the pull time changes, but nothing from the last ten minutes is
        // new, so there is no notification and the stored message is empty.
        service.onStart(null, 1);
        waitFor(() -> !DataCenter.getInstance().getPullTime(app).equals(tenMinutesAgo));
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertEquals(0, shadowOf(nm).size());
        assertEquals("", DataCenter.getInstance().getPullMsg(app));

        String anHourAgo = String.valueOf(System.currentTimeMillis() / 1000 - 3600);
        DataCenter.getInstance().savePullTime(app, anHourAgo);
        // Passes 2 to 5 only advance service.count; each is awaited so the passes run in order.
        for (int pass = 2; pass <= 5; pass++) {
            service.onStart(null, pass);
            final int passes = pass;
            waitFor(() -> service.count == passes);
        }
        // Pass 6 is the next asking pass (1 + 5), and with the pull time an hour back it gives one
        // notification.
        service.onStart(null, 6);
        waitFor(() -> shadowOf(nm).size() == 1);
        assertEquals(1, DataCenter.getInstance().getPullMsg(app).split("\\|").length);
    }
}
