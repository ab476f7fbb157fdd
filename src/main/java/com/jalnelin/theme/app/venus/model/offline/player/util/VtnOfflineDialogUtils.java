/*
 * Shows a single-choice subtitle picker for the offline player and reports the pick through the
 * VtnSubtitleSelector callback.
 */
package com.jalnelin.theme.app.venus.model.offline.player.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.jalnelin.base.v2.model.node.download.hls.VtnNodeDownloadSubtitle;

import java.util.List;

/**
 * Dialogs of the offline player.
 */
public class VtnOfflineDialogUtils {

    public interface VtnSubtitleSelector {
        void onSubtitleChanged(String languageCode);
    }

    /**
     * Lists "Off" and the downloaded subtitle languages (the current one checked); the choice gives
     * its language code, "OFF" for none.
     */
    public static void showSubtitleSelection(Context context, final List<VtnNodeDownloadSubtitle> subtitles,
                                             String currentCode, final VtnSubtitleSelector selector) {
        // One extra slot holds the leading "Off" entry, so list index i+1 maps to subtitle i. For
        // example, two subtitles give three entries.
        String[] names = new String[subtitles.size() + 1];
        names[0] = "Off";
        int checked = 0;
        for (int i = 0; i < subtitles.size(); i++) {
            names[i + 1] = subtitles.get(i).getLanguageName();
            // String.valueOf turns a null current code into a string, so the comparison does not
            // throw. Matching ignores case, and if several subtitles match, the last one is
            // checked.
            if (subtitles.get(i).getLanguageCode().equalsIgnoreCase(String.valueOf(currentCode))) checked = i + 1;
        }
        new AlertDialog.Builder(context)
                .setTitle("Subtitles")
                .setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 reports "OFF" and any other index reports the code of subtitle
                        // which-1. The dialog closes after the callback.
                        selector.onSubtitleChanged(which == 0 ? "OFF" : subtitles.get(which - 1).getLanguageCode());
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
