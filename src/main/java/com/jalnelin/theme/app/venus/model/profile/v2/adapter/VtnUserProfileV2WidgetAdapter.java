/*
 * Renders one profile list entry by choosing which of eight frames in a shared card layout to
 * show, based on the entry object's runtime type, and filling that frame with a matching tuple
 * renderer. renderVtnCardView first hides every frame through the view holder. Then, for each
 * instanceof match, it makes that frame visible and hands the frame and the object to a freshly
 * built anonymous renderer. Those renderers forward user actions (card taps, edit, profile image,
 * language, cancel, redeem, reactivate, payment changes) to the abstract hooks declared here, so a
 * concrete subclass decides what each action does. The holder must be a VtnUserProfileV2WidgetVH;
 * any other holder is left untouched.
 */
package com.jalnelin.theme.app.venus.model.profile.v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.base.v2.model.node.popup.VtnNodePopup;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.layout.list.adapter.base.VtnBaseWidgetAdapter;
import com.jalnelin.theme.app.venus.model.layout.list.adapter.base.VtnBaseWidgetViewHolder;
import com.jalnelin.theme.app.venus.model.profile.object.VtnProfileObjectBilling;
import com.jalnelin.theme.app.venus.model.profile.object.VtnProfileObjectLanguage;
import com.jalnelin.theme.app.venus.model.profile.object.VtnProfileObjectPurchases;
import com.jalnelin.theme.app.venus.model.profile.object.VtnProfileObjectSubscriptions;
import com.jalnelin.theme.app.venus.model.profile.object.VtnProfileObjectUserDetails;
import com.jalnelin.theme.app.venus.model.profile.v2.card.tuple.accountDeletion.VtnProfileAccountDeletionTupleRender;
import com.jalnelin.theme.app.venus.model.profile.v2.card.tuple.billing.VtnUserProfileV2BillingTupleRender;
import com.jalnelin.theme.app.venus.model.profile.v2.card.tuple.details.VtnUserProfileV2DetailsTupleRender;
import com.jalnelin.theme.app.venus.model.profile.v2.card.tuple.giftCard.VtnUserProfileV2GiftCardTupleRender;
import com.jalnelin.theme.app.venus.model.profile.v2.card.tuple.library.VtnUserProfileV2LibraryTupleRender;
import com.jalnelin.theme.app.venus.model.profile.v2.card.tuple.preference.language.VtnUserProfileV2LanguageTupleRender;
import com.jalnelin.theme.app.venus.model.profile.v2.card.tuple.purchases.VtnUserProfileV2PurchaseTupleRender;
import com.jalnelin.theme.app.venus.model.profile.v2.card.tuple.subscription.VtnUserProfileV2SubscriptionTupleRender;
import com.jalnelin.theme.app.venus.model.profile.v2.object.VtnProfileObjectAccountDeletion;
import com.jalnelin.theme.app.venus.model.profile.v2.object.VtnProfileObjectGiftCard;
import com.jalnelin.theme.app.venus.model.profile.v2.object.VtnProfileV2ObjectLibrary;

import java.util.List;
import java.util.Map;

/**
 * Abstract so that the owner supplies the action hooks, while frame selection and rendering are
 * already complete here and need no override.
 */
public abstract class VtnUserProfileV2WidgetAdapter extends VtnBaseWidgetAdapter {

    /**
     * The layout id given to the base constructor is the same one getVtnCardView inflates, so
     * changing one without the other would let them disagree; objects may mix entry types, since
     * each is dispatched by type at render time.
     */
    public VtnUserProfileV2WidgetAdapter(Context context, List<Object> objects) {
        super(context, R.layout.vtn_adapter_widget_user_profile_l2, objects);
    }

    @Override
    protected VtnBaseWidgetViewHolder getVtnCardView(Object object, View view, ViewGroup viewGroup) {
        // Inflates against viewGroup to get layout parameters but with attachToRoot false, leaving
        // the caller to add the view; getInstance caches every frame view straight after
        // inflation.
        return VtnUserProfileV2WidgetVH.getInstance(LayoutInflater.from(getContext()).inflate(R.layout.vtn_adapter_widget_user_profile_l2, viewGroup, false));
    }

    @Override
    protected void renderVtnCardView(Object object, VtnBaseWidgetViewHolder viewHolder) {

        VtnUserProfileV2WidgetVH widgetVH = null;
        // A holder of another type has none of the frame fields, so the entry is skipped and
        // nothing is shown or hidden.
        if(!(viewHolder instanceof VtnUserProfileV2WidgetVH)) {
            return;
        }

        widgetVH = (VtnUserProfileV2WidgetVH) viewHolder;
        // Every child of the frame container is set GONE first; otherwise a holder that earlier
        // showed, say, the billing frame would still show it after being bound to a language
        // entry.
        widgetVH.hideAllFrames();

        // Each check is a separate if rather than else-if, so an object passing two instanceof
        // tests shows both frames, and one passing none leaves every frame hidden. Example: a
        // VtnProfileObjectLanguage entry hides all frames, then only vtn_frame_user_language is
        // made visible and rendered.
        if(object instanceof VtnProfileObjectUserDetails) {
            render_tuple_user_details(widgetVH.vtn_frame_user_detail, object);
        }
        if(object instanceof VtnProfileObjectSubscriptions) {
            render_tuple_subscriptions(widgetVH.vtn_frame_user_subscriptions, object);
        }
        if(object instanceof VtnProfileObjectPurchases) {
            render_tuple_purchases(widgetVH.vtn_frame_user_purchases, object);
        }
        if(object instanceof VtnProfileV2ObjectLibrary) {
            render_tuple_my_library(widgetVH.vtn_frame_user_library, object);
        }
        if(object instanceof VtnProfileObjectLanguage) {
            render_tuple_language(widgetVH.vtn_frame_user_language, object);
        }
        if(object instanceof VtnProfileObjectBilling) {
            render_tuple_billing_details(widgetVH.vtn_frame_user_billing, object);
        }
        if(object instanceof VtnProfileObjectGiftCard) {
            render_tuple_giftCard_details(widgetVH.vtn_frame_user_giftCard, object);
        }
        if(object instanceof VtnProfileObjectAccountDeletion) {
            render_tuple_account_deletion(widgetVH.vtn_frame_user_account_deletion, object);
        }
    }

    /**
     * Shared tap hook for the subscription, purchase and library tuples; the implementation can
     * tell them apart only by the object it receives.
     */
    protected abstract void onVtnCardClicked(View view, Object object, Map<String, String> params);

    /**
     * Called when the details tuple reports a tap on the profile image; the edit button goes to
     * the next hook.
     */
    protected abstract void OnVtnProfileImageClicked(View view, Object object, Map<String, String> params);

    protected abstract void OnVtnEditProfileBtnClicked(View view, Object object, Map<String, String> params);

    protected abstract void OnVtnLanguageChangeBtnClicked(View view, Object object, Map<String, String> params);

    /**
     * The subscription section can cancel in two ways. One passes the URL and id, and the V2 form
     * below passes a cancellation URL node.
     */
    protected abstract void OnVtnCancelCardClicked(String cancelSubscriptionURL, String subscriptionId);

    /**
     * Receives the URL node the subscription renderer passes on its V2 cancel path, forwarded
     * independently of OnVtnCancelCardClicked.
     */
    protected abstract void OnVtnCancelCardClickedV2(VtnNodeUrl cancelSubscriptionNodeUrl);

    /**
     * Both popup hooks receive the popup node the subscription renderer supplies, passed through
     * unchanged.
     */
    protected abstract void OnVtnRedeemConfirmation(VtnNodePopup vtnNodePopup);

    protected abstract void OnVtnReactivateSubscription(VtnNodePopup vtnNodePopup);

    /**
     * The three payment hooks are driven only by the billing tuple, whose update-payment and
     * PayPal callbacks map to OnVtnUpdatePaymentModeBtnClicked and
     * OnVtnPaypalPaymentUpdateBtnClicked respectively.
     */
    protected abstract void OnVtnUpdatePaymentModeBtnClicked(View view, Object object, Map<String, String> params);

    protected abstract void OnVtnPaypalPaymentUpdateBtnClicked(View view, Object object, Map<String, String> params);

    protected abstract void OnVtnChangeCardBtnClicked(View view, Object object, Map<String, String> params);

    /**
     * Every render_tuple_* method keeps the same order: make the frame visible, build a new
     * renderer bound to the base adapter's mContext, then render. The renderer is created on each
     * bind and not stored by the adapter.
     */
    private void render_tuple_user_details(View vtn_frame_user_detail, Object object) {

        vtn_frame_user_detail.setVisibility(View.VISIBLE);

        VtnUserProfileV2DetailsTupleRender userProfileV2DetailsTupleRender = new VtnUserProfileV2DetailsTupleRender(mContext) {

            @Override
            public void fireOnVtnEditProfileBtnClicked(View view, Object object, Map<String, String> params) {
                // The qualified this reaches the enclosing adapter's hook from inside the
                // anonymous renderer.
                VtnUserProfileV2WidgetAdapter.this.OnVtnEditProfileBtnClicked(view, object, params);
            }

            @Override
            public void fireOnVtnProfileImageClicked(View view, Object object, Map<String, String> params) {
                VtnUserProfileV2WidgetAdapter.this.OnVtnProfileImageClicked(view, object, params);
            }

            // Card clicks are not handled for this tuple.
            protected void fireOnVtnTupleCardClicked(View view, Object object, Map params) {
                // Any call from the renderer to this method ends in an AbstractMethodError at
                // runtime instead of reaching onVtnCardClicked.
                throw new AbstractMethodError();
            }
        };
        userProfileV2DetailsTupleRender.renderCardView(vtn_frame_user_detail, object);
    }

    /**
     * The subscription tuple is wired to five hooks: card tap, both cancel forms, redeem
     * confirmation and reactivation.
     */
    private void render_tuple_subscriptions(View vtn_frame_user_subscriptions, Object object) {

        vtn_frame_user_subscriptions.setVisibility(View.VISIBLE);

        VtnUserProfileV2SubscriptionTupleRender userProfileV2SubscriptionTupleRender = new VtnUserProfileV2SubscriptionTupleRender(mContext) {

            @Override
            public void OnVtnTupleCardClicked(View view, Object object, Map<String, String> params) {
                VtnUserProfileV2WidgetAdapter.this.onVtnCardClicked(view, object, params);
            }

            @Override
            public void OnVtnTupleCancelCardClicked(String cancelSubscriptionURL, String subscriptionId) {
                VtnUserProfileV2WidgetAdapter.this.OnVtnCancelCardClicked(cancelSubscriptionURL, subscriptionId);
            }

            @Override
            public void OnVtnTupleCancelCardClickedV2(VtnNodeUrl cancelSubscriptionNodeUrl) {
                VtnUserProfileV2WidgetAdapter.this.OnVtnCancelCardClickedV2(cancelSubscriptionNodeUrl);
            }

            @Override
            protected void onVtnTupleRedeemConfirmation(VtnNodePopup vtnNodePopup) {
                VtnUserProfileV2WidgetAdapter.this.OnVtnRedeemConfirmation(vtnNodePopup);
            }

            @Override
            protected void onVtnTupleReactivateSubscription(VtnNodePopup vtnNodePopup) {
                VtnUserProfileV2WidgetAdapter.this.OnVtnReactivateSubscription(vtnNodePopup);
            }
        };
        userProfileV2SubscriptionTupleRender.renderCardView(vtn_frame_user_subscriptions, object);
    }

    private void render_tuple_purchases(View vtn_frame_user_purchases, Object object) {

        vtn_frame_user_purchases.setVisibility(View.VISIBLE);

        // Purchases forward only the card tap, through the same onVtnCardClicked that
        // subscriptions and library use.
        VtnUserProfileV2PurchaseTupleRender userProfileV2PurchaseTupleRender = new VtnUserProfileV2PurchaseTupleRender(mContext) {
            @Override
            public void OnVtnTupleCardClicked(View view, Object object, Map<String, String> params) {
                VtnUserProfileV2WidgetAdapter.this.onVtnCardClicked(view, object, params);
            }
        };
        userProfileV2PurchaseTupleRender.renderCardView(vtn_frame_user_purchases, object);
    }

    private void render_tuple_my_library(View vtn_frame_user_sw_list, Object object) {

        vtn_frame_user_sw_list.setVisibility(View.VISIBLE);

        // Like purchases, the library renderer forwards only its card tap.
        VtnUserProfileV2LibraryTupleRender userProfileV2LibraryTupleRender = new VtnUserProfileV2LibraryTupleRender(mContext) {
            @Override
            public void OnVtnTupleCardClicked(View view, Object object, Map<String, String> params) {
                VtnUserProfileV2WidgetAdapter.this.onVtnCardClicked(view, object, params);
            }
        };
        userProfileV2LibraryTupleRender.renderCardView(vtn_frame_user_sw_list, object);
    }

    /**
     * Only the language-change button is forwarded from this tuple.
     */
    private void render_tuple_language(View vtn_frame_user_language, Object object) {

        vtn_frame_user_language.setVisibility(View.VISIBLE);

        VtnUserProfileV2LanguageTupleRender userProfileV2LanguageTupleRender = new VtnUserProfileV2LanguageTupleRender(mContext) {

            @Override
            public void fireOnVtnLanguageChangeBtnClicked(View view, Object object, Map<String, String> params) {
                VtnUserProfileV2WidgetAdapter.this.OnVtnLanguageChangeBtnClicked(view, object, params);
            }

            // Card clicks are not handled for this tuple.
            protected void fireOnVtnTupleCardClicked(View view, Object object, Map params) {
                throw new AbstractMethodError();
            }
        };
        userProfileV2LanguageTupleRender.renderCardView(vtn_frame_user_language, object);
    }

    private void render_tuple_billing_details(View vtn_frame_billing, Object object) {

        vtn_frame_billing.setVisibility(View.VISIBLE);

        // Three billing buttons are forwarded, each to its own payment hook.
        VtnUserProfileV2BillingTupleRender userProfileV2BillingTupleRender = new VtnUserProfileV2BillingTupleRender(mContext) {

            @Override
            public void fireOnVtnChangeCardBtnClicked(View view, Object object, Map<String, String> params) {
                VtnUserProfileV2WidgetAdapter.this.OnVtnChangeCardBtnClicked(view, object, params);
            }

            @Override
            public void fireOnVtnPaypalPaymentModeBtnClicked(View view, Object object, Map<String, String> params) {
                VtnUserProfileV2WidgetAdapter.this.OnVtnPaypalPaymentUpdateBtnClicked(view, object, params);
            }

            @Override
            public void fireOnVtnUpdatePaymentBtnClicked(View view, Object object, Map<String, String> params) {
                VtnUserProfileV2WidgetAdapter.this.OnVtnUpdatePaymentModeBtnClicked(view, object, params);
            }

            // Card clicks are not handled for this tuple.
            protected void fireOnVtnTupleCardClicked(View view, Object object, Map params) {
                throw new AbstractMethodError();
            }
        };
        userProfileV2BillingTupleRender.renderCardView(vtn_frame_billing, object);
    }

    /**
     * The gift card renderer overrides no action callback that leads to the adapter, so the frame
     * is only shown and rendered.
     */
    private void render_tuple_giftCard_details(View vtn_frame_giftCard, Object object) {

        vtn_frame_giftCard.setVisibility(View.VISIBLE);

        VtnUserProfileV2GiftCardTupleRender userProfileV2GiftCardTupleRender = new VtnUserProfileV2GiftCardTupleRender(mContext) {

            // Card clicks are not handled for this tuple.
            protected void fireOnVtnTupleCardClicked(View view, Object object, Map params) {
                throw new AbstractMethodError();
            }
        };
        userProfileV2GiftCardTupleRender.renderCardView(vtn_frame_giftCard, object);
    }

    /**
     * As with the gift card, no action from this tuple reaches the adapter's abstract hooks.
     */
    private void render_tuple_account_deletion(View vtn_frame_account_deletion, Object object) {

        vtn_frame_account_deletion.setVisibility(View.VISIBLE);

        VtnProfileAccountDeletionTupleRender userProfileV2AccountDeletion = new VtnProfileAccountDeletionTupleRender(mContext) {

            // Card clicks are not handled for this tuple.
            protected void fireOnVtnTupleCardClicked(View view, Object object, Map params) {
                throw new AbstractMethodError();
            }
        };
        userProfileV2AccountDeletion.renderCardView(vtn_frame_account_deletion, object);
    }
}
