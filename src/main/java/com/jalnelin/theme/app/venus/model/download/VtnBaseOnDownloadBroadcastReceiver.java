/*
 * Reacts to download manager broadcasts: notification clicks and view-downloads requests open the
 * offline video screen, and any other action is treated as a finished download and processed on a
 * new thread. Processing copies the downloaded file into a per-video directory as <id>.mp4. On
 * success it updates the matching offline record's path and status, reports completion to the
 * server and deletes the previous local file; otherwise it marks the record failed. The context
 * field is written in onReceive and read by the background thread.
 */
package com.jalnelin.theme.app.venus.model.download;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.jalnelin.base.v2.api.download.VtnApiUpdateDownloadHistory;
import com.jalnelin.base.v2.model.node.offline.VtnNodeOfflineVideo;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.theme.app.venus.activity.BaseOfflineVideoActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;

import org.json.JSONObject;

public class VtnBaseOnDownloadBroadcastReceiver extends BroadcastReceiver {

    private Context context;

    public VtnBaseOnDownloadBroadcastReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Kept for the background steps; each broadcast overwrites it.
        this.context = context;

        // Starting from an empty action means a null intent, or one without an action, falls
        // through to the download branch.
        String action = "";
        if(intent!=null) action=intent.getAction();
        VtnLog.trace("DM_BR", "ACTION: "+action);

        if(DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action) ||
                DownloadManager.ACTION_VIEW_DOWNLOADS.equals(action)){
            VtnLog.trace("STARTING DOWNLOADS ACTIVITY");
            // A missing activity is ignored so the receiver does not crash.
            try {
                context.startActivity(BaseOfflineVideoActivity.getVtnIntent(context));
            }catch (ActivityNotFoundException e){}
        }else {
            // A null intent keeps id 0; an intent without the extra yields -1.
            long downloadId = 0;
            if (intent != null)
                downloadId=intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            VtnLog.trace("Download completed: "+downloadId);
            postProcessDownload(downloadId);
        }

    }

    private void postProcessDownload(final long id){
        // File copying and manager queries run off the main thread on which onReceive is called.
        new Thread(new Runnable() {
            @Override
            public void run() {
                postProcessDownloadInBg(id);
            }
        }).start();
    }

    private void postProcessDownloadInBg(long id){

        DownloadManager downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);

        // The copy is named after the download id, e.g. id 42 becomes 42.mp4.
        String offlineFileName=id+".mp4";

        // A null uri means the download did not complete successfully, so the id is left alone,
        // with no record change and no removal.
        Uri fileUri = downloadManager.getUriForDownloadedFile(id);

        if(fileUri==null){
            VtnLog.trace("Skipped Downloaded: "+id);
            return;
        }

        VtnNodeOfflineVideo vtnNodeOfflineVideo=VtnDownloadUtils.searchDownloadId(context, id);
        // No offline record matches this id, so the download entry is removed and its file
        // dropped.
        if(vtnNodeOfflineVideo==null){
            downloadManager.remove(id);
            File tmp=new File(fileUri.toString());
            tmp.delete();
            return;
        }

        String videoId=vtnNodeOfflineVideo.getVideoId();
        // The previous path is kept so that file can be deleted once the new copy succeeds.
        String stBckLocalVideoPath=vtnNodeOfflineVideo.getLocalVideoPath();

        VtnLog.trace("Downloaded video Id: "+videoId);
        VtnLog.trace("Downloaded file: "+fileUri);

        File parentDirPath=VtnDownloadUtils.createParentDirs(context, videoId);
        File dstFile=new File(parentDirPath, offlineFileName);
        // Any earlier file at the destination is cleared so the copy starts empty; a failed
        // createNewFile is ignored because opening the output stream creates the file as well.
        dstFile.delete();
        if(!dstFile.exists()){
            try {
                dstFile.createNewFile();
            } catch (IOException e) {}
        }


        VtnLog.trace("Dest File: "+dstFile.getAbsolutePath());

        DownloadManager.Query query = new DownloadManager.Query().setFilterById(id);
        Cursor c = downloadManager.query(query);

        File fromFile=null;

        // The source comes from the entry's local uri, a file uri turned into a path through
        // URI.create.
        if (c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));

            String absLocalUri=c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            fromFile=new File(URI.create(absLocalUri+""));
        }
        c.close();

        if(fromFile!=null) {
            VtnLog.trace("Src File avail: " + fromFile.exists());
            VtnLog.trace("Src File avail: " + fromFile.getAbsolutePath());
        }

        FileInputStream fis = null;
        FileOutputStream fos = null;
        // This is set only after the whole stream is copied and flushed; any exception leaves it
        // false and sends the flow to the failure branch.
        boolean copied = false;
        try {
            VtnLog.trace("step: 1");
            fis = new FileInputStream(fromFile);
            VtnLog.trace("step: 2");
            fos = new FileOutputStream(dstFile);
            VtnLog.trace("step: 3");

            // A 100 KiB buffer, 1024*100 = 102400 bytes per read.
            byte[] buffer = new byte[1024*100];
            int bytesRead;

            VtnLog.trace("Copying file using streams");
            while ((bytesRead = fis.read(buffer)) != -1) {
                // Only bytesRead bytes are written, since the last read usually fills the buffer
                // only partly.
                fos.write(buffer, 0, bytesRead);
            }
            fos.flush();
            copied = true;

            VtnLog.trace("Dest file ready: "+dstFile.getAbsolutePath());
        } catch (FileNotFoundException e) {
            VtnLog.trace(e.getMessage());
        } catch (IOException e) {
            VtnLog.trace(e.getMessage());
        }finally {
            // Each stream is closed in its own try so a failure on one does not skip the other.
            if(fis!=null){
                try {
                    fis.close();
                } catch (IOException e) {
                    VtnLog.trace(e.getMessage());
                }
            }
            if(fos!=null){
                try {
                    fos.close();
                } catch (IOException e) {
                    VtnLog.trace(e.getMessage());
                }
            }
        }

        // A delete on the download uri's text is attempted whatever the copy's outcome.
        File tmp=new File(fileUri.toString());
        tmp.delete();
        // Lists the app's internal files and the video directory for tracing only.
        File internalDir = context.getFilesDir();
        printDebug(internalDir.listFiles());

        printDebug(parentDirPath.listFiles());

        // Only on success does the code switch the stored path to the new file, mark the status
        // successful, report 100% completion to the server and delete the old file; a failed copy
        // deletes its empty or partial file.
        if(videoId!=null && copied && dstFile.exists()) {
            VtnLog.trace("Offline local video path updated");
            VtnDownloadUtils.updateLocalVideoPath(context, videoId, dstFile.getAbsolutePath());
            VtnDownloadUtils.updateDownloadStatus(context,vtnNodeOfflineVideo.getVideoId(),VtnDownloadUtils.getStatusLabel(DownloadManager.STATUS_SUCCESSFUL));
            pingCanUpdateDownloadHistory(vtnNodeOfflineVideo);
            // A null or empty previous path means there is no old copy to delete.
            if(stBckLocalVideoPath!=null && !"".equals(stBckLocalVideoPath)){
                File deleteFile=new File(stBckLocalVideoPath);
                deleteFile.delete();
            }
        }else {
            dstFile.delete();
            VtnDownloadUtils.updateDownloadStatus(context,vtnNodeOfflineVideo.getVideoId(),VtnDownloadUtils.getStatusLabel(DownloadManager.STATUS_FAILED));
        }

        VtnLog.trace("DONE: "+id);

        // The entry is removed in both outcomes, so it no longer shows in the download manager.
        downloadManager.remove(id);

    }

    /**
     * Reports the video as completed at 100 percent to the URL taken from the video's meta widget;
     * results and errors are ignored.
     */
    private void pingCanUpdateDownloadHistory(final VtnNodeOfflineVideo vtnNodeOfflineVideo){
        if(vtnNodeOfflineVideo==null) return;

        new VtnApiUpdateDownloadHistory(context){

            @Override
            protected void onResult(JSONObject dataObj) {}

            @Override
            protected void onError() {}
        }
                .setVideoId(vtnNodeOfflineVideo.getVideoId())
                .setStatus("completed")
                .setPercentageOfDownload(100)
                .fetch(vtnNodeOfflineVideo.getVtnVideoMetaWidget().canUpdateDownloadHistory().getDataURL());
    }

    private void printDebug(File[] fdirs){
        // listFiles returns null for a non-directory or on an I/O error, so nothing is printed
        // then.
        if(fdirs==null) return;

        for(File f: fdirs)
            VtnLog.trace("internal files: "+f.getAbsolutePath()+" , "+f.exists()+" , "+f.isDirectory()+" , "+f.isFile());

    }
}
