/*
 * Walks the splash screen through its first-run guide, agreement dialog and later starts. Storage,
 * phone-state, camera and location permissions are granted before each run, and each run pages to
 * the last guide page and taps it, which shows the agreement. Agreeing opens MainActivity, and a
 * later launch skips the guide; declining finishes the splash, starts nothing and leaves the
 * "HTYY_GUIDE" preference unset.
 */
package com.calneno.huatuoyouyue.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.calneno.huatuoyouyue.AppTestBase;
import com.calneno.huatuoyouyue.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ezy.ui.view.BannerView;

public class StartTest extends AppTestBase {

    @Before
    public void grantPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        // Granting these permissions up front lets the splash screen go straight into its guide.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Test
    public void firstStartShowsGuidePagesThenAgreementOpensMainAndSecondStartGoesStraightThere() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        BannerView<?> banner = (BannerView<?>) splash.findViewById(R.id.banner1);
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        waitFor(() -> pager.getAdapter() != null);
        int pages = pager.getAdapter().getCount();
        assertTrue(pages > 1);

        // Jumping straight to the last page without smooth scrolling, then idling the main looper,
        // lets the pager lay out that page before its children are scanned.
        pager.setCurrentItem(pages - 1, false);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View last = null;
        // The pager keeps neighbouring pages as children, so the one with a click listener is
        // taken as the last guide page; if several have listeners, the last match wins.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).hasOnClickListeners()) {
                last = pager.getChildAt(i);
            }
        }
        last.performClick();
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());
        agreement.findViewById(R.id.agree).performClick();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A second launch goes straight to MainActivity, which shows the agreement was remembered.
        assertEquals(MainActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void declinedAgreementClosesWithoutRemembering() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ViewPager pager = (ViewPager) ((BannerView<?>) splash.findViewById(R.id.banner1)).getChildAt(0);
        waitFor(() -> pager.getAdapter() != null);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).hasOnClickListeners()) {
                pager.getChildAt(i).performClick();
            }
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertTrue(splash.isFinishing());
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        // Declining leaves "HTYY_GUIDE" in the "info" preferences false or unset, so the guide
        // appears again next time.
        assertEquals(false, splash.getSharedPreferences("info", 0).getBoolean("HTYY_GUIDE", false));
    }
}
