/*
 * Builds the player's option, quality and subtitle pickers as alert dialogs and reports choices
 * through small listener interfaces. Each show method keeps its latest dialog in a static field so
 * dismissAll can close whichever are still showing, and showing a new one replaces the reference
 * without closing the old one. The quality picker turns HLS variants into labelled bitrates with
 * an Auto entry. The subtitle picker maps tracks plus an Off entry to ids, translating between the
 * "None" and "Off" spellings at both ends.
 */
package norsalio;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.media3.exoplayer.hls.playlist.HlsMultivariantPlaylist;

import com.jalnelin.player.R;
import com.jalnelin.player.playlist.SubtitleTrack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import logging.Logger;

public class PlayerDialogs {

    public interface  TrackChoiceListener {
        void onTrackSelected(String id);
    }

    public interface BitrateChoiceListener {
        void onBitrateSelected(int bitrate);
    }

    public interface QualityOptionListener {
        void onSubtitleSelected();
        void onQualitySelected();
    }

    /**
     * These hold the last dialog shown of each kind; dismissAll checks isShowing, so an already
     * closed one is left alone.
     */
    private static AlertDialog bitrateDialog;
    private static AlertDialog trackDialog;
    private static AlertDialog optionsDialog;

    public static void dismissAll() {
        if(bitrateDialog != null && bitrateDialog.isShowing()) {
            bitrateDialog.dismiss();
        }
        if(trackDialog != null && trackDialog.isShowing()) {
            trackDialog.dismiss();
        }
        if(optionsDialog != null && optionsDialog.isShowing()) {
            optionsDialog.dismiss();
        }
    }

    /**
     * Shows nothing when both flags are false. A click is dispatched by comparing the tapped label
     * text, so the labels added here and those tested in onClick must stay identical.
     */
    public static void showOptionsDialog(Context context, final QualityOptionListener optionListener, boolean showQuality, boolean showSubtitle) {
        List<String> optionsArr = new ArrayList<>();
        if(showQuality) {
            optionsArr.add("Quality");
        }
        if(showSubtitle) {
            optionsArr.add("Subtitle");
        }
        if (optionsArr.size() > 0) {
            String[] labels = optionsArr.toArray(new String[optionsArr.size()]);
            AlertDialog.Builder builder =  new AlertDialog.Builder(context);
            builder.setItems(labels, new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int index) {
                    String value = String.valueOf(labels[index]);
                    if("Quality".equals(value)) {
                        optionListener.onQualitySelected();
                    }
                    else if("Subtitle".equals(value)) {
                        optionListener.onSubtitleSelected();
                    }
                }
            });
            optionsDialog = builder.create();
            optionsDialog.show();
        }
    }

    /**
     * Nothing is shown for a null or empty variant list. Variants are walked from last to first,
     * so when two share a height the later one in the list is kept: for 720p at 3000000 followed
     * by 720p at 2800000, only 2800000 is listed.
     */
    public static void showBitrateDialog(Context context, List<HlsMultivariantPlaylist.Variant> variants, int defaultBitrate, final BitrateChoiceListener listener) {
        if (variants != null && variants.size() > 0) {
            AlertDialog.Builder builder =  new AlertDialog.Builder(context);
            Map<Integer,String> map = new HashMap<>();
            List<Integer> bitrates = new ArrayList<>();
            List<Integer> heights = new ArrayList<>();
            for(int index = variants.size() - 1; index >= 0; index--) {
                HlsMultivariantPlaylist.Variant variant = variants.get(index);
                // A height of 0 means unknown and never counts as a duplicate, so such variants
                // are told apart by bitrate alone.
                if(variant.format.height > 0 && heights.contains(variant.format.height)) {
                    continue;
                }
                // variants without a known bitrate or with a bitrate already listed are skipped
                if(variant.format.bitrate <= 0 || bitrates.contains(variant.format.bitrate)) {
                    continue;
                }
                // A known height labels as "720p". Otherwise the bitrate picks a unit: 250000 bps
                // gives 0.25 in the Mbps string, 50000 bps is 0.05 Mbps and so falls to 50 in the
                // kbps string, and below 100 bps the raw count is shown.
                if (variant.format.height > 0) {
                    map.put(variant.format.bitrate, ""+variant.format.height+"p");
                }
                else{
                    float mBitrate = variant.format.bitrate;
                    float mFormatBitrate = mBitrate / 1000000f;
                    float mFormatBitrate_kps = mBitrate / 1000f;
                    Logger.verbose("mBitrate: " + variant.format.bitrate);
                    Logger.verbose("mFormatBitrate_with_mbps: " + mFormatBitrate);
                    Logger.verbose("mFormatBitrate_with_kbps: " + mFormatBitrate_kps);
                    Logger.verbose("mFormatBitrate_with_bps: " + variant.format.bitrate);
                    if (mFormatBitrate >= 0.1) {
                        map.put(variant.format.bitrate, context.getResources().getString(R.string.vtn_exo_track_bitrate, mFormatBitrate));
                    } else if (mFormatBitrate_kps >= 0.1) {
                        map.put(variant.format.bitrate, context.getResources().getString(R.string.vtn_exo_track_bitrate_for_kbps, mFormatBitrate_kps));
                    } else {
                        map.put(variant.format.bitrate, "" + variant.format.bitrate + " bps");
                    }
                }
                bitrates.add(variant.format.bitrate);
                heights.add(variant.format.height);
            }
            if(bitrates.size() > 0) {
                // Sorts the highest bitrate first so the list reads from best quality down.
                Collections.sort(bitrates, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer b1, Integer b2) {
                        if(b1 != null && b2 != null) {
                            return Integer.valueOf(b2).compareTo(b1);
                        }
                        return 0;
                    }
                });
            }

            // Row 0 is always Auto with key 0. After that, labels and keys line up one to one,
            // because every kept bitrate got a map entry in the loop above.
            List<String> list = new ArrayList<>();
            List<Integer> keys = new ArrayList<>();
            list.add("Auto");
            keys.add(0);
            if(bitrates.size() > 0) {
                keys.addAll(bitrates);
                for(int index = 0; index< keys.size(); index++) {
                    if(map.containsKey(keys.get(index))) {
                        list.add(String.valueOf(map.get(keys.get(index))));
                    }
                }
            }
            String[] labels = list.toArray(new String[list.size()]);

            // The preselected row is the last key equal to defaultBitrate; 0, or a bitrate not
            // offered, leaves Auto checked.
            int checked = 0;
            int[] choices = new int[keys.size()];
            for(int index = 0; index< keys.size(); index++) {
                choices[index] = keys.get(index);
                if(defaultBitrate == keys.get(index)) {
                    checked = index;
                }
            }
            builder.setSingleChoiceItems(labels, checked, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int index) {
                    dialog.dismiss();
                    // Passes the bitrate behind the tapped row, which is 0 for Auto.
                    listener.onBitrateSelected(choices[index]);
                }
            });
            bitrateDialog = builder.create();
            bitrateDialog.show();
        }
    }

    /**
     * A selected value of "NONE" in any case becomes "OFF" so it matches the Off row. For a null
     * or empty track list no dialog is shown, not even the Off row.
     */
    public static void showTrackDialog(Context context, List<SubtitleTrack> tracksList, String selected, final TrackChoiceListener listener) {
        if(selected.equalsIgnoreCase("NONE"))
            selected = "OFF";

        if(tracksList != null && tracksList.size() > 0) {
            AlertDialog.Builder builder =  new AlertDialog.Builder(context);
            // One extra slot after the tracks holds the Off row; each track row shows the language
            // as its label and keeps the track id.
            String[] labels = new String[tracksList.size() + 1];
            String[] ids = new String[tracksList.size() + 1];
            int r = 0;
            for(r = 0; r < tracksList.size(); r++) {
                String id = tracksList.get(r).getId();
                String lang = tracksList.get(r).getLanguage();
                labels[r] = lang;
                ids[r] = id;
            }
            labels[r] = "Off";
            ids[r] = "Off";

            // If no id matches selected, the first track stays checked, not Off.
            int checked = 0;
            for( int c = 0; c < labels.length; c++) {
                if(selected.equalsIgnoreCase(ids[c])) {
                    checked = c;
                }
            }

            builder.setSingleChoiceItems(labels, checked, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int index) {
                    dialog.dismiss();
                    String trackId = ids[index];
                    // Off is reported to the listener as "None", the reverse of the mapping on
                    // entry.
                    if(trackId.equalsIgnoreCase("OFF"))
                        trackId = "None";
                    listener.onTrackSelected(trackId);
                }
            });
            trackDialog = builder.create();
            trackDialog.show();
        }
    }

}
