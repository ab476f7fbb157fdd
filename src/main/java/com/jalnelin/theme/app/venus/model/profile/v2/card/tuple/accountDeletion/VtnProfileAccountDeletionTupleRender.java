/*
 * Renders a profile card about account deletion: a header, an instruction and a button that opens
 * an external URL. renderCardView fills a view holder cached in the card view's tag. It also wires
 * a touch listener that, on release, passes the account-deletion URL node to
 * triggerToOpenExtNavURLPage. That method first tries an intent that launches a browser app. If no
 * activity takes it, it hands a plain view intent to forwardToBrowser, which shows a chooser of
 * other apps able to view the URL. If no chooser could be shown, it starts the view intent
 * directly.
 */
package com.jalnelin.theme.app.venus.model.profile.v2.card.tuple.accountDeletion;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ParseException;
import android.net.Uri;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.card.VtnBaseTupleRender;
import com.jalnelin.theme.app.venus.model.profile.v2.object.VtnProfileObjectAccountDeletion;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VtnProfileAccountDeletionTupleRender extends VtnBaseTupleRender {

    protected void fireOnVtnTupleCardClicked(View card_view, Object tuple_object, Map<String, String> params) {
        throw new AbstractMethodError();
    }

    public VtnProfileAccountDeletionTupleRender(Context context) {
        super(context);
    }

    @Override
    public void renderCardView(View vtnTupleCardView, Object tuple_object) {
        // Objects of any other type are ignored, and the view is left as it was.
        if(tuple_object instanceof VtnProfileObjectAccountDeletion) {

            VtnProfileAccountDeletionTupleVH vh = null;
            final VtnProfileObjectAccountDeletion mVtnProfileObjectAccountDeletion = (VtnProfileObjectAccountDeletion) tuple_object;

            // The tag caches the holder, so findViewById runs only the first time a card view is
            // rendered; a tag of any other type is replaced by a new holder.
            if(vtnTupleCardView.getTag() instanceof VtnProfileAccountDeletionTupleVH) {
                vh = (VtnProfileAccountDeletionTupleVH) vtnTupleCardView.getTag();
            }
            if(vh == null) {
                vh = new VtnProfileAccountDeletionTupleVH();
                vh.header_text = (TextView) vtnTupleCardView.findViewById(R.id.header_text);
                vh.instruction = (TextView) vtnTupleCardView.findViewById(R.id.instruction);

                vh.hld_btn_account_deletion = vtnTupleCardView.findViewById(R.id.hld_btn_account_deletion);
                vh.btn_account_deletion = (TextView) vtnTupleCardView.findViewById(R.id.btn_account_deletion);

                vtnTupleCardView.setTag(vh);
            }

            // Each label is hidden when empty, but its text is still set, so a reused view never
            // keeps a label from an earlier render.
            vh.header_text.setVisibility(VtnUtils.isEmptyStr(mVtnProfileObjectAccountDeletion.getVtnUserProfileWidget().labels().account_deletion)?View.GONE:View.VISIBLE);
            vh.header_text.setText(VtnUtils.formatHTML(mVtnProfileObjectAccountDeletion.getVtnUserProfileWidget().labels().account_deletion));

            vh.instruction.setVisibility(VtnUtils.isEmptyStr(mVtnProfileObjectAccountDeletion.getVtnUserProfileWidget().labels().account_deletion_instruction)?View.GONE:View.VISIBLE);
            vh.instruction.setText(VtnUtils.formatHTML(mVtnProfileObjectAccountDeletion.getVtnUserProfileWidget().labels().account_deletion_instruction));


            // Visibility comes from the meta node's canShow, while the button label and the URL
            // come from getUserAccountDeletion, a separate node.
            vh.hld_btn_account_deletion.setVisibility(mVtnProfileObjectAccountDeletion.getVtnUserProfileWidget().getMetaUserAccountDeletion().canShow()?View.VISIBLE:View.GONE);
            vh.btn_account_deletion.setText(VtnUtils.formatHTML(mVtnProfileObjectAccountDeletion.getVtnUserProfileWidget().getUserAccountDeletion().getLabel()));


            // Setting a click listener makes the holder clickable in Android, so the view keeps
            // receiving the gesture up to ACTION_UP even though the touch listener returns false
            // on ACTION_DOWN.
            vh.hld_btn_account_deletion.setOnClickListener(VtnUtils.getDummyOnClickListener());
            // This runs on every touch event, but only the release opens the page. Returning
            // false leaves the view's own click handling in place.
            vh.hld_btn_account_deletion.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The URL node is read at touch time from the object captured during
                    // rendering, not when the listener is created.
                    VtnNodeUrl account_deletion_url = mVtnProfileObjectAccountDeletion.getVtnUserProfileWidget().getUserAccountDeletion();
                    if(event.getActionMasked() == MotionEvent.ACTION_UP && account_deletion_url.isExtNavURL()) {
                        triggerToOpenExtNavURLPage(account_deletion_url);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Returns quietly on a null node, a null context, a node that is not an external URL or an
     * empty URL string, so no error reaches the caller.
     */
    private void triggerToOpenExtNavURLPage(VtnNodeUrl mVtnNodeUrl) {
        if(mVtnNodeUrl == null) { return; }
        if(mContext == null) { return; }
        if(mVtnNodeUrl.isExtNavURL() == false) {
            return;
        }
        try {
            String mUrl = mVtnNodeUrl.getExtNavURL();
            if(VtnUtils.isEmptyStr(mUrl)) {
                return;
            }
            Uri mUri = Uri.parse(mUrl);
            if(mUri == null) { return; }

            // makeMainSelectorActivity builds a launcher intent whose selector picks a browser
            // app, and the URL is set as its data. FLAG_ACTIVITY_NEW_TASK lets the start succeed
            // even when mContext is not an Activity.
            Intent mIntent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN,
                                                             Intent.CATEGORY_APP_BROWSER);
            mIntent.setData(mUri);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try {
                mContext.startActivity(mIntent);
            } catch(ActivityNotFoundException e1) {
                // if a browser is not found..
                // try to launch a external app..
                mIntent = new Intent(Intent.ACTION_VIEW);
                mIntent.setData(mUri);
                // forwardToBrowser returns false when it finds no other handler or cannot start
                // its chooser. Only then is the plain ACTION_VIEW intent started, and a second
                // failure is dropped.
                if(!forwardToBrowser(mIntent)) {
                    try {
                        mContext.startActivity(mIntent);
                    } catch(ActivityNotFoundException e2) { }
                }
            }
        } catch(ParseException e) { }
    }

    /**
     * Returns true only when a chooser was started. It lists every activity that can view the
     * source intent's data and type, drops those in this app's own package so the link cannot land
     * back in this app, and builds one explicit intent per remaining activity.
     */
    private boolean forwardToBrowser(Intent srcIntent) {
        try {
            Intent dummyIntent = new Intent();
            dummyIntent.setAction(Intent.ACTION_VIEW);
            dummyIntent.setDataAndType(srcIntent.getData(), srcIntent.getType());

            PackageManager packageManager = mContext.getPackageManager();
            List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(dummyIntent, 0);

            // here we try to get all available viewers
            List<Intent> targetIntents = new ArrayList<Intent>();

            String homePackage = mContext.getApplicationContext().getPackageName(); // gets the name of the application's main package

            for (ResolveInfo resInfo : resolveInfoList) {
                String packageName = resInfo.activityInfo.packageName;
                if (!homePackage.equals(packageName)) {
                    Intent targetIntent = new Intent(Intent.ACTION_VIEW);
                    targetIntent.setDataAndType(
                            dummyIntent.getData(),
                            dummyIntent.getType());
                    targetIntent.setPackage(dummyIntent.getPackage());
                    targetIntent.setComponent(new ComponentName(packageName, resInfo.activityInfo.name));
                    targetIntents.add(targetIntent);
                }
            }
            if (targetIntents.size() > 0) {
                // The first target becomes the chooser's main intent and the rest go in
                // EXTRA_INITIAL_INTENTS. Example: handlers in this app, in B and in C give targets
                // [B, C]; the chooser is built on B and C is added as an initial intent, so both
                // are offered.
                Intent chooserIntent = Intent.createChooser(targetIntents.remove(0), "Open with");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetIntents.toArray(new Parcelable[]{}));

                try {
                    mContext.startActivity(chooserIntent);
                } catch (android.content.ActivityNotFoundException ex) {
                    return false;
                }
            } else {
                return false;
            }
            return true;
        } catch (java.lang.NullPointerException e) {
            return false;
        }
    }
}
