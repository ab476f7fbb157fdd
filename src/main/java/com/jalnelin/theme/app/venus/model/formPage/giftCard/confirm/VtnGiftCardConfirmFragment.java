/*
 * Shows a gift card confirmation message and then closes the host activity. onAttach keeps the
 * host context's provider interfaces. onCreateView inflates the layout, and setupVtnLayout looks
 * up the first "GiftCardMessage" widget from the widget provider. If there is none, the root view
 * is hidden; otherwise the views are bound into a holder, the title and message are filled, and a
 * delayed task is scheduled. That task marks the gift card as confirmed and finishes the activity.
 * onAttach must run before onCreateView, because setupVtnLayout stops early while the providers or
 * the context are null.
 */
package com.jalnelin.theme.app.venus.model.formPage.giftCard.confirm;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelin.base.v2.model.widget.data.message.giftCard.VtnGiftCardMessageWidget;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.card.callback.VtnNavUrlHandler;
import com.jalnelin.theme.app.venus.model.formPage.giftCard.VtnGiftCardUtils;
import com.jalnelin.theme.app.venus.model.page.callback.VtnPageDataProvider;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;
import com.jalnelin.theme.app.venus.model.widget.callback.VtnWidgetProvider;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnGiftCardConfirmFragment extends Fragment {

    private String TAG = getClass().getSimpleName();

    protected Context mContext;
    /**
     * Shared by the delayed finish task; cleared in setupVtnLayout, triggerInvalidateActivityStack
     * and onDestroyView so at most one finish is pending.
     */
    private Handler mHandler = new Handler();

    private View mRootView;
    private VtnGiftCardConfirmFragmentVH mVH;

    private VtnWidgetProvider mVtnWidgetProvider;
    private VtnPageDataProvider mVtnPageDataProvider;
    private VtnNavUrlHandler mVtnNavUrlHandler;

    /**
     * Stays null when no matching widget is found, which makes setupVtnLayout hide the whole page.
     */
    private VtnGiftCardMessageWidget mVtnGiftCardMessageWidget;

    public VtnGiftCardConfirmFragment() {
        super();
    }

    @Override
    public void onAttach(Context context) {
        mContext = context;
        super.onAttach(mContext);

        // Each provider is kept only if the context implements it; a missing one stays null and
        // later setup steps return early.
        if (context instanceof VtnWidgetProvider) {
            mVtnWidgetProvider = (VtnWidgetProvider) context;
        }

        if (context instanceof VtnPageDataProvider) {
            mVtnPageDataProvider = (VtnPageDataProvider) context;
        }

        if (context instanceof VtnNavUrlHandler) {
            mVtnNavUrlHandler = (VtnNavUrlHandler) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the context makes the guards in setupVtnLayout, renderVtnLayout and
        // setupVtnListeners stop work after detach.
        mContext = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels a pending finish so it can't close the activity after this fragment's view is
        // gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Linear scan where the first matching entry wins and non-object entries are skipped; a widget
     * found earlier is kept if this scan finds no match.
     */
    private void getGiftCardConfirmWidget() {
        JSONArray widgets = mVtnWidgetProvider.getWidgets();
        if (widgets == null) return;
        for (int index = 0; index < widgets.length(); index++) {
            JSONObject widgetJson = widgets.optJSONObject(index);
            if (widgetJson == null) continue;
            VtnWidget widget = new VtnWidget(widgetJson);
            String widgetType = widget.getType();
            if ("GiftCardMessage".equals(widgetType)) {
                mVtnGiftCardMessageWidget = new VtnGiftCardMessageWidget(widgetJson);
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.vtn_form_gift_card_confirm_page, container, false);
        setupVtnLayout();
        return mRootView;
    }

    private void setupVtnLayout() {
        if (mRootView == null) return;
        if (mContext == null) return;
        if (mVtnWidgetProvider == null) return;
        // Drops any earlier delayed finish before setup runs again, so repeated setup does not
        // stack timers.
        mHandler.removeCallbacksAndMessages(null);
        if (mVtnPageDataProvider == null) return;
        // Page data must exist before the widget is read, even though its content isn't used here.
        if (mVtnPageDataProvider.getPageData() == null) return;
        getGiftCardConfirmWidget();
        if (mVtnGiftCardMessageWidget == null) {
            mRootView.setVisibility(View.GONE);
            return;
        }
        mRootView.setVisibility(View.VISIBLE);
        // A fresh holder is built on each setup from the just-inflated root.
        mVH = new VtnGiftCardConfirmFragmentVH();
        mVH.hld_title = mRootView.findViewById(R.id.hld_title);
        mVH.title = (TextView)mRootView.findViewById(R.id.title);
        mVH.hld_message = mRootView.findViewById(R.id.hld_message);
        mVH.message = (TextView)mRootView.findViewById(R.id.message);
        mVH.hld_loader = mRootView.findViewById(R.id.hld_loader);
        mVH.hld_btn_continue = mRootView.findViewById(R.id.hld_btn_continue);
        mVH.btn_continue = mRootView.findViewById(R.id.btn_continue);
        renderVtnLayout();
        setupVtnListeners();
    }

    private void renderVtnLayout() {
        if (mRootView == null) return;
        if (mContext == null) return;
        if (mVH == null) return;
        if (mVtnGiftCardMessageWidget == null) return;
        // Title and message are widget strings passed through VtnUtils.formatHTML before display.
        mVH.title.setText(VtnUtils.formatHTML(mVtnGiftCardMessageWidget.getTitle()));
        mVH.message.setText(VtnUtils.formatHTML(mVtnGiftCardMessageWidget.getMessage()));
        triggerInvalidateActivityStack();
    }

    private void triggerInvalidateActivityStack() {
        mHandler.removeCallbacksAndMessages(null);
        // The delay is 1000 * 3 = 3000 ms; getActivity() is checked so nothing runs if the
        // fragment is no longer attached.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    // The confirmed flag is set just before finish(), so whatever runs after this
                    // activity closes can read it.
                    VtnGiftCardUtils.setGiftCardConfirmed(true);
                    getActivity().finish();
                }
            }
        }, 1000 * 3);
    }

    private void setupVtnListeners() {
        if (mRootView == null) return;
        if (mContext == null) return;
        if (mVH == null) return;

        // The button gets VtnUtils' click listener and a touch listener built by
        // getTouchUpListener, whose inner handler returns false for every event.
        mVH.btn_continue.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.btn_continue.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        }));
    }

}
