/*
 * Binds a language-preference card to a VtnProfileObjectLanguage and sends touches on its action
 * row to a subclass callback. On the first bind, view lookups are cached in a holder that is
 * stored as the card view's tag, so later binds on the same view skip findViewById. Each bind sets
 * the section title from the name of the language filter group. It also sets the action label from
 * the widget's labels and attaches a fresh touch listener.
 */
package com.jalnelin.theme.app.venus.model.profile.v2.card.tuple.preference.language;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalnelin.base.v2.model.node.filter.VtnNodeFilterGroup;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.card.VtnBaseTupleRender;
import com.jalnelin.theme.app.venus.model.profile.object.VtnProfileObjectLanguage;

import java.util.Map;

/**
 * Subclasses decide what a language-change tap does. This class only fills the text and wires the
 * touch.
 */
public abstract class VtnUserProfileV2LanguageTupleRender extends VtnBaseTupleRender {

    public VtnUserProfileV2LanguageTupleRender(Context mContext) {
        super(mContext);
    }

    /**
     * Called from the touch listener with the touched view and the profile object's user data (not
     * the language object itself), and always a null URL-params map.
     */
    public abstract void fireOnVtnLanguageChangeBtnClicked(View mCardView, Object mObject, Map<String,String> mURLParams);

    public void renderCardView(final View mCardView, Object mObject) {

        // Objects of any other type are ignored, and the view keeps whatever it showed before.
        if (!(mObject instanceof VtnProfileObjectLanguage)) {
            return;
        }

        VtnProfileObjectLanguage mVtnProfileObjectLanguage = (VtnProfileObjectLanguage)mObject;

        VtnUserProfileV2LanguageTupleVH mVH = null;
        // A missing tag or a tag of another type leads to a new holder, which then replaces that
        // tag.
        if(mCardView.getTag() instanceof VtnUserProfileV2LanguageTupleVH) {
            mVH = (VtnUserProfileV2LanguageTupleVH)mCardView.getTag();
        }
        if(mVH == null) {
            mVH = new VtnUserProfileV2LanguageTupleVH();

            mVH.hld_section_title = mCardView.findViewById(R.id.hld_section_title);
            mVH.label_section_title = (TextView) mCardView.findViewById(R.id.label_section_title);

            mVH.hld_action_language     = mCardView.findViewById(R.id.hld_action_language);
            mVH.label_action_language   = (TextView)mCardView.findViewById(R.id.label_action_language);

            mCardView.setTag(mVH);
        }

        VtnNodeFilterGroup mFilter = mVtnProfileObjectLanguage.allLanguageList();
        // Both labels go through formatHTML, so markup in the group name or label text is rendered
        // rather than shown raw.
        mVH.label_section_title.setText(VtnUtils.formatHTML(mFilter.getName()));
        mVH.label_action_language.setText(VtnUtils.formatHTML(mVtnProfileObjectLanguage.getVtnUserProfileWidget().labels().content_language));
        mVH.hld_action_language.setOnClickListener(VtnUtils.getDummyOnClickListener());
        // Each bind replaces the previous touch listener, so the callback always captures the
        // object from the latest bind.
        mVH.hld_action_language.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                fireOnVtnLanguageChangeBtnClicked(v, mVtnProfileObjectLanguage.getVtnUserData(), null);
                // Returning false means this inner listener does not report the event as consumed.
                return false;
            }
        }));
    }

}
