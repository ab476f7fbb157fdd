/*
 * Shows a settings screen with a notification toggle and a clear-cache action, built from the
 * first "HybridForm" widget the host supplies. onAttach takes the host as widget, page-data and
 * page-title provider. onCreateView inflates the layout, and setupVtnLayout checks those
 * providers, finds the widget and binds views into a VtnSettingsFragmentVH. It then renders text
 * and visibility before it attaches listeners. The switch mirrors the system notification state
 * and is refreshed on each resume; a user change opens the system settings screen. The clear-cache
 * button wipes cached preferences, shows a loader for two seconds, then shows a success message.
 */
package com.jalnelin.theme.app.venus.model.settings.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;

import com.jalnelin.base.v2.model.widget.data.hybrid.form.VtnHybridFormWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.lib.preferences.VtnPreferences;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.header.callback.VtnAppPageMetaDataProvider;
import com.jalnelin.theme.app.venus.model.manager.VtnActivityManager;
import com.jalnelin.theme.app.venus.model.page.callback.VtnPageDataProvider;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;
import com.jalnelin.theme.app.venus.model.widget.callback.VtnWidgetProvider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnSettingsFragment extends Fragment {
    /**
     * Set in onAttach and cleared in onDetach, so it is null while the fragment is detached.
     */
    protected Context mContext = null;
    private String TAG = getClass().getSimpleName();

    /**
     * Each provider is the host context itself when it implements that interface, and otherwise
     * stays null; setupVtnLayout stops early without the widget or page-data provider, while the
     * title provider is optional.
     */
    private VtnWidgetProvider mVtnWidgetProvider;
    private VtnPageDataProvider mVtnPageDataProvider;
    private VtnAppPageMetaDataProvider mVtnAppPageMetaDataProvider;
    /**
     * Bound to the looper of the thread that constructs the fragment; its pending callbacks are
     * dropped at each layout setup and in onDestroyView.
     */
    private Handler mHandler = new Handler();

    private View mRootView;

    /**
     * First HybridForm widget found in the provider's list; when none is found the root view is
     * hidden.
     */
    private VtnHybridFormWidget mVtnHybridFormWidget;
    /**
     * Created only after every check in setupVtnLayout passes; onResume and setupVtnListeners do
     * nothing while it is null.
     */
    private VtnSettingsFragmentVH mVH;

    /**
     * The fragment lifecycle runs this before onCreateView, so the context and providers are in
     * place when setupVtnLayout checks them.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        if (context instanceof VtnWidgetProvider) {
            mVtnWidgetProvider = (VtnWidgetProvider) context;
        }
        if (context instanceof VtnPageDataProvider) {
            mVtnPageDataProvider = (VtnPageDataProvider) context;
        }
        if (context instanceof VtnAppPageMetaDataProvider) {
            mVtnAppPageMetaDataProvider = (VtnAppPageMetaDataProvider) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }

    /**
     * Re-reads the system state on each resume, so a change made in the system settings screen
     * shows when the user returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(mVH != null && mContext!=null) {
            mVH.notification_switch.setChecked(areNotificationsEnabled(mContext));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Walks the widgets in order, skips entries that are not JSON objects and keeps the first
     * whose type is "HybridForm". Example: types ["Other", "HybridForm", "HybridForm"] store the
     * widget at index 1 and stop the loop.
     */
    private void getHybridFormWidget() {
        JSONArray vtnWidgetsJSONArray = mVtnWidgetProvider.getWidgets();

        if(vtnWidgetsJSONArray == null) {
            return;
        }


        for (int i = 0; i < vtnWidgetsJSONArray.length(); i++) {
            JSONObject obj = vtnWidgetsJSONArray.optJSONObject(i);
            if (obj == null) {
                continue;
            }
            String widget_type = new VtnWidget(obj).getType();
            if("HybridForm".equals(widget_type)) {
                mVtnHybridFormWidget = new VtnHybridFormWidget(obj);
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(R.layout.vtn_user_settings_l1_main_content, container, false);
        setupVtnLayout();
        return mRootView;
    }

    /**
     * Each early return leaves the inflated view as it is and binds nothing when the view,
     * context, widget provider or page data is missing.
     */
    private void setupVtnLayout() {
        if(mRootView == null) {
            return;
        }

        if(mContext == null) {
            return;
        }

        if(mVtnWidgetProvider == null) {
            return;
        }

        mHandler.removeCallbacksAndMessages(null);

        if(mVtnPageDataProvider==null || mVtnPageDataProvider.getPageData()==null) {
            return;
        }

        getHybridFormWidget();

        if(mVtnHybridFormWidget == null) {
            // With no HybridForm widget there is nothing to show, so the whole root is hidden and
            // mVH is not created.
            mRootView.setVisibility(View.GONE);
            return;
        }

        mRootView.setVisibility(View.VISIBLE);

        VtnLog.trace(String.valueOf(mVtnHybridFormWidget.getWidgetJSONObject()));

        mVH = new VtnSettingsFragmentVH();

        mVH.hld_action_notification = mRootView.findViewById(R.id.hld_action_notification);
        mVH.hld_notification_title = mRootView.findViewById(R.id.hld_notification_title);
        mVH.label_notification = (TextView) mRootView.findViewById(R.id.label_notification);
        mVH.hld_notification_switch = mRootView.findViewById(R.id.hld_notification_switch);
        mVH.notification_switch = (Switch) mRootView.findViewById(R.id.notification_switch);
        mVH.hld_notification_description = mRootView.findViewById(R.id.hld_notification_description);
        mVH.notification_description = (TextView) mRootView.findViewById(R.id.notification_description);

        mVH.hld_action_clear_cache = mRootView.findViewById(R.id.hld_action_clear_cache);
        mVH.hld_cache_title = mRootView.findViewById(R.id.hld_cache_title);
        mVH.label_cache = (TextView) mRootView.findViewById(R.id.label_cache);
        mVH.hld_cache_description = mRootView.findViewById(R.id.hld_cache_description);
        mVH.cache_description = (TextView) mRootView.findViewById(R.id.cache_description);
        mVH.hld_btn_cache = mRootView.findViewById(R.id.hld_btn_cache);
        mVH.btn_action_primary = (Button) mRootView.findViewById(R.id.btn_action_primary);

        mVH.hld_form_loader = mRootView.findViewById(R.id.hld_form_loader);
        mVH.hld_form_alert_message = mRootView.findViewById(R.id.hld_form_alert_message);
        mVH.form_alert_message = (TextView) mRootView.findViewById(R.id.form_alert_message);

        // Order matters: renderVtnLayout sets the switch from the system state before
        // setupVtnListeners attaches the change listener, so that first setChecked cannot open the
        // settings screen.
        setupVtnListAdapter();
        renderWidgets();
        renderVtnLayout();
        setupVtnListeners();
    }

    private void setupVtnListeners() {
        if(mVH==null) {
            return;
        }

        mVH.notification_switch.setOnClickListener(VtnUtils.getDummyOnClickListener());
        // A user change of the switch, either direction, opens the system notification screen; the
        // app never changes notification state itself.
        mVH.notification_switch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                // A change that matches the system state is onResume catching up, not the user.
                if (isChecked == areNotificationsEnabled(mContext)) return;
                // Open the system notification settings for this app
                Intent intent = new Intent();
                // API 26 and up use the public per-app notification settings action with the
                // package extra.
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, mContext.getPackageName());
                } else if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                    intent.putExtra("app_package", mContext.getPackageName());
                    intent.putExtra("app_uid", mContext.getApplicationInfo().uid);
                } else {
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setData(Uri.parse("package:" + mContext.getPackageName()));
                }
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Each meta_...().canShow() maps to VISIBLE or GONE. In both sections the title meta drives
     * both the holder and the label. Example: if the notification title meta cannot show, both
     * hld_notification_title and label_notification become GONE.
     */
    private void renderVtnLayout() {
        if(mRootView == null) {
            return;
        }
        if(mContext == null) {
            return;
        }
        if(mVH == null) {
            return;
        }
        if(mVtnHybridFormWidget==null) {
            return;
        }

        mVH.hld_action_notification.setVisibility(
                mVtnHybridFormWidget.meta_field_action_notification().canShow()?View.VISIBLE:View.GONE
        );
        mVH.hld_notification_title.setVisibility(
                mVtnHybridFormWidget.meta_field_action_notification_title().canShow()?View.VISIBLE:View.GONE
        );
        mVH.label_notification.setVisibility(
                mVtnHybridFormWidget.meta_field_action_notification_title().canShow()?View.VISIBLE:View.GONE
        );
        mVH.label_notification.setText(
                VtnUtils.formatHTML(mVtnHybridFormWidget.field_action_notification().getTitle())
        );
        // Initial switch state comes from the system; no change listener is attached yet at this
        // point.
        mVH.notification_switch.setChecked(areNotificationsEnabled(mContext));
        mVH.hld_notification_description.setVisibility(
                mVtnHybridFormWidget.meta_field_action_notification_description().canShow()?View.VISIBLE:View.GONE
        );
        mVH.notification_description.setText(
                VtnUtils.formatHTML(mVtnHybridFormWidget.field_action_notification().getDescription())
        );

        mVH.hld_action_clear_cache.setVisibility(
                mVtnHybridFormWidget.meta_field_action_clear_cache().canShow()?View.VISIBLE:View.GONE
        );
        mVH.hld_cache_title.setVisibility(
                mVtnHybridFormWidget.meta_field_action_clear_cache_title().canShow()?View.VISIBLE:View.GONE
        );
        mVH.label_cache.setVisibility(
                mVtnHybridFormWidget.meta_field_action_clear_cache_title().canShow()?View.VISIBLE:View.GONE
        );
        mVH.label_cache.setText(
                VtnUtils.formatHTML(mVtnHybridFormWidget.field_action_clear_cache().getTitle())
        );
        mVH.hld_cache_description.setVisibility(
                mVtnHybridFormWidget.meta_field_action_clear_cache_description().canShow()?View.VISIBLE:View.GONE
        );
        mVH.cache_description.setVisibility(
                mVtnHybridFormWidget.meta_field_action_clear_cache_description().canShow()?View.VISIBLE:View.GONE
        );
        mVH.cache_description.setText(
                VtnUtils.formatHTML(mVtnHybridFormWidget.field_action_clear_cache().getDescription())
        );
        mVH.hld_btn_cache.setVisibility(mVtnHybridFormWidget.metaClearCacheActionButtonPrimary().canShow()?View.VISIBLE:View.GONE);
        mVH.btn_action_primary.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.getClearCacheActionButtonPrimary().getLabel()));

        // Loader and alert start hidden; the clear-cache touch handler reveals them.
        mVH.hld_form_loader.setVisibility(View.GONE);
        mVH.hld_form_alert_message.setVisibility(View.GONE);
        mVH.form_alert_message.setVisibility(View.GONE);

        mVH.btn_action_primary.setOnClickListener(VtnUtils.getDummyOnClickListener());
        // Acts only on ACTION_UP and returns false, so the touch is not consumed and the button's
        // own press and click handling still run.
        mVH.btn_action_primary.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if(mContext != null && event.getAction() == MotionEvent.ACTION_UP) {
                    // Hiding the button while the loader shows keeps it from being tapped again
                    // during the 2000 ms delay.
                    mVH.btn_action_primary.setVisibility(View.GONE);
                    mVH.hld_form_loader.setVisibility(View.VISIBLE);

                    // The clear call is made before the delay is posted; the delay only paces the
                    // on-screen feedback.
                    VtnPreferences.clearAllCachedDataOnly(mContext);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mVH.hld_form_loader.setVisibility(View.GONE);
                            mVH.hld_form_alert_message.setVisibility(View.VISIBLE);
                            mVH.form_alert_message.setVisibility(View.VISIBLE);
                            mVH.form_alert_message.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_success);
                            mVH.form_alert_message.setText(VtnUtils.formatHTML("Cache cleared successfully!"));

                            // Runs after the success message is set, inside the same delayed
                            // callback.
                            VtnActivityManager.reqInvalidateActivityStack();
                        }
                    }, 2000);
                }
                return false;
            }
        });
    }
    /**
     * Collects every HybridForm widget into a list, where getHybridFormWidget keeps only the
     * first; null entries are skipped the same way.
     */
    private void renderWidgets() {
        JSONArray vtnWidgetsJSONArray = mVtnWidgetProvider.getWidgets();

        if(vtnWidgetsJSONArray == null) {
            return;
        }

        List<VtnHybridFormWidget> dataList = new ArrayList<>();

        for (int i = 0; i < vtnWidgetsJSONArray.length(); i++) {
            JSONObject obj = vtnWidgetsJSONArray.optJSONObject(i);
            if(obj==null) {
                continue;
            }
            String widget_type = new VtnWidget(obj).getType();
            if("HybridForm".equals(widget_type)) {
                dataList.add(new VtnHybridFormWidget(obj));
            }
        }
    }

    /**
     * Returns false for a null context; otherwise it reports the app-wide notification setting
     * from NotificationManagerCompat.
     */
    public boolean areNotificationsEnabled(Context context) {
        if (context == null) {
            return false;
        }
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        return notificationManagerCompat.areNotificationsEnabled();
    }

    /**
     * Called only after setupVtnLayout has found the widget, so getTitle has a widget to read; it
     * is skipped when the host does not set page titles.
     */
    private void setupVtnListAdapter() {
        if (mVtnAppPageMetaDataProvider != null) {
            mVtnAppPageMetaDataProvider.setVtnAppPageTitle(mVtnHybridFormWidget.getTitle());
        }
    }
}
