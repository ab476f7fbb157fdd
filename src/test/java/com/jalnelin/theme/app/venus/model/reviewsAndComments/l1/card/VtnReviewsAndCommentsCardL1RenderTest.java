/*
 * Renders the reviews card of video 104's detail page from a stub backend and drives its comment
 * form by touch. Each test builds a fresh activity through reviewsCard, which fetches the page,
 * picks its reviews widget and binds it to a card attached to the activity, and uses tap, which
 * idles the main looper so click handlers posted by a touch run before the asserts. What the form
 * posted is read from StubBackend's request count and log.
 */
package com.jalnelin.theme.app.venus.model.reviewsAndComments.l1.card;

import static tv.nordaren.android.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.jalnelin.base.v2.api.page.GetPageData;
import com.jalnelin.base.v2.model.widget.data.reviewsAndComments.VtnReviewsAndCommentsWidget;
import com.jalnelin.theme.app.venus.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import backend.StubBackend;

/** The reviews of a video's detail page; an empty form is refused, a rating with a comment is posted. */
// By name: the offline case posts a comment, after the case that counts none.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class VtnReviewsAndCommentsCardL1RenderTest {

    @BeforeClass
    public static void startBackend() {
        StubBackend.start();
    }

    @Test
    public void emptyFormIsRefusedAndRatedCommentIsPosted() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        View card = reviewsCard(activity);

        View comments = card.findViewById(R.id.hld_frame_comments);
        View submit = comments.findViewById(R.id.btn_action_primary);
        // isShown needs the views attached to a window and visible, which reviewsCard arranges
        // through setContentView.
        assertTrue(comments.findViewById(R.id.input_comment).isShown() && submit.isShown());
        // With no rating and no text, submitting must show the inline alert and send nothing.
        tap(submit);
        TextView alert = comments.findViewById(R.id.form_alert_message);
        assertEquals(View.VISIBLE, alert.getVisibility());
        assertEquals(activity.getString(R.string.vstr_please_enter_comments), alert.getText().toString());
        // The count covers every request the backend has seen, so zero holds only while no earlier
        // case has posted.
        assertEquals(0, StubBackend.start().count("/reviews/submit"));

        ((RatingBar) card.findViewById(R.id.hld_frame_star_rating).findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) comments.findViewById(R.id.input_comment)).setText("Lovely food");
        // A rating of 4 and a comment are enough to post; the request carries the rating as 4.0,
        // the text as typed and the video id from the /video/104 page.
        tap(submit);
        await(() -> "Thank you for your review.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(StubBackend.start().log().stream().anyMatch(l -> l.startsWith("/reviews/submit")
                && l.contains("comment=Lovely food") && l.contains("rating=4.0") && l.contains("video_id=104")));
    }

    /** A comment sent offline is still posted once online, though all reviews were asked for meanwhile. */
    @Test
    public void offlineCommentIsPostedAfterAllReviewsWereAskedFor() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        View card = reviewsCard(activity);
        View comments = card.findViewById(R.id.hld_frame_comments);

        ((RatingBar) card.findViewById(R.id.hld_frame_star_rating).findViewById(R.id.ratingBar)).setRating(5);
        ((EditText) comments.findViewById(R.id.input_comment)).setText("Sent offline");
        // The current network info is kept so it can be put back, then the active network is set
        // to null to go offline.
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager network = shadowOf(connectivity);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        network.setActiveNetworkInfo(null);
        // Submits while offline, then opens all reviews before the network returns; the test
        // passes only if the comment still reaches the backend afterwards.
        tap(comments.findViewById(R.id.btn_action_primary));
        tap(comments.findViewById(R.id.btn_all_reviews_ratings));
        network.setActiveNetworkInfo(online);
        await(() -> StubBackend.start().log().stream().anyMatch(l -> l.startsWith("/reviews/submit") && l.contains("comment=Sent offline")));
    }

    /** The reviews card of video 104's detail page, rendered in the activity. */
    private static View reviewsCard(FragmentActivity activity) throws Exception {
        // Carries the fetched page from onResult to the polling await below.
        AtomicReference<JSONObject> page = new AtomicReference<>();
        new GetPageData(activity) {
            @Override
            protected void onResult(JSONObject o) {
                page.set(o);
            }

            // An error is ignored, leaving page null so the await below never sees a page.
            @Override
            protected void onError() {
            }
        }.setURL("/video/104").fetch(StubBackend.BASE + "/content/page");
        await(() -> page.get() != null);
        // The reviews widget is the second entry, index 1, of the array under
        // response.data.widgets.
        JSONArray widgets = page.get().getJSONObject("response").getJSONObject("data").getJSONArray("widgets");
        // The click hook is a no-op, so a card click the render reports does nothing here.
        VtnReviewsAndCommentsCardL1Render render = new VtnReviewsAndCommentsCardL1Render(activity) {
            @Override
            protected void fireOnVtnCardClicked(View view, Object data, Map<String, String> params) {
            }
        };
        FrameLayout parent = new FrameLayout(activity);
        // The card is inflated against the parent, added to it and shown as the activity's content
        // before renderCardView binds the widget, so its views are attached while the data is
        // bound.
        View card = render.getCardView(parent);
        parent.addView(card);
        activity.setContentView(parent);
        render.renderCardView(card, new VtnReviewsAndCommentsWidget(widgets.getJSONObject(1)));
        return card;
    }

    private static void tap(View view) {
        // A DOWN followed by an UP at (0,0) with zero times is what View needs to treat the touch
        // as a click.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // The click from ACTION_UP is posted to the main looper rather than run at once, so idling
        // it runs the handler before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
