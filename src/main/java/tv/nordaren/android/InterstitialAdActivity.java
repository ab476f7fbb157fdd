package tv.nordaren.android;

import com.jalnelin.theme.app.venus.activity.BaseInterstitialAdActivity;

/**
 * All behaviour is inherited from BaseInterstitialAdActivity; this class adds nothing.
 */
public class InterstitialAdActivity extends BaseInterstitialAdActivity {
}
