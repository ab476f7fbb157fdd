/*
 * Checks the plan list under Robolectric as a guest and as a signed-in user, and checks that a
 * video needing a plan leads to it. A plan row is found by building each adapter row and keeping
 * the first one whose texts hold the plan name and that has a primary button. A guest's tap starts
 * the auth activity; a user's tap starts the payment page, which is built from that intent to
 * check that it shows the chosen plan. The L2 layout is added to the same host and read the same
 * way. The video test routes through VtnRouter to a detail page and follows its SUBSCRIBE control
 * to the plan list.
 */
package com.jalnelin.theme.app.venus.model.plan;

import static com.jalnelin.theme.app.venus.model.payment.PaymentScreens.fragmentView;
import static com.jalnelin.theme.app.venus.model.payment.PaymentScreens.next;
import static com.jalnelin.theme.app.venus.model.payment.PaymentScreens.open;
import static com.jalnelin.theme.app.venus.model.payment.PaymentScreens.showing;
import static com.jalnelin.theme.app.venus.model.payment.PaymentScreens.signIn;
import static com.jalnelin.theme.app.venus.model.payment.PaymentScreens.tap;
import static com.jalnelin.theme.app.venus.model.payment.PaymentScreens.texts;
import static com.jalnelin.theme.app.venus.model.payment.PaymentScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.plan.l2.fragment.VtnPlanListingL2Fragment;
import com.jalnelin.theme.app.venus.model.router.VtnRouter;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.StubBackend;

import tv.nordaren.android.PaymentPageActivity;
import tv.nordaren.android.PlanListingActivity;

/** The plan list (L1, and L2 in the same host); a guest's tap asks to log in, a user's opens payment for that plan. */
@RunWith(RobolectricTestRunner.class)
public class PlanListingTest {

    private static View planRow(ListView list, String planName) throws Exception {
        // Two or more rows mean the list has loaded; the wait also keeps getAdapter from being
        // null below.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing null as convertView makes the adapter build a fresh row for position i, so
            // each call returns a new view and not the one on screen.
            View row = list.getAdapter().getView(i, null, list);
            // Requiring btn_action_primary skips rows that hold the name but have no primary
            // button.
            if (texts(row).contains(planName) && row.findViewById(R.id.btn_action_primary) != null) return row;
        }
        // Thrown when no row matches, so a missing plan fails with its name rather than a null
        // view.
        throw new AssertionError("no plan row " + planName);
    }

    @Test
    public void guestGoesToLoginUserToThePaymentPage() throws Exception {
        // signIn(false) leaves no user, so the primary button must lead to the auth activity
        // instead of payment.
        signIn(false);
        PlanListingActivity guestPage = open(PlanListingActivity.class, "PLAN_LIST", "/plans");
        ListView list = fragmentView(guestPage, "VtnPlanListingFragment").findViewById(R.id.listview);
        assertTrue(texts(planRow(list, "Yearly")).contains("USD 99.00 / 1 Year"));
        tap(planRow(list, "Yearly").findViewById(R.id.btn_action_primary));
        assertEquals("tv.nordaren.android.AuthActivity", next(guestPage).getComponent().getClassName());

        signIn(true);
        PlanListingActivity page = open(PlanListingActivity.class, "PLAN_LIST", "/plans");
        ListView userList = fragmentView(page, "VtnPlanListingFragment").findViewById(R.id.listview);
        tap(planRow(userList, "Yearly").findViewById(R.id.btn_action_primary));
        Intent payment = next(page);
        assertEquals("tv.nordaren.android.PaymentPageActivity", payment.getComponent().getClassName());
        // The started intent opens the V3 payment fragment, and its plan name must become Yearly,
        // the row that was tapped.
        View paymentPage = fragmentView(Robolectric.buildActivity(PaymentPageActivity.class, payment).setup().get(), "VtnPaymentFragmentV3");
        waitFor(() -> "Yearly".equals(((TextView) paymentPage.findViewById(R.id.plan_name)).getText().toString()));

        // commitNow adds the L2 fragment over the L1 list in the same host, so its list view can
        // be read straight away.
        page.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new VtnPlanListingL2Fragment(), "L2").commitNow();
        ListView l2List = page.getSupportFragmentManager().findFragmentByTag("L2").getView().findViewById(R.id.listview);
        assertTrue(texts(planRow(l2List, "Monthly")).contains("Monthly"));
    }

    /** A video that needs a plan offers the plans on its detail page. */
    @Test
    public void aVideoThatNeedsAPlanLeadsToThePlans() throws Exception {
        // StubBackend.start() returns the backend, and a fresh user with a unique e-mail is added
        // to it.
        JSONObject user = StubBackend.start().addUser(new JSONObject().put("email", "plan" + System.nanoTime() + "@example.com"));
        new VtnUserProfile(RuntimeEnvironment.getApplication()).parseLoginResponse(user.getString("user_id"));
        JSONObject route = new JSONObject().put("intent", "VIDEO_PAGE").put("page", "video").put("api_url", StubBackend.BASE + "/content/page");
        VtnRouter router = new VtnRouter(route);
        router.setRouteSourceUrl("/video/105");
        // The route's intent, page and api_url, together with the /video/105 source URL, decide
        // which activity the router's intent starts.
        Intent page = router.getIntentToLoad(RuntimeEnvironment.getApplication());
        // The activity class is taken from the intent's component name, so the test follows
        // whichever screen the router picks.
        Activity video = Robolectric.buildActivity(Class.forName(page.getComponent().getClassName()).asSubclass(Activity.class), page).setup().get();
        View decor = video.getWindow().getDecorView();
        // The decor view is searched so the SUBSCRIBE control is found wherever it sits on the
        // detail page.
        waitFor(() -> showing(decor, "SUBSCRIBE") != null);
        tap(showing(decor, "SUBSCRIBE"));
        assertEquals(PlanListingActivity.class.getName(), next(video).getComponent().getClassName());
    }
}
