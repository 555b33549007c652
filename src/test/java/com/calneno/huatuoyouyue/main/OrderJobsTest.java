/*
 * Drives the appointment screens end to end against the in-process server, booking, paying,
 * topping up, cancelling and listing orders, and checks both the UI and the server's store.
 * Private helpers make server calls the way the screens do (login, book, card, order) and build
 * the intents each screen expects; the inStore readers then inspect the store directly. Each job
 * logs in first, because the booking, paying and cancelling calls depend on that session; the last
 * job clears the cookies to show what happens without it. The shared DataCenter fields
 * lastPayOrder and lastTicket must be set before the screens that read them are built.
 */
package com.calneno.huatuoyouyue.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.calneno.huatuoyouyue.AppTestBase;
import com.calneno.huatuoyouyue.R;
import com.calneno.huatuoyouyue.model.DataCenter;
import com.calneno.huatuoyouyue.net.HttpUtil;
import com.calneno.huatuoyouyue.net.ServerProxy;
import com.calneno.huatuoyouyue.vo.HealthCardVO;
import com.calneno.huatuoyouyue.vo.OrderVO;

import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.function.Function;

import server.Store;

public class OrderJobsTest extends AppTestBase {

    private void login() {
        // Logs in as the seeded account; a reply whose s.c equals 1 counts as success, and any
        // other value fails the job at once rather than letting later calls run without a session.
        assertEquals(1, call(r -> ServerProxy.getInstance().login2("13800000001", "123456", "", r)).getJOject()
                .optJSONObject("s").optInt("c"));
    }

    private static String day(int offset) {
        // BASIC_ISO_DATE gives yyyyMMdd, so offset 1 yields tomorrow's date in that compact form,
        // the same form the server's schedule days are keyed by.
        return LocalDate.now().plusDays(offset).format(DateTimeFormatter.BASIC_ISO_DATE);
    }

    /** The extras the doctor page puts for a free slot. */
    private static Intent slot(String docid, String hosid, int offset, int timeType, String left, boolean online) {
        Intent it = new Intent();
        it.putExtra("tid", day(offset));
        // timeType indexes the three slot labels, so 0 picks the morning label and 2 the evening
        // one; values outside 0..2 throw ArrayIndexOutOfBoundsException.
        it.putExtra("stime", new String[]{"早上", "下午", "晚上"}[timeType]);
        it.putExtra("timeType", String.valueOf(timeType));
        it.putExtra("ticket", left);
        // The composite id joins doctor and hospital, e.g. "1001" and "000001" give "1001-000001",
        // the same form book() passes to saveOrder2.
        it.putExtra("did", docid + "-" + hosid);
        it.putExtra("PayOnline", online);
        it.putExtra("docid", docid);
        return it;
    }

    private HealthCardVO card(String cardid) throws Exception {
        // Walks the card list returned by getBalance and returns the card whose cardid matches, or
        // null when none does.
        JSONArray cards = call(r -> ServerProxy.getInstance().getBalance(r)).getJOject().getJSONArray("data");
        for (int i = 0; i < cards.length(); i++) {
            HealthCardVO vo = new HealthCardVO();
            vo.initWithJson(cards.getJSONObject(i));
            if (vo.cardid.equals(cardid)) return vo;
        }
        return null;
    }

    private OrderVO order(String oid) throws Exception {
        OrderVO vo = new OrderVO();
        // Re-reads the order from the server, so the returned VO carries server-set fields such as
        // clinic, date and ticket.
        vo.initWithJson(call(r -> ServerProxy.getInstance().getOrderInfo(oid, r)).getJOject().getJSONObject("data"));
        return vo;
    }

    /** Books as the patient chooser does and returns the order. */
    private OrderVO book(String docid, int offset, int timeType, String cardid) throws Exception {
        // docid here is the composite doctor-hospital id, and the remark and trailing optional
        // fields are empty, as the chooser sends them; the reply only holds the new oid, which
        // order() expands.
        JSONObject reply = call(r -> ServerProxy.getInstance().saveOrder2(docid, day(offset), "", String.valueOf(timeType),
                cardid, "", "", "", r)).getJOject();
        return order(reply.getJSONObject("data").getString("oid"));
    }

    private String createCard(String name) throws Exception {
        // The new card starts with a zero balance, which the short-balance and offline jobs rely
        // on.
        return call(r -> ServerProxy.getInstance().createNewCard(1, name, "城区", r)).getJOject().getJSONObject("data").getString("cardid");
    }

    /** The extras the patient chooser puts for OrderNewActivity. */
    private static Intent orderIntent(OrderVO order, HealthCardVO card, boolean online) {
        // The screen's shared state is set as well as the bundle, so OrderNewActivity and the
        // pages after it see the same order the extras carry.
        DataCenter.getInstance().lastPayOrder = order;
        Intent it = new Intent();
        Bundle b = new Bundle();
        b.putSerializable("orderInfo", order);
        b.putSerializable("lastselectedCard", card);
        b.putBoolean("payOnline", online);
        it.putExtras(b);
        return it;
    }

    private OrderNewActivity orderScreen(OrderVO order, HealthCardVO card, boolean online) {
        return Robolectric.buildActivity(OrderNewActivity.class, orderIntent(order, card, online)).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String startedClass(Activity a) {
        // Peeks rather than pops, so waiting on it leaves the started intent in place for a later
        // getNextStartedActivity to take.
        Intent next = shadowOf(a).peekNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private <T> T inStore(Function<Store, T> read) {
        // Reads happen while holding the store's monitor, so they cannot interleave with other
        // code that locks the same store object.
        synchronized (server.store()) {
            return read.apply(server.store());
        }
    }

    private int booked(String did, int day, int slot) {
        // Returns how many bookings a doctor's slot holds, e.g. ("1001", 1, 0) is tomorrow
        // morning; get() throws if the doctor or slot is absent from the schedule.
        return inStore(st -> st.doctors.stream().filter(d -> d.did.equals(did)).findFirst().get().schedule.stream()
                .filter(x -> x.day == day && x.slot == slot).findFirst().get().booked);
    }

    private String balance(String cardid) {
        // Scale 2 makes a balance of 70 read "70.00", matching the strings the screens show.
        return inStore(st -> st.cards.stream().filter(c -> c.cardid.equals(cardid)).findFirst().get()
                .balance.setScale(2).toPlainString());
    }

    private Store.Order stored(String oid) {
        // Null means the order no longer exists, which is how cancelled orders are detected below.
        return inStore(st -> st.orders.stream().filter(o -> o.oid.equals(oid)).findFirst().orElse(null));
    }

    private String topUpOf(String cardid) {
        // The order number of the card's first top-up payment, later handed to
        // server.confirmPayment to settle it; null if the card has no payment.
        return inStore(st -> st.payments.stream().filter(p -> p.cardid.equals(cardid)).map(p -> p.orderNo)
                .findFirst().orElse(null));
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void choosePatientListsCardsAddsANewOneAndBooksTheSlot() throws Exception {
        login();
        ChooseVisitPopulationActivity chooser = Robolectric.buildActivity(ChooseVisitPopulationActivity.class,
                slot("1001", "000001", 1, 0, "5", true)).setup().get();
        // The seeded account starts with exactly one card, so a list of one means the chooser has
        // finished loading.
        waitFor(() -> chooser.mAdapter.getData().size() == 1);

        chooser.findViewById(R.id.createCard).performClick();
        Intent create = shadowOf(chooser).getNextStartedActivity();
        assertEquals(CreateNewCardActivity.class.getName(), create.getComponent().getClassName());
        CreateNewCardActivity creator = Robolectric.buildActivity(CreateNewCardActivity.class, create).setup().get();
        ((EditText) creator.findViewById(R.id.edituserinfoNameinput)).setText("王二");
        // Saving with a name but no address is refused with a toast asking for the address, and
        // the screen stays open.
        creator.findViewById(R.id.userinfo_saveBtn).performClick();
        assertEquals("请输入就诊人住址", ShadowToast.getTextOfLatestToast());
        ((EditText) creator.findViewById(R.id.edituserinfoAddinput)).setText("城区健康路1号");
        creator.findViewById(R.id.userinfo_saveBtn).performClick();
        waitFor(creator::isFinishing);
        // Feeds the creator's result back to the chooser by hand; the chooser is expected to
        // reload its list, which then holds two cards.
        shadowOf(chooser).receiveResult(create, shadowOf(creator).getResultCode(), null);
        waitFor(() -> chooser.mAdapter.getData().size() == 2);

        RecyclerView rv = chooser.findViewById(R.id.myRecycleview);
        layout(rv);
        // The first row is the seeded card, showing its 100.00 balance.
        assertEquals("王小明(62001234) 余额：100.00", ((TextView) rv.getChildAt(0).findViewById(R.id.listitemHealthCardName)).getText().toString());
        rv.getChildAt(0).performClick();
        waitFor(() -> startedClass(chooser) != null);

        Intent next = shadowOf(chooser).getNextStartedActivity();
        assertEquals(OrderNewActivity.class.getName(), next.getComponent().getClassName());
        OrderVO order = (OrderVO) next.getSerializableExtra("orderInfo");
        // The ticket number comes from the slot's "ticket" extra ("5") and is also stored as
        // DataCenter.lastTicket for the success page.
        assertEquals("5", order.ticket);
        assertEquals(order.ticket, DataCenter.getInstance().lastTicket);
        assertEquals("00243415", ((HealthCardVO) next.getSerializableExtra("lastselectedCard")).cardid);
        assertTrue(next.getBooleanExtra("payOnline", false));
        // Choosing a card books the slot at once: one booking, and order state 1, which is booked
        // but unpaid.
        assertEquals(1, booked("1001", 1, 0));
        assertEquals(1, stored(order.oid).state);
    }

    @Test
    public void confirmAndPayOrderTakesTheFeeFromTheCardAndOpensPaySuccess() throws Exception {
        login();
        OrderVO order = book("1001-000001", 1, 0, "00243415");
        OrderNewActivity screen = orderScreen(order, card("00243415"), true);
        assertEquals("就诊医馆：仁和中医馆", text(screen, R.id.areadesc));
        assertEquals("预约诊室：第" + order.clinic + "诊室 第5号", text(screen, R.id.clinic));
        // The card holds 100.00, enough for the fee, so the button pays directly.
        assertEquals("卡余额：100.00元", text(screen, R.id.balance));

        screen.findViewById(R.id.payButton).performClick();
        waitFor(() -> startedClass(screen) != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(PaySuccessActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("62001234", next.getStringExtra("cardnum"));
        // 100.00 minus the 30.00 fee leaves 70.00, and state 2 marks the order paid.
        assertEquals("70.00", balance("00243415"));
        assertEquals(2, stored(order.oid).state);

        Robolectric.buildActivity(PaySuccessActivity.class, next).setup();
        // Once the success page starts, the order screen finishes with result code 200.
        waitFor(screen::isFinishing);
        assertEquals(200, shadowOf(screen).getResultCode());
    }

    @Test
    public void paySuccessShowsThePaidOrderAndOpensItsDetailOrHome() throws Exception {
        login();
        OrderVO unpaid = book("1001-000001", 1, 0, "00243415");
        DataCenter.getInstance().lastPayOrder = unpaid;
        Intent it = new Intent().putExtra("payOnline", true).putExtra("cardnum", "62001234");
        // The order is still unpaid, so the success page reports a payment failure and closes
        // itself.
        PaySuccessActivity early = Robolectric.buildActivity(PaySuccessActivity.class, it).setup().get();
        waitFor(early::isFinishing);
        assertEquals("支付失败，请稍后重试", ShadowToast.getTextOfLatestToast());

        call(r -> ServerProxy.getInstance().payOrder(unpaid.oid, "00243415", "1", r));
        // Set by hand because the success text reads the ticket number from this shared field.
        DataCenter.getInstance().lastTicket = "5";
        PaySuccessActivity done = Robolectric.buildActivity(PaySuccessActivity.class, it).setup().get();
        waitFor(() -> text(done, R.id.paySucInfoTxt).length() > 0);
        assertTrue(text(done, R.id.paySucInfoTxt).startsWith("就诊医馆：仁和中医馆 \n医馆地址：城区健康路12号"));
        assertTrue(text(done, R.id.paySucInfoTxt).contains("医生：张明远\n预约号：5"));

        done.findViewById(R.id.paySucShowReserveBtn).performClick();
        Intent detail = shadowOf(done).getNextStartedActivity();
        assertEquals(AppointmentDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(unpaid.oid, detail.getStringExtra("oid"));
        assertEquals("62001234", detail.getStringExtra("cardnum"));
        done.findViewById(R.id.paySucShowMainBtn).performClick();
        Intent home = shadowOf(done).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The home intent carries CLEAR_TOP, and the success page finishes itself.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(done.isFinishing());

        // the detail reports the booking cancelled: its page closes
        PaySuccessActivity again = Robolectric.buildActivity(PaySuccessActivity.class, it).setup().get();
        waitFor(() -> text(again, R.id.paySucInfoTxt).length() > 0);
        again.findViewById(R.id.paySucShowReserveBtn).performClick();
        // Result code 100 is what the detail page returns after a cancellation, and receiving it
        // closes the success page.
        shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivity(), 100, null);
        assertTrue(again.isFinishing());
    }

    @Test
    public void appointmentDetailShowsStagesAndOrderAndCancelGivesTicketAndMoneyBack() throws Exception {
        login();
        OrderVO order = book("1001-000001", 1, 0, "00243415");
        call(r -> ServerProxy.getInstance().payOrder(order.oid, "00243415", "1", r));
        DataCenter.getInstance().lastPayOrder = order;
        Intent it = new Intent().putExtra("oid", order.oid).putExtra("payOnline", true).putExtra("cardnum", "62001234");
        AppointmentDetailActivity screen = Robolectric.buildActivity(AppointmentDetailActivity.class, it).setup().get();
        ListView stages = screen.findViewById(R.id.orderTrackinglist);
        waitFor(() -> stages.getAdapter() != null);
        // A paid order has two stages: the booking and the payment, which gives the check-in time
        // and clinic.
        assertEquals(2, stages.getAdapter().getCount());
        assertEquals("预约成功：仁和中医馆 " + order.date + " 上午 08:00-12:00 第5号", stages.getAdapter().getItem(0));
        assertEquals("已缴费，请于" + order.date + " 07:30-08:00到第1诊室报到", stages.getAdapter().getItem(1));

        screen.findViewById(R.id.orderDetailInfoBtn).performClick();
        waitFor(() -> text(screen, R.id.appointmentorderId).length() > 0);
        assertEquals("订单号：" + order.oid, text(screen, R.id.appointmentorderId));
        assertEquals("预约诊室 : 第1诊室 第5号", text(screen, R.id.appointmentorderClinic));
        assertEquals("健康卡：62001234", text(screen, R.id.cardnum));
        // The cancel control is visible for this future, paid booking.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.closeorderOwner).getVisibility());
        assertEquals("就诊日当天及之前可取消预约，已付的挂号费退回原健康卡。", text(screen, R.id.warnTitle));
        screen.findViewById(R.id.showDoctorInfoBtn).performClick();
        Intent doctor = shadowOf(screen).getNextStartedActivity();
        assertEquals(DoctorDetailInfoActiviy.class.getName(), doctor.getComponent().getClassName());
        assertEquals("1001", doctor.getStringExtra("did"));

        screen.findViewById(R.id.closeorderOwner).performClick();
        waitFor(screen::isFinishing);
        // Cancelling finishes the page with result code 100, deletes the order, frees the slot and
        // refunds the 30.00 fee, so the balance is back to 100.00.
        assertEquals(100, shadowOf(screen).getResultCode());
        assertNull(stored(order.oid));
        assertEquals(0, booked("1001", 1, 0));
        assertEquals("100.00", balance("00243415"));

        OrderTrackingActivity alone = Robolectric.buildActivity(OrderTrackingActivity.class,
                new Intent().putExtra("oid", "O0001")).setup().get();
        assertEquals("就诊进度", text(alone, R.id.banner));
        assertFalse(alone.isFinishing());
    }

    @Test
    public void visitRecordsListAllOrdersOrOneCardsAndOpenPaidOnes() throws Exception {
        login();
        String other = createCard("王二");
        OrderVO unpaid = book("1002-000001", 2, 0, other);
        OrderVO coming = book("1001-000001", 1, 0, "00243415");
        call(r -> ServerProxy.getInstance().payOrder(coming.oid, "00243415", "1", r));
        DoctorRecordActivity all = Robolectric.buildActivity(DoctorRecordActivity.class).setup().get();
        ListView list = all.findViewById(R.id.recordlist);
        waitFor(() -> list.getAdapter() != null);
        // Four rows: the two orders booked here plus seeded ones, including O0001.
        assertEquals(4, list.getAdapter().getCount());
        // Rows are found by oid, not position, so the assertions do not depend on the list's
        // order.
        int row = rowOf(list, unpaid.oid), paid = rowOf(list, "O0001"), soon = rowOf(list, coming.oid);
        assertEquals("未评价", ((TextView) list.getAdapter().getView(paid, null, list).findViewById(R.id.payState)).getText().toString());
        assertEquals("就诊中", ((TextView) list.getAdapter().getView(soon, null, list).findViewById(R.id.payState)).getText().toString());
        View v = list.getAdapter().getView(row, null, list);
        assertEquals("预约人：王二", ((TextView) v.findViewById(R.id.reserveUser)).getText().toString());
        assertEquals("预约医生:李素华 中医内科 仁和中医馆", ((TextView) v.findViewById(R.id.reserveDoc)).getText().toString());
        list.performItemClick(v, row, row);
        // Tapping an unpaid order only shows a toast that unpaid orders can't be looked up, and
        // starts nothing.
        assertEquals("无法查询未付款的订单", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(all).getNextStartedActivity());
        list.performItemClick(list.getAdapter().getView(paid, null, list), paid, paid);
        // Paid rows open the detail page for a result, so the list can react to a cancellation
        // there.
        Intent detail = shadowOf(all).getNextStartedActivityForResult().intent;
        assertEquals(AppointmentDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("O0001", detail.getStringExtra("oid"));

        DoctorRecordActivity one = Robolectric.buildActivity(DoctorRecordActivity.class,
                new Intent().putExtra("cardid", other)).setup().get();
        ListView cardList = one.findViewById(R.id.recordlist);
        waitFor(() -> cardList.getAdapter() != null);
        assertEquals(1, cardList.getAdapter().getCount());
        assertEquals(unpaid.oid, ((OrderVO) cardList.getAdapter().getItem(0)).oid);
    }

    private static int rowOf(ListView list, String oid) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((OrderVO) list.getAdapter().getItem(i)).oid.equals(oid)) return i;
        }
        return -1;
    }

    // ------------------------------------------------------------------ rules and error paths

    @Test
    public void slotRunsOutOfTicketsAndLeavingAnUnpaidOrderCancelsItAndGivesTheTicketBack() throws Exception {
        login();
        // A slot with one ticket left: the first booking takes it, the second is refused.
        Intent lastTicket = slot("1002", "000001", 1, 1, "1", true);
        ChooseVisitPopulationActivity first = chooseFirstCard(lastTicket);
        waitFor(() -> startedClass(first) != null);
        OrderVO order = (OrderVO) shadowOf(first).getNextStartedActivity().getSerializableExtra("orderInfo");

        ChooseVisitPopulationActivity second = chooseFirstCard(lastTicket);
        // The second attempt is refused with a slot-full toast, starts nothing, and the slot keeps
        // one booking.
        waitFor(() -> "该时段已约满".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(startedClass(second));
        assertEquals(1, booked("1002", 1, 1));

        OrderNewActivity screen = orderScreen(order, card("00243415"), true);
        // Leaving an unpaid order asks for confirmation; the negative button cancels the order and
        // returns result 200.
        screen.onBackPressed();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals(200, shadowOf(screen).getResultCode());
        waitFor(() -> stored(order.oid) == null);
        assertEquals(0, booked("1002", 1, 1));
        // Once the ticket is back, a third attempt books successfully.
        ChooseVisitPopulationActivity third = chooseFirstCard(lastTicket);
        waitFor(() -> startedClass(third) != null);
    }

    private ChooseVisitPopulationActivity chooseFirstCard(Intent slot) {
        // Waits for at least one card, lays out the list and taps the first row, which books the
        // slot in the intent.
        ChooseVisitPopulationActivity chooser = Robolectric.buildActivity(ChooseVisitPopulationActivity.class, slot).setup().get();
        waitFor(() -> chooser.mAdapter.getData().size() > 0);
        RecyclerView rv = chooser.findViewById(R.id.myRecycleview);
        layout(rv);
        rv.getChildAt(0).performClick();
        return chooser;
    }

    @Test
    public void shortBalanceOpensTopUpWithTheShortfallAndTheToppedUpCardPays() throws Exception {
        login();
        String cardid = createCard("王二");
        OrderVO order = book("1001-000001", 1, 0, cardid);
        ActivityController<OrderNewActivity> ctl = Robolectric.buildActivity(
                OrderNewActivity.class, orderIntent(order, card(cardid), true)).setup();
        OrderNewActivity screen = ctl.get();
        // A new card holds 0.00, below the 30.00 fee, so the screen marks the balance as
        // insufficient and the button becomes a top-up.
        assertEquals("卡余额：0.00元(余额不足)", text(screen, R.id.balance));
        assertEquals("给健康卡充值", text(screen, R.id.payButton));
        screen.findViewById(R.id.payButton).performClick();
        Intent topUp = shadowOf(screen).getNextStartedActivity();
        assertEquals(HealthCardPayActivity.class.getName(), topUp.getComponent().getClassName());
        // The shortfall is fee minus balance: 30.00 - 0.00 = "30.00"; the oid and isReserve extras
        // tie the top-up to this order.
        assertEquals("30.00", topUp.getStringExtra("money"));
        assertEquals(cardid, topUp.getStringExtra("cardid"));
        assertEquals(order.oid, topUp.getStringExtra("oid"));
        assertTrue(topUp.getBooleanExtra("isReserve", false));
        // Opening the top-up leaves the order booked but unpaid.
        assertEquals(1, stored(order.oid).state);

        ActivityController<HealthCardPayActivity> pay =
                Robolectric.buildActivity(HealthCardPayActivity.class, topUp).setup();
        waitFor(() -> DataCenter.getInstance().getCardById(cardid) != null);
        pay.get().findViewById(R.id.healthCardPayBtn).performClick();
        // The robolectric environment has no WeChat app, so the pay button only shows this toast;
        // the payment is then confirmed on the server directly.
        waitFor(() -> "未安装微信，无法支付".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.confirmPayment(topUpOf(cardid)));
        // A pause and resume makes the top-up screen notice the confirmed payment and finish.
        pay.pause().resume();
        waitFor(pay.get()::isFinishing);

        ctl.pause().resume();
        // Resuming the order screen reloads the balance, now 50.00 after the top-up, and the
        // button turns back to a normal pay action.
        waitFor(() -> text(screen, R.id.balance).equals("卡余额：50.00元"));
        assertEquals("确认支付", text(screen, R.id.payButton));
        screen.findViewById(R.id.payButton).performClick();
        waitFor(() -> startedClass(screen) != null);
        assertEquals(PaySuccessActivity.class.getName(), startedClass(screen));
        // Paying takes the 30.00 fee: 50.00 - 30.00 = 20.00.
        assertEquals("20.00", balance(cardid));
    }

    @Test
    public void hospitalWithoutOnlinePaymentConfirmsTheBookingWithoutCharging() throws Exception {
        login();
        String cardid = createCard("王二");
        OrderVO order = book("1004-000003", 2, 1, cardid);
        OrderNewActivity screen = orderScreen(order, card(cardid), false);
        // With online payment off, the ticket row is hidden and the button only confirms the
        // booking.
        assertEquals(View.GONE, screen.findViewById(R.id.ticket).getVisibility());
        assertEquals("确认预约", text(screen, R.id.payButton));
        screen.findViewById(R.id.payButton).performClick();
        waitFor(() -> startedClass(screen) != null);
        assertEquals(PaySuccessActivity.class.getName(), startedClass(screen));
        assertEquals(2, stored(order.oid).state);
        // The order is confirmed (state 2) without charging, so the card stays at 0.00 and the
        // second stage tells the patient to pay at the hospital.
        assertEquals("0.00", balance(cardid));
        AppointmentDetailActivity detail = Robolectric.buildActivity(AppointmentDetailActivity.class,
                new Intent().putExtra("oid", order.oid)).setup().get();
        ListView stages = detail.findViewById(R.id.orderTrackinglist);
        waitFor(() -> stages.getAdapter() != null);
        assertTrue(((String) stages.getAdapter().getItem(1)).endsWith("到医馆换号并缴费"));
    }

    @Test
    public void lostSessionOpensLoginWhenBookingOrCancelling() throws Exception {
        login();
        OrderVO order = book("1001-000001", 1, 0, "00243415");
        DataCenter.getInstance().lastPayOrder = order;
        ChooseVisitPopulationActivity chooser = Robolectric.buildActivity(ChooseVisitPopulationActivity.class,
                slot("1001", "000001", 1, 0, "4", true)).setup().get();
        waitFor(() -> chooser.mAdapter.getData().size() == 1);
        AppointmentDetailActivity detail = Robolectric.buildActivity(AppointmentDetailActivity.class,
                new Intent().putExtra("oid", order.oid)).setup().get();
        ((DefaultHttpClient) HttpUtil.getClient().getHttpClient()).getCookieStore().clear();

        RecyclerView rv = chooser.findViewById(R.id.myRecycleview);
        layout(rv);
        rv.getChildAt(0).performClick();
        waitFor(() -> startedClass(chooser) != null);
        // Without a session, booking redirects to the login screen.
        assertEquals(LoginActivity.class.getName(), startedClass(chooser));
        detail.findViewById(R.id.closeorderOwner).performClick();
        waitFor(() -> startedClass(detail) != null);
        assertEquals(LoginActivity.class.getName(), startedClass(detail));
        // The cancel attempt also redirects to login, and the page stays open; the slot and the
        // order are unchanged.
        assertFalse(detail.isFinishing());
        assertEquals(1, booked("1001", 1, 0));
        assertEquals(1, stored(order.oid).state);
    }
}
