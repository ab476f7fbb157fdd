package com.jalnelin.theme.app.venus.model.plan;

import static com.jalnelin.theme.app.venus.model.payment.PaymentScreens.backend;
import static com.jalnelin.theme.app.venus.model.payment.PaymentScreens.fragmentView;
import static com.jalnelin.theme.app.venus.model.payment.PaymentScreens.next;
import static com.jalnelin.theme.app.venus.model.payment.PaymentScreens.open;
import static com.jalnelin.theme.app.venus.model.payment.PaymentScreens.signIn;
import static com.jalnelin.theme.app.venus.model.payment.PaymentScreens.tap;
import static com.jalnelin.theme.app.venus.model.payment.PaymentScreens.texts;
import static com.jalnelin.theme.app.venus.model.payment.PaymentScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.plan.l2.fragment.VtnPlanListingL2Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.nordaren.android.PlanListingActivity;

/** Job 1: the plan list (L1, and L2 in the same host); a guest's tap asks to log in, a user's opens payment. */
@RunWith(RobolectricTestRunner.class)
public class PlanListingTest {

    private static View planRow(ListView list, String planName) throws Exception {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(planName) && row.findViewById(R.id.btn_action_primary) != null) return row;
        }
        throw new AssertionError("no plan row " + planName);
    }

    @Test
    public void guestGoesToLoginUserToThePaymentPage() throws Exception {
        signIn(false);
        PlanListingActivity guestPage = open(PlanListingActivity.class, "PLAN_LIST", "/plans");
        ListView list = fragmentView(guestPage, "VtnPlanListingFragment").findViewById(R.id.listview);
        tap(planRow(list, "Yearly").findViewById(R.id.btn_action_primary));
        waitFor(() -> backend().log().stream().anyMatch(l -> l.contains("url=/login")));
        next(guestPage);

        signIn(true);
        PlanListingActivity page = open(PlanListingActivity.class, "PLAN_LIST", "/plans");
        ListView userList = fragmentView(page, "VtnPlanListingFragment").findViewById(R.id.listview);
        tap(planRow(userList, "Yearly").findViewById(R.id.btn_action_primary));
        Intent payment = next(page);
        assertEquals("tv.nordaren.android.PaymentPageActivity", payment.getComponent().getClassName());
        assertTrue(backend().log().stream().anyMatch(l -> l.startsWith("/route ") && l.contains("url=/payment/subscribe-v3")));

        page.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new VtnPlanListingL2Fragment(), "L2").commitNow();
        ListView l2List = page.getSupportFragmentManager().findFragmentByTag("L2").getView().findViewById(R.id.listview);
        assertTrue(texts(planRow(l2List, "Monthly")).contains("Monthly"));
    }
}
