/*
 * Checks the challenge screen's click listeners against a handler that records what each one
 * sends, in order. A click on the submit button sends Submit and leaves that button unclickable.
 * Cancel and Retry stay usable on every click: two Cancel clicks give two Cancel actions, and
 * Retry calls retry() rather than handleAction.
 */
package threeds.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.stripe.android.stripe3ds2.views.ThreeDS2Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import threeds.transaction.ChallengeAction;

@RunWith(RobolectricTestRunner.class)
public class ChallengeClickListenersTest {

    @Test
    public void submitLocksItsButtonCancelAndRetryKeepGoing() {
        final List<Object> actions = new ArrayList<>();
        // Actions and the "retry" marker share one list, so order across both methods is kept.
        ChallengeActionHandler handler = new ChallengeActionHandler() {
            public void handleAction(ChallengeAction action) {
                actions.add(action);
            }

            public void retry() {
                actions.add("retry");
            }
        };
        ThreeDS2Button button = new ThreeDS2Button(RuntimeEnvironment.getApplication(), null);
        // The submit listener is given the button it sits on, so it can lock that button.
        button.setOnClickListener(new SubmitClickListener(handler, button));
        CancelClickListener cancel = new CancelClickListener(handler);

        // performClick goes through the button's own listener, unlike the direct onClick calls
        // below.
        button.performClick();
        cancel.onClick(null);
        cancel.onClick(null);
        new RetryClickListener(handler).onClick(null);

        // Four entries: Submit, Cancel, Cancel, then "retry".
        assertFalse(button.isClickable());
        assertEquals(4, actions.size());
        assertEquals(ChallengeAction.Submit.INSTANCE, actions.get(0));
        assertEquals(ChallengeAction.Cancel.INSTANCE, actions.get(1));
        assertEquals(ChallengeAction.Cancel.INSTANCE, actions.get(2));
        assertEquals("retry", actions.get(3));
    }
}
