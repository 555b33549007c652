/*
 * Drives the health-card screens against the server that AppTestBase starts. The tests cover
 * binding a card with a code sent to its phone, finding cards by phone and binding or unbinding
 * them, creating a card while choosing a patient, the card page and its QR code, top-up, billing,
 * QR codes and the scan result. Most tests first log in through ServerProxy.login2 and then work
 * the screens, running the main looper with waitFor until replies arrive. Card state is checked in
 * the server's store, under its lock, through card(). A top-up is confirmed with
 * server.confirmPayment, and the pay screen sees it on its next resume.
 */
package com.calneno.huatuoyouyue.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.calneno.huatuoyouyue.AppTestBase;
import com.calneno.huatuoyouyue.R;
import com.calneno.huatuoyouyue.adapter.HealthCardPayAdapter;
import com.calneno.huatuoyouyue.model.DataCenter;
import com.calneno.huatuoyouyue.net.ServerProxy;
import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import server.Store;

public class CardJobsTest extends AppTestBase {

    /**
     * Logs in with password 123456 through ServerProxy only. The session cookie stays on the
     * shared client, and the test fails at once if the server refuses.
     */
    private void login(String phone) {
        assertTrue(call(r -> ServerProxy.getInstance().login2(phone, "123456", "", r)).isSuccess());
    }

    /**
     * Reads the text a view shows at the moment of the call.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly; the screens read it when a button is clicked.
     */
    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /**
     * Runs the click listener synchronously; replies to any request come later through the looper.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Linear search of the store's cards by id, under the store's lock. Returns null when no card
     * has that id.
     */
    private Store.Card card(String cardid) {
        synchronized (server.store()) {
            for (Store.Card c : server.store().cards) if (c.cardid.equals(cardid)) return c;
            return null;
        }
    }

    /**
     * Sends a down and then an up event at the view's origin, so the view's own touch handling
     * runs and not only its click listener.
     */
    private static void touch(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void myCardsBindACardWithAPhoneCodeThenOpenItsPage() {
        login("13800000001");
        // flipperIndex 1 opens the screen on the bind page (1) and not on the card list (0).
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MyHealthCardActivity.class).putExtra("flipperIndex", 1);
        MyHealthCardActivity a = Robolectric.buildActivity(MyHealthCardActivity.class, start).setup().get();
        ViewFlipper flipper = a.findViewById(R.id.healthCardFlipper);
        assertEquals(1, flipper.getDisplayedChild());
        assertEquals("添加健康卡", text(a, R.id.banner));

        type(a, R.id.bindCardIDInputTxt, "62003456");
        click(a, R.id.bindCardverifyGetBtn);
        // A card number without a phone is refused on the screen before any request.
        assertEquals("请检查您输入的内容是否正确", ShadowToast.getTextOfLatestToast());
        type(a, R.id.bindCardPhoneInputTxt, "13800000003");
        click(a, R.id.bindCardverifyGetBtn);
        // The code goes to 13800000003, the phone on the card being bound.
        waitFor(() -> server.lastCode("13800000003") != null);
        // The code button stays disabled after the request.
        assertFalse(a.findViewById(R.id.bindCardverifyGetBtn).isEnabled());

        // Picks a code that surely differs from the issued one: 111111 if the server issued
        // 000000, otherwise 000000.
        type(a, R.id.bindCardVeriCodeInputTxt, "000000".equals(server.lastCode("13800000003")) ? "111111" : "000000");
        click(a, R.id.bindCardBtn);
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The refused code leaves card 00243418 unbound from u1001.
        assertFalse(card("00243418").users.contains("u1001"));

        type(a, R.id.bindCardVeriCodeInputTxt, server.lastCode("13800000003"));
        click(a, R.id.bindCardBtn);
        ListView list = a.findViewById(R.id.myHealthCardList);
        // After a successful bind the list is reloaded and holds the user's first card plus the
        // new one.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("绑定成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, flipper.getDisplayedChild());
        assertTrue(card("00243418").users.contains("u1001"));
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("王小丽", ((TextView) row.findViewById(R.id.mycardUname)).getText().toString());
        // Only the last four digits of 62003456 are shown. The other eight are masked in two
        // groups: ✻✻✻✻ ✻✻✻✻ 3456.
        assertEquals("✻✻✻✻ ✻✻✻✻ 3456", ((TextView) row.findViewById(R.id.mycardId)).getText().toString());
        assertEquals("余额 ￥5.00", ((TextView) row.findViewById(R.id.mycardbalance)).getText().toString());

        // A row click opens the card page for that row's card id.
        list.performItemClick(row, 1, 1);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(DeleteHealthCardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("00243418", next.getStringExtra("cardid"));

        a.finish();
        // Finishing the screen sets result 100.
        assertEquals(100, shadowOf(a).getResultCode());
    }

    @Test
    public void myCardsFindCardsByPhoneThenBindAndUnbindThem() {
        login("13800000001");
        // Without flipperIndex the screen starts on the list, which shows the one card bound to
        // u1001.
        MyHealthCardActivity a = Robolectric.buildActivity(MyHealthCardActivity.class).setup().get();
        ListView list = a.findViewById(R.id.myHealthCardList);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        click(a, R.id.addHcardBtn);
        click(a, R.id.findCardverifyGetBtn);
        // The find page refuses an empty phone on the screen with this toast.
        assertEquals("请输入您的手机号码", ShadowToast.getTextOfLatestToast());
        type(a, R.id.findCardPhoneInputTxt, "13800000001");
        click(a, R.id.findCardverifyGetBtn);
        waitFor(() -> server.lastCode("13800000001") != null);
        type(a, R.id.findCardVeriCodeInputTxt, server.lastCode("13800000001"));
        click(a, R.id.findCardBtn);
        ListView found = a.findViewById(R.id.findHealthCardList);
        waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 2);
        // Found cards are shown on page 3 of the flipper.
        assertEquals(3, ((ViewFlipper) a.findViewById(R.id.healthCardFlipper)).getDisplayedChild());
        // Each found card's button shows its current state: 00243415 is bound (取消绑定), and the
        // second card is not (绑定).
        assertEquals("取消绑定", bindButton(found, 0).getText().toString());
        assertEquals("绑定", bindButton(found, 1).getText().toString());

        touch(bindButton(found, 1));
        // Binding flips that button's label once the server replies, and the store links 00243416
        // to u1001.
        waitFor(() -> "取消绑定".equals(bindButton(found, 1).getText().toString()));
        assertTrue(card("00243416").users.contains("u1001"));
        // The card list on page 0 is reloaded too and grows to two.
        waitFor(() -> list.getAdapter().getCount() == 2);
        touch(bindButton(found, 0));
        waitFor(() -> "绑定".equals(bindButton(found, 0).getText().toString()));
        // Unbinding 00243415 removes u1001 from its users.
        assertFalse(card("00243415").users.contains("u1001"));
    }

    /**
     * Builds a fresh row from the adapter on each call, so its label shows the adapter's data as
     * it is at that moment.
     */
    private static Button bindButton(ListView list, int position) {
        return list.getAdapter().getView(position, null, list).findViewById(R.id.myHealthcardbindOptBtn);
    }

    @Test
    public void newCardFromChoosingThePatientIsListedThere() {
        login("13800000001");
        // Opens the patient chooser as for a booking of doctor 1001 with online payment. Its card
        // list first holds the one bound card.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ChooseVisitPopulationActivity.class)
                .putExtra("tid", "20300101").putExtra("stime", "早上").putExtra("timeType", "0")
                .putExtra("ticket", "5").putExtra("did", "1001-000001").putExtra("PayOnline", true).putExtra("docid", "1001");
        ChooseVisitPopulationActivity choose = Robolectric.buildActivity(ChooseVisitPopulationActivity.class, start).setup().get();
        BaseQuickAdapter<?, ?> cards = (BaseQuickAdapter<?, ?>) ((RecyclerView) choose.findViewById(R.id.myRecycleview)).getAdapter();
        waitFor(() -> cards.getData().size() == 1);

        click(choose, R.id.createCard);
        // createCard opens the new-card form.
        Intent next = shadowOf(choose).getNextStartedActivity();
        assertEquals(CreateNewCardActivity.class.getName(), next.getComponent().getClassName());
        CreateNewCardActivity a = Robolectric.buildActivity(CreateNewCardActivity.class, next).setup().get();
        type(a, R.id.edituserinfoAddinput, "城区健康路1号");
        click(a, R.id.userinfo_saveBtn);
        // An address alone is not enough: the form asks for the patient's name first.
        assertEquals("请输入就诊人姓名", ShadowToast.getTextOfLatestToast());
        type(a, R.id.edituserinfoNameinput, "王小红");
        click(a, R.id.viewuserifoFemaleBtn);
        click(a, R.id.userinfo_saveBtn);
        waitFor(a::isFinishing);
        // A saved card closes the form with result 100.
        assertEquals(100, shadowOf(a).getResultCode());

        // Passing result 100 back makes the chooser reload its cards, which then number two.
        shadowOf(choose).receiveResult(next, 100, null);
        waitFor(() -> cards.getData().size() == 2);
        Store.Card created = null;
        synchronized (server.store()) {
            for (Store.Card c : server.store().cards) if (c.name.equals("王小红")) created = c;
        }
        // The new card is female (0), carries the logged-in user's phone and is bound to u1001.
        assertEquals("0", created.sex);
        assertEquals("13800000001", created.phone);
        assertTrue(created.users.contains("u1001"));
    }

    /**
     * Opens the card list, clicks the row whose entry in DataCenter.cardList has this id, and
     * builds the card page from the intent that click started. Rows and cardList share indexes.
     */
    private ActivityController<DeleteHealthCardActivity> cardPage(String cardid) {
        MyHealthCardActivity my = Robolectric.buildActivity(MyHealthCardActivity.class).setup().get();
        ListView list = my.findViewById(R.id.myHealthCardList);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (DataCenter.getInstance().cardList.get(i).cardid.equals(cardid)) list.performItemClick(row, i, i);
        }
        return Robolectric.buildActivity(DeleteHealthCardActivity.class, shadowOf(my).getNextStartedActivity()).setup();
    }

    @Test
    public void cardPageShowsTheCardAndItsQrCodeOpensItsLinksAndUnbinds() {
        login("13800000001");
        // Card 00243415 ends in 1234, belongs to 王小明 and holds 100.00.
        DeleteHealthCardActivity a = cardPage("00243415").get();
        assertEquals("卡号：✻✻✻✻ ✻✻✻✻ 1234", text(a, R.id.deletehealthcardnum));
        assertEquals("户名：王小明", text(a, R.id.deletehealthcarduname));
        assertEquals("余额：100.00元", text(a, R.id.deletehealthcardbalance));
        ImageView qr = a.findViewById(R.id.qr_img);
        // The QR image is set only after the screen creates it, so the check waits for it.
        waitFor(() -> qr.getDrawable() != null);

        click(a, R.id.deletehealthcard_QRCode);
        ViewFlipper flipper = a.findViewById(R.id.deleteHealthCardFlipper);
        // The QR button flips to page 1, and finish() there flips back to page 0 and does not
        // close the screen.
        assertEquals(1, flipper.getDisplayedChild());
        a.finish();
        assertEquals(0, flipper.getDisplayedChild());
        assertFalse(a.isFinishing());

        // The billing and record buttons each pass the card id to the screen they open.
        click(a, R.id.deletehealthcard_billing);
        Intent billing = shadowOf(a).getNextStartedActivity();
        assertEquals(CardBillingActivity.class.getName(), billing.getComponent().getClassName());
        assertEquals("00243415", billing.getStringExtra("cardid"));
        click(a, R.id.deletehealthcard_record);
        Intent record = shadowOf(a).getNextStartedActivity();
        assertEquals(DoctorRecordActivity.class.getName(), record.getComponent().getClassName());
        assertEquals("00243415", record.getStringExtra("cardid"));

        // The unbind button sits in the title bar, found through the window. Cancel leaves the
        // card and the screen as they are.
        a.getWindow().findViewById(R.id.titleBarOpBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(a.isFinishing());
        // The confirmed unbind is tried from the QR page. It closes the screen, and the store
        // drops u1001 from the card.
        click(a, R.id.deletehealthcard_QRCode);
        a.getWindow().findViewById(R.id.titleBarOpBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(a::isFinishing);
        assertFalse(card("00243415").users.contains("u1001"));
    }

    @Test
    public void topUpFromTheCardPageCountsOnlyAConfirmedPayment() {
        login("13800000001");
        ActivityController<DeleteHealthCardActivity> page = cardPage("00243415");
        // The pay button opens the top-up screen for this card.
        click(page.get(), R.id.deletehealthcard_pay);
        Intent pay = shadowOf(page.get()).getNextStartedActivity();
        assertEquals(HealthCardPayActivity.class.getName(), pay.getComponent().getClassName());
        // The card page is paused so that its later resume can be seen reloading the balance.
        page.pause();
        ActivityController<HealthCardPayActivity> c = Robolectric.buildActivity(HealthCardPayActivity.class, pay).setup();
        HealthCardPayActivity a = c.get();
        assertEquals("户名：王小明", text(a, R.id.healthCardPayName));
        assertEquals("余额：100.00元", text(a, R.id.healthCardPayBalance));
        GridView grid = a.findViewById(R.id.healthCardPayGrid);
        HealthCardPayAdapter amounts = (HealthCardPayAdapter) grid.getAdapter();
        // Six amounts are offered. Item 1 reads 100.0元, and it is the one picked.
        assertEquals(6, amounts.getCount());
        assertEquals("100.0元", ((TextView) amounts.getView(1, null, grid).findViewById(R.id.griditempayNumTxt)).getText().toString());
        grid.performItemClick(amounts.getView(1, null, grid), 1, 1);

        click(a, R.id.healthCardPayBtn);
        // With no WeChat on the device the attempt ends at this toast, but the server has already
        // recorded a payment of 100.00.
        waitFor(() -> "未安装微信，无法支付".equals(ShadowToast.getTextOfLatestToast()));
        Store.Payment p;
        synchronized (server.store()) {
            p = server.store().payments.get(0);
        }
        assertEquals(new BigDecimal("100.00"), p.money);
        // cardList is emptied and then refilled on resume, which shows the screen reloading cards
        // while the payment is unconfirmed, without closing.
        DataCenter.getInstance().cardList.clear();
        c.pause().resume();
        waitFor(() -> DataCenter.getInstance().cardList.size() == 1);
        assertFalse(a.isFinishing());
        assertFalse(DataCenter.getInstance().paySuccess);

        // confirmPayment marks the recorded order as paid. The pay screen's next resume sees it,
        // closes and shows 充值成功.
        assertTrue(server.confirmPayment(p.orderNo));
        c.pause().resume();
        waitFor(a::isFinishing);
        assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
        // This top-up was not for a booking, so isReserve stays false.
        assertFalse(DataCenter.getInstance().isReserve);
        page.resume();
        // The resumed card page reloads the balance: 100.00 plus 100.00 is 200.00.
        waitFor(() -> "余额：200.00元".equals(text(page.get(), R.id.deletehealthcardbalance)));
        assertFalse(DataCenter.getInstance().paySuccess);
    }

    @Test
    public void topUpForABookingPreselectsTheAmountThatCoversItAndReportsBack() {
        login("13800000001");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), HealthCardPayActivity.class).putExtra("cardid", "00243415")
                .putExtra("isReserve", true).putExtra("oid", "O0001").putExtra("money", "120.5");
        ActivityController<HealthCardPayActivity> c = Robolectric.buildActivity(HealthCardPayActivity.class, start).setup();
        HealthCardPayAdapter amounts = (HealthCardPayAdapter) ((GridView) c.get().findViewById(R.id.healthCardPayGrid)).getAdapter();
        // Item 1 is 100.0元, below 120.5, so the screen starts with item 2 selected.
        assertEquals(2, amounts.getSelection());
        waitFor(() -> "余额：100.00元".equals(text(c.get(), R.id.healthCardPayBalance)));
        click(c.get(), R.id.healthCardPayBtn);
        waitFor(() -> "未安装微信，无法支付".equals(ShadowToast.getTextOfLatestToast()));
        String orderNo;
        synchronized (server.store()) {
            orderNo = server.store().payments.get(0).orderNo;
        }
        server.confirmPayment(orderNo);
        c.pause().resume();
        waitFor(c.get()::isFinishing);
        assertTrue(DataCenter.getInstance().isReserve);
        // A booking top-up leaves both isReserve and paySuccess set for the booking to go on.
        assertTrue(DataCenter.getInstance().paySuccess);
        // The balance rises from 100.00 to 300.00, so item 2 added 200.
        assertEquals(new BigDecimal("300.00"), card("00243415").balance);
    }

    @Test
    public void billingListsTheCardsRecordsNewestFirst() {
        login("13800000001");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CardBillingActivity.class).putExtra("cardid", "00243415");
        CardBillingActivity a = Robolectric.buildActivity(CardBillingActivity.class, start).setup().get();
        ListView list = a.findViewById(R.id.cardbillingList);
        waitFor(() -> list.getAdapter() != null);
        // Card 00243415 has three bill records.
        assertEquals(3, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        // Row 0 is the store's last bill (index 2), so the list runs newest first.
        assertEquals("挂号费-张明远", ((TextView) first.findViewById(R.id.listitem_cardbilling_infoTxt)).getText().toString());
        assertEquals("支出：30.00", ((TextView) first.findViewById(R.id.listitem_cardbilling_cost)).getText().toString());
        long time;
        synchronized (server.store()) {
            time = card("00243415").bills.get(2).time;
        }
        // The store keeps the time in seconds. Multiplied by 1000 it is formatted as yyyy-MM-dd
        // HH:mm in the default zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time * 1000)),
                ((TextView) first.findViewById(R.id.listitem_cardbilling_time)).getText().toString());
        assertEquals("余额：100.00", ((TextView) first.findViewById(R.id.listitem_cardbilling_balance)).getText().toString());
        View last = list.getAdapter().getView(2, null, list);
        // The last row is the oldest record, a top-up of 150.00.
        assertEquals("充值：150.00", ((TextView) last.findViewById(R.id.listitem_cardbilling_cost)).getText().toString());
        // The empty-list text is hidden as INVISIBLE here; it shows when a card has no records.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.cardBillingnothingTxt).getVisibility());
    }

    @Test
    public void myQrCodesShowEveryCardWithItsCode() {
        login("13800000001");
        // Adds a second card for the user before the screen opens, so two rows are expected.
        assertTrue(call(r -> ServerProxy.getInstance().createNewCard(0, "王小红", "城区健康路1号", r)).isSuccess());
        MyQrcodeActivity a = Robolectric.buildActivity(MyQrcodeActivity.class).setup().get();
        ListView list = a.findViewById(R.id.myqrcodelist);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.GONE, a.findViewById(R.id.myQrcodenothingTxt).getVisibility());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("王小红", ((TextView) row.findViewById(R.id.listitemMyCardName)).getText().toString());
        ImageView qr = row.findViewById(R.id.listitemMyqrImg);
        // Each row's QR image is set only after it is created, so the check waits for it.
        waitFor(() -> qr.getDrawable() != null);
    }

    @Test
    public void scanResultShowsTheScannedText() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ScanResultActivity.class).putExtra("scanResult", "HTYY:00243415");
        ScanResultActivity a = Robolectric.buildActivity(ScanResultActivity.class, start).setup().get();
        // The scanned text is shown as it came in the extra.
        assertEquals("HTYY:00243415", text(a, R.id.scanResultTxt));
    }

    @Test
    public void cardScreensWithoutLoginOrWithAnotherUsersCardShowNothing() {
        // With no login the card list gets an adapter, but it holds no cards.
        MyHealthCardActivity my = Robolectric.buildActivity(MyHealthCardActivity.class).setup().get();
        ListView list = my.findViewById(R.id.myHealthCardList);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(0, list.getAdapter().getCount());
        MyQrcodeActivity qr = Robolectric.buildActivity(MyQrcodeActivity.class).setup().get();
        // With no login the QR screen shows its empty text.
        waitFor(() -> qr.findViewById(R.id.myQrcodenothingTxt).getVisibility() == View.VISIBLE);

        login("13800000001");
        // Card 00243417 is not bound to u1001, so its billing shows the empty text.
        Intent billing = new Intent(RuntimeEnvironment.getApplication(), CardBillingActivity.class).putExtra("cardid", "00243417");
        CardBillingActivity b = Robolectric.buildActivity(CardBillingActivity.class, billing).setup().get();
        waitFor(() -> b.findViewById(R.id.cardBillingnothingTxt).getVisibility() == View.VISIBLE);
        Intent page = new Intent(RuntimeEnvironment.getApplication(), DeleteHealthCardActivity.class).putExtra("cardid", "00243417");
        // The card page for a card the user does not hold closes at once.
        assertTrue(Robolectric.buildActivity(DeleteHealthCardActivity.class, page).setup().get().isFinishing());
    }

    @Test
    public void myCardsCodeRequestForAWrongCardOrPhoneGivesTheButtonBack() {
        login("13800000001");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MyHealthCardActivity.class).putExtra("flipperIndex", 1);
        MyHealthCardActivity a = Robolectric.buildActivity(MyHealthCardActivity.class, start).setup().get();
        // The phone 13800000001 does not match this card, so the server refuses with 卡号输入错误.
        type(a, R.id.bindCardIDInputTxt, "62003456");
        type(a, R.id.bindCardPhoneInputTxt, "13800000001");
        click(a, R.id.bindCardverifyGetBtn);
        Button bindCode = a.findViewById(R.id.bindCardverifyGetBtn);
        waitFor(() -> "卡号输入错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(bindCode.isEnabled());
        // The refusal enables the code button again and restores its label.
        assertEquals("获取验证码", bindCode.getText().toString());

        // The forgot link switches to the find page.
        a.findViewById(R.id.forgetHCardPwdTxt).performClick();
        type(a, R.id.findCardPhoneInputTxt, "13900000000");
        click(a, R.id.findCardverifyGetBtn);
        Button findCode = a.findViewById(R.id.findCardverifyGetBtn);
        // An unknown phone gets this toast, the button comes back, and no code is recorded for
        // that phone or for the logged-in one.
        waitFor(() -> "获取验证码失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(findCode.isEnabled());
        assertNull(server.lastCode("13900000000"));
        assertNull(server.lastCode("13800000001"));
    }
}
