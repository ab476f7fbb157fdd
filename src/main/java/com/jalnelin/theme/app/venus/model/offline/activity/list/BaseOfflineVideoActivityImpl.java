/*
 * Lists downloaded videos, lets the user play or delete each one, and keeps stored download status
 * in step with Android's DownloadManager. onCreate binds views, runs one download retry check and
 * builds the adapter. Two Handler loops keep the list current: a 5-second status poll and a
 * 35-second recovery retry. onPause cancels both and onResume restarts them. updateListContents
 * re-arms the status poll, and each poll run calls updateListContents again, so the refresh
 * repeats for as long as the activity is resumed.
 */
package com.jalnelin.theme.app.venus.model.offline.activity.list;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnelin.app.view.VtnAbsFontIcon;
import com.jalnelin.app.view.VtnFontIcon;
import com.jalnelin.base.v2.api.download.VtnApiDeleteDownloadHistory;
import com.jalnelin.base.v2.model.node.offline.VtnNodeOfflineVideo;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.activity.BaseOfflineVideoPlayerActivity;
import com.jalnelin.theme.app.venus.model.download.VtnDownloadUtils;
import com.jalnelin.theme.app.venus.model.offline.adapter.VtnOfflineVideoAdapter;
import com.jalnelin.theme.app.venus.topnode.activity.VtnBaseAppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BaseOfflineVideoActivityImpl extends VtnBaseAppCompatActivity {
	
	/**
	 * Separate handlers let each loop clear its own pending callbacks with
	 * removeCallbacksAndMessages(null) without cancelling the other loop.
	 */
	private Handler mHandler      = new Handler();
	private Handler mRetryHandler = new Handler();
	private Context mContext;
	
	private View mNavBtn;
	private TextView mNavTvBtn;
	private TextView mHeaderText;
	private View mNoDownloadHld;
	private View mSearchView;

	private ListView mListView;
	private VtnOfflineVideoAdapter mAdapter;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.vtn_offline_video_page);
		
		// One retry pass at creation; the periodic retry only starts in onResume.
		VtnDownloadUtils.checkAndRetryVideoDownload(mContext,null);
		
		mNavBtn        = findViewById(R.id.vtn_nav_btn);
		mNavTvBtn      = (TextView) findViewById(R.id.vtn_nav_tv_btn);
		mHeaderText    = (TextView) findViewById(R.id.vtn_nav_tv_header_title);
		
		mListView      = (ListView) findViewById(R.id.listview);
		mNoDownloadHld = findViewById(R.id.empty_download_hld);
		mSearchView    = findViewById(R.id.hld_search);
	
		// The font changes only when the resource flag is set and the view really is a font icon.
		if(mContext.getResources().getBoolean(R.bool.vtn_is_nav_left_icon_font_version_v2)) {
			if(mNavTvBtn instanceof VtnFontIcon) {
				((VtnFontIcon)mNavTvBtn).setFontType(mContext, VtnAbsFontIcon.FONT.OTT_FONT);
			}
		}
		
		if(mHeaderText!=null) {
			mHeaderText.setText("Downloads");
		}
			
		// mSearchView here and mNoDownloadHld in updateListContents are used without null checks,
		// so the layout must define both ids.
		mSearchView.setVisibility(View.GONE);
		setupListeners();
		setupPageContent();
	}
    
	@Override
	protected void onPause() {
		super.onPause();
		// Both loops stop while paused, so no runnable refreshes the list in the background.
		mHandler.removeCallbacksAndMessages(null);
		mRetryHandler.removeCallbacksAndMessages(null);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// pollDownloadQueueStatus clears any pending status run before posting, so calling it here
		// does not stack a second loop on the one started from onCreate.
		pollDownloadQueueStatus();
		pollForDownloadRecovery();
	}
    
	private void setupListeners() {
		if(mNavBtn!=null) {
			// The click listener is empty; leaving is handled by the touch listener, which
			// finishes on ACTION_UP and returns false so the view still processes the event.
			mNavBtn.setOnClickListener(getDummyOnClickListener());
			mNavBtn.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					finish();					
					return false;
				}
			}));
		}
	}
	
	/**
	 * Forwards only ACTION_UP events to the wrapped listener; a null event or any other action
	 * returns false without calling it.
	 */
	private View.OnTouchListener getTouchUpListener(final View.OnTouchListener mOnTouchListener) {
		return new  View.OnTouchListener() {				
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if(event!=null && event.getAction() == MotionEvent.ACTION_UP) {						
					return mOnTouchListener.onTouch(view, event);
				}
				return false;
			}
		};
	}
	
	private View.OnClickListener getDummyOnClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		};
	}
	
	private void setupPageContent() {
		List<VtnNodeOfflineVideo> mList = new ArrayList<VtnNodeOfflineVideo>();
		// The adapter starts empty and updateListContents fills it from the stored download list.
		mAdapter  = new VtnOfflineVideoAdapter(mContext,mList){
			@Override
			protected void onVtnCardClicked(View view, VtnNodeOfflineVideo mVtnNodeOfflineVideo) {
				String mOfflineMovieLocalPath = mVtnNodeOfflineVideo.getLocalVideoPath();
				// Each failed check shows its toast and breaks out of the do/while(false), so at
				// most one message appears and the player starts only when every check passes.
				do {
					if(mOfflineMovieLocalPath==null || mOfflineMovieLocalPath.length()<=0) {
						Toast.makeText(mContext, "Not ready", Toast.LENGTH_SHORT).show();
						break;
					}
					
					File mData = new File(mOfflineMovieLocalPath);
					if(!mData.exists()) {
						Toast.makeText(mContext, "Not available", Toast.LENGTH_SHORT).show();
						break;
					} 
					
					// Expiry is compared in seconds: 10,500 ms becomes 10, and an expire date of
					// 10 already counts as expired because the test is >=.
					long expiryTs  = mVtnNodeOfflineVideo.getVtnVideoMetaWidget().getVideoExpireDate();
					long currentTs = System.currentTimeMillis()/1000;
					if(currentTs>=expiryTs) {
						Toast.makeText(mContext, "Video expired", Toast.LENGTH_SHORT).show();
						break;
					}
					
					Intent intent = BaseOfflineVideoPlayerActivity.getVtnIntent(mContext);
					intent.putExtra("video_id", mVtnNodeOfflineVideo.getVideoId());
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					BaseOfflineVideoActivityImpl.this.startActivity(intent);
					
				} while(false);
			} 
			
			@Override
			protected void onVtnVideoDeleted(View view, final VtnNodeOfflineVideo mVtnNodeOfflineVideo) {
				// Nothing is deleted until the user confirms. The local copy is removed first,
				// then the list is refreshed so the row disappears, and then the server is told.
				VtnDownloadUtils.promptDialog(mContext, "Delete", "Are you sure you want to delete this item?", new Runnable() {
					@Override
					public void run() {						
						VtnDownloadUtils.deleteOfflineVideo(mContext, mVtnNodeOfflineVideo.getVideoId());
						updateListContents();
						pingCanDeleteDownloadHistory(mVtnNodeOfflineVideo);
					}
				});
			} 
		};
		
		mListView.setAdapter(mAdapter);
		updateListContents();
	}
	
	private void pingCanDeleteDownloadHistory(VtnNodeOfflineVideo mVtnNodeOfflineVideo) {
		if(mVtnNodeOfflineVideo==null) {
			return;
		}
		VtnApiDeleteDownloadHistory deleteApi = new VtnApiDeleteDownloadHistory(mContext) {
			@Override
			protected void onResult(JSONObject response) {
				
			}
			@Override
			protected void onError() {
				
			}
		};
		// The response and any error are ignored. The request goes to the URL carried in the
		// video's metadata.
		deleteApi.setVideoId(mVtnNodeOfflineVideo.getVideoId()).fetch(mVtnNodeOfflineVideo.getVtnVideoMetaWidget().canDeleteDownloadHistory().getDataURL());
		
		// Code 8 is DownloadManager.STATUS_SUCCESSFUL, so deleting a download that had not
		// completed is also reported as cancelled.
		if(!VtnDownloadUtils.getStatusLabel(8).equals(mVtnNodeOfflineVideo.getStatus())) {
			VtnDownloadUtils.pingCanUpdateDownloadHistory(mContext, mVtnNodeOfflineVideo, "cancelled", 0);
		}
	}
	
	private void updateListContents() {
		// Guards against calls made before setupPageContent has created the adapter.
		if(mAdapter==null) {
			return;
		} 
		// Every refresh re-arms the 5-second status poll.
		pollDownloadQueueStatus();
		List<VtnNodeOfflineVideo> mList = VtnDownloadUtils.getOfflineVideoList(mContext);
		// The empty-state placeholder shows only when no stored videos remain.
		mNoDownloadHld.setVisibility(mList.size()>0?View.GONE:View.VISIBLE);
		mAdapter.reloadWidgetItems(mList);
	}
	
	private void pollDownloadQueueStatus() {
		updateDownloadQueueStatus();
		// Clearing before posting keeps at most one status run pending on mHandler.
		mHandler.removeCallbacksAndMessages(null);	
		mHandler.postDelayed(new Runnable() { 
			@Override
			public void run() {
				updateDownloadQueueStatus();
				updateListContents();
			}
		}, 5000);
	}
	
	private void updateDownloadQueueStatus() {
	
		DownloadManager mDownloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
		List<VtnNodeOfflineVideo> mList = VtnDownloadUtils.getOfflineVideoList(mContext);
		
		for(VtnNodeOfflineVideo mNodeOfflineVideo : mList) {
		
			// HLS media and downloads already marked successful or failed are skipped, so only
			// entries still in progress are checked.
			if(mNodeOfflineVideo.isHlsMedia() ||  VtnDownloadUtils.getStatusLabel(DownloadManager.STATUS_SUCCESSFUL).equals(mNodeOfflineVideo.getStatus()) || 
				VtnDownloadUtils.getStatusLabel(DownloadManager.STATUS_FAILED).equals(mNodeOfflineVideo.getStatus())) {
				continue;
			} 
			
			long mDownloadId = mNodeOfflineVideo.getDownloadId();
			boolean isHlsDownload = mNodeOfflineVideo.getVtnVideoMetaWidget().isHlsDownloadType();
			// When MP4 downloads go through the service, or the metadata marks an HLS download,
			// DownloadManager is not queried for this entry.
			if(VtnDownloadUtils.isMp4DwViaServiceEnabled() || isHlsDownload) {
				continue;
			}
			
			boolean isDownloadListing = false;
			DownloadManager.Query q = new DownloadManager.Query();
			Cursor cursor = mDownloadManager.query(q.setFilterById(mDownloadId));
			if (cursor.moveToFirst()) {
				isDownloadListing = true;
				long     id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
				int  status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
				long totalBytes   = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
				long currentBytes = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
				
				// The multiply happens in long before narrowing: 250 of 1000 bytes gives
				// 25000/1000 = 25. An unknown or zero total gives 0, and the result is clamped to
				// 0..100.
				int percent = (totalBytes>0 && currentBytes>0) ? (int)((currentBytes*100)/totalBytes) : 0;
				percent   = Math.min(100, Math.max(0, percent));
				String s = VtnDownloadUtils.getStatusLabel(status);	
			 
				String logMsg = "";
				logMsg += "id: " + id;
				logMsg += ", status: " + s;
				logMsg += ", totalBytes: " + totalBytes;
				logMsg += ", curBytes: " + currentBytes;
				logMsg += ", percent: " + percent;
				
				VtnDownloadUtils.updateDownloadStatus(mContext, mNodeOfflineVideo.getVideoId(), s);
				VtnDownloadUtils.updateDownloadPercent(mContext, mNodeOfflineVideo.getVideoId(), percent);
				VtnLog.trace(logMsg);
			}
			// The cursor is closed whether or not a row was found.
			cursor.close();
			
			// An id that DownloadManager no longer lists is marked failed, and the skip check
			// above then leaves it out of later polls.
			if(!isDownloadListing) {
				VtnDownloadUtils.updateDownloadStatus(mContext, mNodeOfflineVideo.getVideoId(), VtnDownloadUtils.getStatusLabel(DownloadManager.STATUS_FAILED));
			}
		}
	}
	
	private void pollForDownloadRecovery() {
		// Clearing first means repeated onResume calls leave only one pending retry.
		mRetryHandler.removeCallbacksAndMessages(null);
		mRetryHandler.postDelayed(new Runnable() { 
			@Override
			public void run() {
				VtnDownloadUtils.checkAndRetryVideoDownload(mContext,null);
				mRetryHandler.removeCallbacksAndMessages(null);
				// Each run schedules the next one, so the retry repeats every 35 seconds until
				// onPause clears the handler.
				pollForDownloadRecovery();
			}
		}, 35000); 
	}
}
