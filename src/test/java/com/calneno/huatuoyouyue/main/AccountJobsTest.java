/*
 * Drives the account screens end to end against the server that AppTestBase starts for each test:
 * SMS and password login, registration, forgotten password, the profile screen, the user centre,
 * app settings and the in-app web page. Each test builds an activity with Robolectric, types into
 * its views and clicks them. It then uses waitFor, which runs the main looper, until the server's
 * reply has changed the screen, the server's store or DataCenter. Every read of the store takes
 * the store object's lock. logIn reaches the logged-in state through ServerProxy calls alone,
 * while smsLogIn goes through the login screen.
 */
package com.calneno.huatuoyouyue.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.calneno.huatuoyouyue.AppTestBase;
import com.calneno.huatuoyouyue.R;
import com.calneno.huatuoyouyue.model.DataCenter;
import com.calneno.huatuoyouyue.net.HttpUtil;
import com.calneno.huatuoyouyue.net.ServerProxy;
import com.calneno.huatuoyouyue.utils.CommonUtil;
import com.calneno.huatuoyouyue.utils.DES;
import com.calneno.huatuoyouyue.vo.DoctorInfo;
import com.calneno.huatuoyouyue.vo.Gender;
import com.loopj.android.http.PersistentCookieStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.awt.image.BufferedImage;
import java.time.LocalDate;

import javax.imageio.ImageIO;

import kankan.wheel.widget.WheelView;
import server.Store;

public class AccountJobsTest extends AppTestBase {

    /**
     * A phone the store already knows. The tests find user u1001, named 小明, behind it, and its
     * password is 123456 (logIn uses it, and the refused registration leaves it unchanged).
     */
    private static final String PHONE = "13800000001";

    /**
     * Sets the text straight on the view, with no key events; the screens read it back only when a
     * button is clicked.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * performClick runs the click listener at once on the test thread, but any reply to a request
     * it sends arrives later through the main looper, so callers follow it with waitFor.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Reads what the view shows now, so it is checked only after a waitFor when the text comes
     * from a server reply.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Ticks the service agreement box. The login screens check it before anything else: a click
     * without it only gives the 请勾选用户服务协议 toast.
     */
    private static void agree(Activity a) {
        ((CheckBox) a.findViewById(R.id.serviceCheck)).setChecked(true);
    }

    /** Clicks the view and returns the screen it opened, checking its class. */
    private static Intent opens(Activity a, int id, Class<?> screen) {
        // getNextStartedActivity takes intents off the shadow's queue one by one, so an earlier
        // start that no one read would be returned here and fail the class check.
        click(a, id);
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }

    /**
     * Only the latest toast is compared. If a later toast replaces the awaited one before the
     * looper stops, the wait runs out after 30 s.
     */
    private void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Asks the server for a code, types it into the password field, ticks the agreement and logs
     * in. The login screen finishing is the sign of success.
     */
    private void smsLogIn(LoginActivity a) {
        type(a, R.id.login_accountInput, PHONE);
        click(a, R.id.sendMessage);
        // lastCode stays null until the server has handled the code request, so reading it before
        // this wait would type null.
        waitFor(() -> server.lastCode(PHONE) != null);
        type(a, R.id.login_pwdInput, server.lastCode(PHONE));
        agree(a);
        click(a, R.id.loginBtn);
        waitFor(a::isFinishing);
    }

    /** What the login screens leave behind: the session, isLogin and the profile in DataCenter. */
    private void logIn(String phone) throws Exception {
        // The order matters. login2 with 123456 leaves the session cookie on the shared client,
        // and getUserInfo needs that cookie; call waits for each reply before the next step.
        call(r -> ServerProxy.getInstance().login2(phone, "123456", "", r));
        Reply info = call(ServerProxy.getInstance()::getUserInfo);
        // Fills DataCenter from the reply's data object, as the login screens leave it. isLogin is
        // set by hand on the next line.
        DataCenter.getInstance().initMyInfo(info.getJOject().getJSONObject("data"), RuntimeEnvironment.getApplication());
        DataCenter.getInstance().isLogin = true;
    }

    /**
     * Returns the first store user with this phone, or null when none has it (a number not yet
     * registered).
     */
    private Store.User user(String phone) {
        synchronized (server.store()) {
            return server.store().users.stream().filter(u -> u.phone.equals(phone)).findFirst().orElse(null);
        }
    }

    // jobs

    @Test
    public void logInWithSmsCodeOpensMainScreen() {
        // With singleFinish false, a successful login opens MainActivity.
        // smsLoginWithoutExtrasOnlyClosesAndLoginScreensThenCloseAtOnce shows that without extras
        // the screen only closes.
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("singleFinish", false)).setup().get();
        type(a, R.id.login_accountInput, PHONE);
        // 000 is not a code the server has issued, so once the agreement is ticked the server
        // refuses it.
        type(a, R.id.login_pwdInput, "000");
        click(a, R.id.loginBtn);
        // The agreement check runs before any other, even with both fields filled.
        assertEquals("请勾选用户服务协议", ShadowToast.getTextOfLatestToast());
        agree(a);
        click(a, R.id.loginBtn);
        waitForToast("验证码或密码错误");
        // The refused login leaves the app logged out.
        assertFalse(DataCenter.getInstance().isLogin);
        smsLogIn(a);
        DataCenter dc = DataCenter.getInstance();
        assertTrue(dc.isLogin);
        // u1001 and 小明 come from the profile reply for PHONE.
        assertEquals("u1001", dc.userId);
        assertEquals("小明", dc.myName);
        // The favourite doctor list is filled from the same login, with doctor 1001 first.
        assertEquals("1001", dc.favDoctorList.get(0).docid);
        assertEquals(PHONE, dc.getLoginAcc(a));
        // Login style 1 records an SMS login; a password login records 2 (see the next test).
        assertEquals(1, dc.getLoginStyle(a));
        Intent main = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Comparing getFlags with equals proves CLEAR_TOP is the only flag on the intent.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags());
    }

    @Test
    public void logInWithPasswordClosesBothLoginScreens() {
        // The SMS screen opens the password screen with loginBtn2 and later receives its result.
        // Result 200 is what makes the SMS screen close too.
        LoginActivity sms = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("singleFinish", false)).setup().get();
        Intent open = opens(sms, R.id.loginBtn2, LoginActivityWithPassword.class);
        ActivityController<LoginActivityWithPassword> c = Robolectric.buildActivity(LoginActivityWithPassword.class, open).setup();
        LoginActivityWithPassword a = c.get();
        // a number typed before looking at the other pages stays when the screen comes back
        type(a, R.id.login_accountInput, "13800000002");
        // Forgot password passes isForgetPwd true; the register button passes no such extra at
        // all.
        assertTrue(opens(a, R.id.forgotPwdBtn, RegisterActivity.class).getBooleanExtra("isForgetPwd", false));
        assertFalse(opens(a, R.id.loginRegisterBtn, RegisterActivity.class).hasExtra("isForgetPwd"));
        // Pause then resume, as when the user comes back from the register screens.
        c.pause().resume();
        assertEquals("13800000002", text(a, R.id.login_accountInput));

        agree(a);
        click(a, R.id.loginBtn2);
        // With the agreement ticked, an empty password is refused on the screen with this toast.
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(a, R.id.login_pwdInput, "123456");
        click(a, R.id.loginBtn2);
        // 13800000002 with 123456 is a known account, so the screen closes once the reply is in.
        waitFor(a::isFinishing);

        assertEquals(200, shadowOf(a).getResultCode());
        // The profile of 13800000002 carries the name 管理员.
        assertEquals("管理员", DataCenter.getInstance().myName);
        assertEquals(2, DataCenter.getInstance().getLoginStyle(a));
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Feeds the password screen's result back to the SMS screen, which then closes itself.
        shadowOf(sms).receiveResult(open, 200, null);
        assertTrue(sms.isFinishing());
    }

    @Test
    public void registerThenLogInAndChooseToBindACard() {
        // A phone the store does not know, so registration goes straight to the code page (2). A
        // known phone stops at page 1 first.
        String phone = "13900000009";
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ViewFlipper flipper = a.findViewById(R.id.registerFlipper);
        type(a, R.id.register_phonenumber, phone);
        click(a, R.id.registerBtn);
        // The empty name is refused with a toast before the screen moves on.
        assertEquals("姓名不能为空！", ShadowToast.getTextOfLatestToast());
        type(a, R.id.register_realname, "赵六");
        click(a, R.id.registerBtn);
        // Page 2 appears only after the server has sent the code, so lastCode below is already
        // set.
        waitFor(() -> flipper.getDisplayedChild() == 2);
        assertEquals(phone, text(a, R.id.registerPhoneNumTxt));

        type(a, R.id.veriCodeInput, server.lastCode(phone));
        type(a, R.id.setPwdInput, "654321");
        type(a, R.id.ensurePwdInput, "654321");
        click(a, R.id.completeRegisterBtn);
        // Page 4 is the success page. gotoLoginBtn logs in and then asks with a dialog whether to
        // bind a card.
        waitFor(() -> flipper.getDisplayedChild() == 4);
        click(a, R.id.gotoLoginBtn);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);

        assertTrue(DataCenter.getInstance().isLogin);
        // loginCookie holds the server's session cookie, HTYYSESSION.
        assertTrue(DataCenter.getInstance().loginCookie.contains("HTYYSESSION="));
        assertEquals("赵六", user(phone).name);
        // The store keeps the name typed at registration and the password set on page 2.
        assertEquals("654321", user(phone).password);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the dialog button posted to the main looper before the started screen is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent cards = shadowOf(a).getNextStartedActivity();
        assertEquals(MyHealthCardActivity.class.getName(), cards.getComponent().getClassName());
        // flipperIndex 1 opens the card screen on its bind page, titled 添加健康卡 (CardJobsTest checks
        // that page).
        assertEquals(1, cards.getIntExtra("flipperIndex", 0));
        assertTrue(a.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // For 13900000009 the main screen's user button shows 用户0009, not the real name 赵六.
        waitFor(() -> "用户0009".equals(text(main, R.id.mainUserBtn)));
    }

    @Test
    public void profileChangesNameGenderBirthdayAvatarPasswordAndLogsOut() throws Exception {
        logIn(PHONE);
        // Built after logIn, so the screen reads the profile that logIn left in DataCenter.
        UserSettingActivity a = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
        ViewFlipper flipper = a.findViewById(R.id.usersettingFlipper);
        // The name row flips to the edit page; a confirmed change flips back to page 0.
        click(a, R.id.usersettingNameCon);
        type(a, R.id.usersettingNameInputTxt, "王大明");
        click(a, R.id.settingNameOkBtn);
        waitFor(() -> flipper.getDisplayedChild() == 0);
        assertEquals("王大明", text(a, R.id.usersetttingNameTxt));

        click(a, R.id.usersettingFemaleBtn);
        waitFor(() -> DataCenter.getInstance().myGender == Gender.FEMALE);
        // The store saves FEMALE as the gender string 0.
        assertEquals("0", user(PHONE).gender);

        click(a, R.id.usersettingBDayCon);
        // The birthday row opens a dialog with year, month and day wheels.
        Dialog birthday = ShadowDialog.getLatestDialog();
        ((WheelView) birthday.findViewById(R.id.birthdayYear)).setCurrentItem(1990 - 1900);
        ((WheelView) birthday.findViewById(R.id.birthdayMonth)).setCurrentItem(2);
        ((WheelView) birthday.findViewById(R.id.birthdayDay)).setCurrentItem(6);
        // The wheel items count from 1900, from month 1 and from day 1. So year item 90 is 1990,
        // month item 2 is 3 and day item 6 is 7, which gives 1990-3-7 without zero padding.
        birthday.findViewById(R.id.setUserBirthDayBtn).performClick();
        waitFor(() -> "1990-3-7".equals(text(a, R.id.usersetttingbirthDayTxt)));

        // Reports external storage as mounted, so taking a photo goes on to the camera intent.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(a, R.id.usersettingHeadCon);
        click(a, R.id.userTakePhoto);
        Intent camera = shadowOf(a).getNextStartedActivity();
        // The camera is told to write to this FileProvider uri. The test writes the picture
        // itself.
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(CommonUtil.FILE_PROVIDER, shot.getAuthority());
        // The uri's path is resolved under the external storage root, so the 8×8 JPEG lands where
        // the app reads the shot.
        File shotFile = new File(Environment.getExternalStorageDirectory(), shot.getPath());
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", shotFile);
        // The camera result has no data. The app reads the file at the uri it handed out.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        // The server stores an uploaded picture under image/upload/, and the user's logo points
        // there.
        waitFor(() -> user(PHONE).logo.startsWith("image/upload/"));
        String shotLogo = user(PHONE).logo;
        // a shot the camera did not write sends nothing, not the picture before
        click(a, R.id.usersettingHeadCon);
        click(a, R.id.userTakePhoto);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, null);
        // uploadedImages holds the id of the picture that is left to send. Waiting for an empty
        // string shows it was cleared and did not keep the first shot's id.
        waitFor(() -> "".equals(fieldOf(a, "uploadedImages")));

        click(a, R.id.usersettingHeadCon);
        click(a, R.id.userSelectFromPhone);
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Robolectric's MediaStore gives the new row a DATA path. The test creates that file as an
        // 8×8 PNG so the picked image can be read.
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, "photo.jpg");
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri picked = a.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        try (Cursor c = a.getContentResolver().query(picked, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            File photo = new File(c.getString(0));
            photo.getParentFile().mkdirs();
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", photo);
        }
        // A gallery pick returns the chosen uri as the result's data.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // The logo must differ from shotLogo, which proves a second upload reached the server.
        waitFor(() -> user(PHONE).logo.startsWith("image/upload/") && !user(PHONE).logo.equals(shotLogo));
        // mylogo is the full address and ends with the path the store keeps.
        waitFor(() -> DataCenter.getInstance().mylogo.endsWith(user(PHONE).logo));
        // the screen shows the new picture (the image loader names its file after the address)
        ImageView head = a.findViewById(R.id.usersettingHeadicon);
        String newLogo = "/" + DataCenter.getInstance().mylogo.hashCode();
        // The shadow bitmap's description names the file it was decoded from. Matching the hash
        // suffix ties the shown drawable to the new logo and not the old one.
        waitFor(() -> head.getDrawable() instanceof BitmapDrawable
                && shadowOf(((BitmapDrawable) head.getDrawable()).getBitmap()).getDescription().endsWith(newLogo));

        click(a, R.id.usersettingPwdCon);
        type(a, R.id.usersettingOPwdInputTxt, "123456");
        type(a, R.id.usersettingNPwdInputTxt, "abcdef");
        type(a, R.id.usersettingNPwdInputAgainTxt, "abcdeg");
        click(a, R.id.settingPwdOkBtn);
        // The two new passwords differ in their last letter. The screen refuses them with this
        // toast.
        assertEquals("两次输入的密码不一致，请重新核对密码！", ShadowToast.getTextOfLatestToast());
        type(a, R.id.usersettingNPwdInputAgainTxt, "abcdef");
        click(a, R.id.settingPwdOkBtn);
        waitFor(() -> flipper.getDisplayedChild() == 0);
        // After the matching retry the store holds the new password.
        assertEquals("abcdef", user(PHONE).password);

        // A favourite is added so the logout below can be seen emptying the list.
        DataCenter.getInstance().favDoctorList.add(new DoctorInfo());
        click(a, R.id.btnLogout);
        waitFor(a::isFinishing);
        assertTrue(DataCenter.getInstance().favDoctorList.isEmpty());
        assertFalse(DataCenter.getInstance().isLogin);
        // Logout also clears the saved login account, so it reads as an empty string.
        assertEquals("", DataCenter.getInstance().getLoginAcc(a));
        // The server ended the session too: a profile request now answers RESULT_NOT_LOGIN.
        assertEquals(ServerProxy.RESULT_NOT_LOGIN, call(ServerProxy.getInstance()::getUserInfo).getStatu());
    }

    @Test
    public void profileChangesThePhoneWithACode() throws Exception {
        logIn(PHONE);
        UserSettingActivity a = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
        ViewFlipper flipper = a.findViewById(R.id.usersettingFlipper);
        click(a, R.id.usersettingPhoneCon);
        // The phone row flips to page 2, where the code is asked for and entered.
        assertEquals(2, flipper.getDisplayedChild());
        type(a, R.id.usersettingOPhoneInputTxt, PHONE);
        type(a, R.id.usersettingNPhoneInputTxt, "13700000007");
        click(a, R.id.usersettingverifyGetBtn);
        waitForToast("验证码已发送");
        // Sending the code keeps the screen on the same page.
        assertEquals(2, flipper.getDisplayedChild());
        assertNotNull(server.lastCode("13700000007"));
        // 0 is never the issued code here, so the server refuses it with 验证码错误.
        type(a, R.id.usersettingVeriCodeInputTxt, "0");
        click(a, R.id.settingPhoneOkBtn);
        waitForToast("验证码错误");
        type(a, R.id.usersettingVeriCodeInputTxt, server.lastCode("13700000007"));
        click(a, R.id.settingPhoneOkBtn);
        // The store now finds a user under the new number.
        waitFor(() -> user("13700000007") != null);
        // The uid is still u1001, so the phone moved to the same account and no new user was made.
        assertEquals("u1001", user("13700000007").uid);
        waitFor(() -> "13700000007".equals(text(a, R.id.usersetttingPhoneTxt)));
    }

    @Test
    public void userCentreShowsTheUserAndUnpaidOrders() throws Exception {
        logIn(PHONE);
        for (int i = 0; i < 2; i++) {
            // Books doctor schedule 1001-000001 for tomorrow on card 00243415 twice. The user
            // centre then lists two unpaid orders.
            assertTrue(call(r -> ServerProxy.getInstance().saveOrder2("1001-000001",
                    LocalDate.now().plusDays(1).toString(), "", "0", "00243415", "王小明", PHONE, "0", r)).isSuccess());
        }
        UserdataActivity a = Robolectric.buildActivity(UserdataActivity.class).setup().get();
        ListView list = a.findViewById(R.id.reserveDoctorList);
        // The adapter is set only when the orders reply arrives.
        waitFor(() -> list.getAdapter() != null);
        assertEquals("小明", text(a, R.id.myName));
        assertEquals(PHONE, text(a, R.id.telNum));
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        // Row 1 shows the doctor's name, department and clinic.
        assertEquals("预约医生:张明远 中医内科 仁和中医馆", ((TextView) row.findViewById(R.id.reserveDoc)).getText().toString());

        // Each opens call takes one started intent, so the six buttons are checked in the order
        // they are clicked.
        opens(a, R.id.userSetting, UserSettingActivity.class);
        opens(a, R.id.userdatabCardInfo, MyHealthCardActivity.class);
        opens(a, R.id.userdataMoreBtn, AppSettingActivity.class);
        opens(a, R.id.collectbtn, MyCollectedDoctorActivity.class);
        opens(a, R.id.recordbtn, DoctorRecordActivity.class);
        opens(a, R.id.praisebtn, PraiseDoctorActivity.class);
    }

    @Test
    public void settingsCheckTheVersionAndOpenAddressAgreementAboutAndHelpLine() {
        synchronized (server.store()) {
            // 1.1 is newer than the app's 1.0, so the screen offers an update and the store's msg
            // becomes the dialog text.
            server.store().version.put("newVersion", "1.1");
            server.store().version.put("msg", "修复了若干问题");
        }
        AppSettingActivity a = Robolectric.buildActivity(AppSettingActivity.class).setup().get();
        waitFor(() -> text(a, R.id.newversionTxt).equals("有新版本(当前:1.0)"));
        click(a, R.id.versionUpdateCon);
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("修复了若干问题", shadowOf(update).getMessage().toString());
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(a).getNextStartedActivity();
        // Confirming starts a view intent for the apk under the server's address.
        assertEquals(server.url() + "download/app.apk", download.getDataString());

        Intent address = opens(a, R.id.hospital_address, AddressActivity.class);
        AddressActivity map = Robolectric.buildActivity(AddressActivity.class, address).setup().get();
        // The address page loads a map page in its WebView.
        assertTrue(shadowOf((WebView) map.findViewById(R.id.addwebView)).getLastLoadedUrl().startsWith("http://map."));

        // The agreement opens the web screen on the privacy page.
        assertTrue(opens(a, R.id.agreement, MyProgressActivity.class).getStringExtra("url").endsWith("privacy.html"));

        click(a, R.id.aboutUsCon);
        ViewFlipper flipper = a.findViewById(R.id.appSettingFlipper);
        assertEquals(1, flipper.getDisplayedChild());
        // On the about page (1), finish() flips back to page 0 and does not close the screen.
        a.finish();
        assertEquals(0, flipper.getDisplayedChild());
        assertFalse(a.isFinishing());

        click(a, R.id.helpPhoneCon);
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The help line opens the dialler with the number filled in and not called.
        assertEquals("tel:0000-12345678", dial.getDataString());
    }

    @Test
    public void webPageOfALoggedInUserCarriesTokenAndLoginCookie() throws Exception {
        // A persistent cookie store is installed before logIn, so that the session cookie is kept
        // where parseLoginCookie reads it.
        PersistentCookieStore cookies = new PersistentCookieStore(RuntimeEnvironment.getApplication());
        HttpUtil.getClient().setCookieStore(cookies);
        logIn(PHONE);
        DataCenter.getInstance().parseLoginCookie(cookies);
        String page = server.url() + "article/a1.html";
        MyProgressActivity a = Robolectric.buildActivity(MyProgressActivity.class,
                new Intent().putExtra("url", page).putExtra("title", "资讯")).setup().get();
        WebView web = a.findViewById(R.id.myProgresswebView);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);

        Uri loaded = Uri.parse(shadowOf(web).getLastLoadedUrl());
        // Without its query the loaded address equals the page, so the app only appends
        // parameters.
        assertEquals(page, loaded.buildUpon().clearQuery().build().toString());
        // t decrypts with ServerProxy.desKey to the user id u1001 followed by more characters.
        String t = DES.decryptDES(loaded.getQueryParameter("t"), ServerProxy.desKey);
        assertTrue(t.startsWith("u1001") && t.length() > 5);
        assertTrue(Long.parseLong(loaded.getQueryParameter("timeStamp")) > 0);
        // The session cookie is also set in the WebView's CookieManager for the page address.
        assertTrue(CookieManager.getInstance().getCookie(loaded.toString()).contains("HTYYSESSION="));
        assertEquals("资讯", ((TextView) a.findViewById(R.id.banner)).getText().toString());
    }

    // rules and error paths

    @Test
    public void smsLoginWithoutExtrasOnlyClosesAndLoginScreensThenCloseAtOnce() {
        // No singleFinish extra, so the successful login only closes the screen and starts
        // nothing.
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        smsLogIn(a);
        assertNull(shadowOf(a).getNextStartedActivity());
        // Android skips onStart/onResume after finish() in onCreate; the controller would not, so create only.
        assertTrue(Robolectric.buildActivity(LoginActivity.class).create().get().isFinishing());
        assertTrue(Robolectric.buildActivity(LoginActivityWithPassword.class).create().get().isFinishing());
    }

    @Test
    public void registeringAKnownPhoneAsksToContinueAndRefusesABadCodeOrShortPassword() {
        // PHONE is registered, so the screen asks on page 1 whether to continue before it sends a
        // code.
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ViewFlipper flipper = a.findViewById(R.id.registerFlipper);
        type(a, R.id.register_realname, "王小明");
        type(a, R.id.register_phonenumber, PHONE);
        click(a, R.id.registerBtn);
        waitFor(() -> flipper.getDisplayedChild() == 1);
        assertEquals(PHONE, text(a, R.id.registerContinueNumTxt));
        click(a, R.id.continueRegisterBtn);
        waitFor(() -> flipper.getDisplayedChild() == 2);

        type(a, R.id.veriCodeInput, server.lastCode(PHONE));
        // A 3-character password is refused with the toast below, and the screen stays on page 2.
        type(a, R.id.setPwdInput, "123");
        type(a, R.id.ensurePwdInput, "123");
        click(a, R.id.completeRegisterBtn);
        waitForToast("密码出错，请重新输入!");
        assertEquals(2, flipper.getDisplayedChild());
        // A wrong code sends the screen back to page 1, and the old password 123456 stays in the
        // store.
        type(a, R.id.veriCodeInput, "0");
        type(a, R.id.setPwdInput, "777777");
        type(a, R.id.ensurePwdInput, "777777");
        click(a, R.id.completeRegisterBtn);
        waitFor(() -> flipper.getDisplayedChild() == 1);
        assertEquals("123456", user(PHONE).password);
    }

    @Test
    public void forgottenPasswordIsResetForARegisteredPhoneOnly() {
        // isForgetPwd opens page 3, which asks only for the phone.
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class,
                new Intent().putExtra("isForgetPwd", true)).setup().get();
        ViewFlipper flipper = a.findViewById(R.id.registerFlipper);
        assertEquals(3, flipper.getDisplayedChild());
        // 13800000003 has no account, so the server's answer is shown in a dialog.
        type(a, R.id.forgotInputTxt, "13800000003");
        click(a, R.id.fotgotBtn);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("该手机号码尚未注册过！",
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

        type(a, R.id.forgotInputTxt, "13800000002");
        click(a, R.id.fotgotBtn);
        // For a registered phone the screen moves to the code page and the server records a code.
        waitFor(() -> flipper.getDisplayedChild() == 2 && server.lastCode("13800000002") != null);
        type(a, R.id.veriCodeInput, server.lastCode("13800000002"));
        type(a, R.id.setPwdInput, "222222");
        type(a, R.id.ensurePwdInput, "222222");
        click(a, R.id.completeRegisterBtn);
        // The screen closes after the reset, and the store holds the new password.
        waitFor(a::isFinishing);
        assertEquals("222222", user("13800000002").password);
    }

    @Test
    public void loggedOutUserCentreClosesAndWebPageLoadsWithoutToken() {
        // With no login, the user centre closes itself once the server answers.
        UserdataActivity centre = Robolectric.buildActivity(UserdataActivity.class).setup().get();
        waitFor(centre::isFinishing);
        String page = server.url() + "article/a2.html";
        MyProgressActivity web = Robolectric.buildActivity(MyProgressActivity.class,
                new Intent().putExtra("url", page)).setup().get();
        // With no user the address is loaded as given, with no t or timeStamp.
        assertEquals(page, shadowOf((WebView) web.findViewById(R.id.myProgresswebView)).getLastLoadedUrl());
        click(web, R.id.webViewCloseBtn);
        assertTrue(web.isFinishing());
    }

    @Test
    public void settingsOfferNoUpdateWhenTheServerHasNoNewerVersion() {
        synchronized (server.store()) {
            // 0.9 is older than the app's 1.0, so no update is offered.
            server.store().version.put("newVersion", "0.9");
        }
        AppSettingActivity a = Robolectric.buildActivity(AppSettingActivity.class).setup().get();
        // Waits until the version reply is in DataCenter before the label is read.
        waitFor(() -> "0.9".equals(DataCenter.getInstance().newVersion));
        assertEquals("已经是最新版本了(1.0)", text(a, R.id.newversionTxt));
        click(a, R.id.versionUpdateCon);
        // Tapping the version row opens no dialog when there is nothing newer.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
