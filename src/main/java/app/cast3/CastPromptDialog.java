/*
 * Shows a dialog that lets the user pick a cast device and, when a video key was passed in, play
 * or queue that video and watch the cast queue. onStart binds to the cast service, and when the
 * connection arrives the controller is stored and the device list, loader and queue are refreshed.
 * While the dialog is resumed, a broadcast receiver turns cast event messages into device, queue
 * or status refreshes. The shared devices and queue lists back the adapters: they are refilled on
 * the caller's thread and handed to the adapters through promptView.post, so the adapter updates
 * run on the UI thread. Tabs are indexed 0 Devices, 1 Action, 2 Player, and the last two exist
 * only when a video key is present.
 */
package app.cast3;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalnelin.cast.CastDevice2;
import com.jalnelin.cast.CastServiceHelper;
import com.jalnelin.cast.VtnCastService;
import com.jalnelin.cast.lib.CastManager;
import com.jalnelin.player.R;

import app.belnolor.CastDeviceAdapter;
import app.belnolor.MediaItem2;
import app.belnolor.PlaylistAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

public class CastPromptDialog extends DialogFragment {
	private CastDeviceAdapter deviceAdapter;
	private PlaylistAdapter queueAdapter;
	private View promptView;
	/**
	 * Backing list for the device adapter; refreshDevices clears and refills it, and clicks index
	 * into it by position.
	 */
	private List<CastDevice2> devices = new ArrayList<>();
	/**
	 * Backing list for the queue adapter; refreshQueue replaces its whole content with the
	 * controller's playlist.
	 */
	private List<MediaItem2> queue = new ArrayList<>();
	private ListView devicesList;
	private ListView playlistList;
	/**
	 * Set in onAttach to the hosting activity and used to build both adapters.
	 */
	private Context context;
	/**
	 * True from onServiceConnected until a disconnect or onStop; it guards unbindService in
	 * onStop.
	 */
	private boolean connected;
	/**
	 * Null until the service connects; the refresh and status methods check it and skip their work
	 * while it is null.
	 */
	private CastManager castController;
	private String tag = getClass().getSimpleName();
	private TabHost tabHost;
	private View playButton;
	private View pauseButton;
	private TextView statusText;

	/**
	 * Bound in onStart. On connect it takes the controller from the local binder, reloads devices,
	 * then reveals the content, picks a tab and reloads the queue through refreshAfterConnect.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {
			connected = true;
			VtnCastService.LocalBinder binder = (VtnCastService.LocalBinder) service;
			Log.v(tag, "onServiceConnected");
			castController = CastServiceHelper.getService(binder);
			refreshDevices();
			refreshAfterConnect();
		}

		public void onServiceDisconnected(ComponentName arg0) {
			connected = false;
		}
	};

	/**
	 * Registered in onResume. The "message" extra picks the action: a device added or removed
	 * reloads devices, a queue update reloads the queue, and a player state change updates the
	 * status text. Other messages, and any message that arrives before the service connects, are
	 * ignored.
	 */
	private BroadcastReceiver castEventReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String message = intent.getStringExtra("message");
			Log.d(tag, "Got message: " + message);

			if (castController == null) {
				return;
			}
			if ("MSG_DEVICE_ADDED".equals(message)
					|| "MSG_DEVICE_REMOVED".equals(message)) {
				refreshDevices();
			} else if ("MSG_PLAY_QUEUE_UPDATED".equals(message)) {
				refreshQueue();
			} else if ("MSG_PLAYER_STATE_CHANGED".equals(message)) {
				onPlayerStateChanged();
			}
		}
	};

	/**
	 * Moves to the Action tab (index 1) only when connected to a device and a video key exists,
	 * because that tab is added only when there is a key.
	 */
	private void showActionTab() {
		if (tabHost != null && castController != null && castController.isConnectedToCastDevice() && hasVideoKey()) {
			tabHost.setCurrentTab(1);
		}
	}

	/**
	 * Makes both the play and pause buttons invisible; they are looked up in setupPlayerTab, so
	 * call this only after that has run.
	 */
	private void hidePlaybackButtons(boolean playing) {
		playButton.setVisibility(View.INVISIBLE);
		pauseButton.setVisibility(View.INVISIBLE);
	}

	/**
	 * Runs after each prompt button. When connected, it switches to the Player tab (index 2) if a
	 * key exists and refreshes the status text; when not connected, nothing changes.
	 */
	private void openPlayerTab() {
		if (tabHost != null && castController != null && castController.isConnectedToCastDevice()) {
			if (hasVideoKey()) {
				tabHost.setCurrentTab(2);
			}
			updateStatusText();
		}
	}

	/**
	 * True when the arguments carry a non-null videoKey; this decides whether the Action and
	 * Player tabs are built.
	 */
	private boolean hasVideoKey() {
		if (getArguments().getString("videoKey") != null) {
			return true;
		}
		return false;
	}

	/**
	 * Returns false when there is no key or no controller; otherwise it returns the controller's
	 * isEnqueued result for the key.
	 */
	private boolean isVideoEnqueued() {
		String videoKey = getArguments().getString("videoKey");
		if (videoKey != null && castController != null) {
			if (castController.isEnqueued(videoKey)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Called from onServiceConnected. It swaps the loader for the content, chooses a tab, then
	 * reloads the queue.
	 */
	private void refreshAfterConnect() {
		if (promptView != null) {
			// Posted to the view so the visibility change runs on the UI thread.
			promptView.post(new Runnable() {
				@Override
				public void run() {
					promptView.findViewById(R.id.loader).setVisibility(View.GONE);
					promptView.findViewById(R.id.content).setVisibility(View.VISIBLE);
				}
			});
		}

		// Example: connected, key present and already enqueued gives tab 2; the same but not
		// enqueued gives tab 1; without a key the current tab stays.
		if (tabHost != null && castController != null && castController.isConnectedToCastDevice() && hasVideoKey()) {
			if (isVideoEnqueued()) {
				tabHost.setCurrentTab(2); // Switch to player tab
			} else {
				tabHost.setCurrentTab(1); // Show action prompt tab
			}
		}

		refreshQueue();
	}

	private void setupPromptButtons() {
		final String videoKey = getArguments().getString("videoKey");
		final String title = getArguments().getString("title");
		final String thumbnailUrl = getArguments().getString("thumb");
		// If the service connected before this view existed, refreshAfterConnect skipped its post
		// because promptView was null, so the content is revealed here instead.
		if (castController != null) {
			promptView.findViewById(R.id.loader).setVisibility(View.GONE);
			promptView.findViewById(R.id.content).setVisibility(View.VISIBLE);
		}

		// The poster is loaded only when a thumbnail URL was passed.
		if (thumbnailUrl != null) {
			logging.Logger.logWithTag(tag, "cast thumb poster: " + thumbnailUrl);
			ImageView posterImgView = (ImageView) promptView.findViewById(R.id.vtn_cast_prompt_poster);
			Glide
				.with(posterImgView)
				.load(thumbnailUrl)
				.into(posterImgView)
			;
		}

		// One item built from the arguments, with the values as given, is shared by all three
		// buttons.
		final MediaItem2 mediaItem = new MediaItem2(videoKey, title, thumbnailUrl);

		// Play, play-next and queue each pass the key and item to the matching controller call
		// when there is a controller, then all of them call openPlayerTab.
		promptView.findViewById(R.id.vtn_cast_prompt_play).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				logging.Logger.log("test loadVideoByKey");
				if (castController != null) {
					castController.loadVideoByKey(videoKey, mediaItem);
				}
				openPlayerTab();
			}
		});

		promptView.findViewById(R.id.vtn_cast_prompt_play_next_icon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (castController != null) {
					castController.queueNextVideoByKey(videoKey, mediaItem);
				}
				openPlayerTab();
			}
		});

		promptView.findViewById(R.id.vtn_cast_prompt_queue).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (castController != null) {
					castController.queueVideoByKey(videoKey, mediaItem);
				}
				openPlayerTab();
			}
		});
	}

	private void setupPlayerTab() {
		getArguments().getString("videoKey");
		getArguments().getString("title");
		final String thumbnailUrl = getArguments().getString("thumb");

		// The status view and both buttons must be assigned before updateStatusText runs, because
		// it writes to all three.
		statusText = (TextView) promptView.findViewById(R.id.vtn_cast_player_status);
		playButton = promptView.findViewById(R.id.vtn_btn_cast_play);
		pauseButton = promptView.findViewById(R.id.vtn_btn_cast_pause);
		updateStatusText();

		if (thumbnailUrl != null) {
			logging.Logger.logWithTag(tag, "cast player poster: " + thumbnailUrl);
			ImageView posterImgView = (ImageView) promptView.findViewById(R.id.vtn_cast_player_poster);
			Glide
				.with(posterImgView)
				.load(thumbnailUrl)
				.into(posterImgView)
			;
		}

		playlistList = (ListView) promptView.findViewById(R.id.castplaylist); 
		// Queue adapter whose removal hook also asks the controller, when present, to remove the
		// item by its id from the cast queue.
		queueAdapter = new PlaylistAdapter(context, queue) {
			@Override
			protected void onItemRemoved(MediaItem2 item) {
				super.onItemRemoved(item);
				logging.Logger.log("Remove from cast queue: " + item.getTitle());
				if (castController != null) {
					castController.removeFromQueue(item.getId());
				}
			}
		};
		playlistList.setAdapter(queueAdapter);
		playlistList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Clicking a queued item does nothing
			}
		});
	}

	/**
	 * A click on a device connects to it, redraws the list and may jump to the Action tab.
	 */
	private void setupDeviceList() {
		devicesList = (ListView) promptView.findViewById(R.id.list); 
		deviceAdapter = new CastDeviceAdapter(context, devices);
		devicesList.setAdapter(deviceAdapter);
		devicesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The position indexes the shared devices list, which is the same list the adapter
				// shows.
				CastDevice2 device = devices.get(position);
				if (device != null) {
					castController.connectToDevice(device);
					deviceAdapter.notifyDataSetChanged();

					showActionTab();
				}
			}
		});
	}

	/**
	 * Stores the key, title and thumbnail under the argument names the dialog reads; a null key
	 * gives a dialog with the Devices tab only.
	 */
	public static CastPromptDialog newInstance(String videoKey, String videoTitle, String thumbnailUrl) {
		CastPromptDialog dialog = new CastPromptDialog();
		Bundle arguments = new Bundle();
		arguments.putString("videoKey", videoKey);
		arguments.putString("title", videoTitle);
		arguments.putString("thumb", thumbnailUrl);
		dialog.setArguments(arguments);
		return dialog;
	}

	private void onPlayerStateChanged() {
		updateStatusText();
	}

	/**
	 * Replaces the shared queue with the controller's playlist, then passes it to the adapter on
	 * the UI thread; does nothing before the service connects.
	 */
	private void refreshQueue() {
		if (castController != null) {
			queue.clear();
			queue.addAll(castController.getPlaylist());
			promptView.post(new Runnable() {
				@Override
				public void run() {
					if (queueAdapter != null) {
						queueAdapter.setItems(queue);
					}	
				}
			});
		}
	}

	/**
	 * Rebuilds devices from the map's values in the map's iteration order, and a null map leaves
	 * the list empty. The list is filled even when the view does not exist yet; the adapter is
	 * told about it only once promptView is set.
	 */
	private void refreshDevices() {
		if (castController == null) {
			return;
		}
		devices.clear();
		HashMap<String, CastDevice2> deviceHash = castController.getCastDevices();
		if (deviceHash != null) {
			Iterator<Entry<String, CastDevice2>> iterator = deviceHash.entrySet()
					.iterator();
			while (iterator.hasNext()) {
				Entry<String, CastDevice2> entry = iterator.next();
				CastDevice2 routerDevice = entry.getValue();
				devices.add(routerDevice);
			}
		}
		if (promptView == null) {
			return;
		}
		promptView.post(new Runnable() {
			@Override
			public void run() {
				notifyDevicesChanged();
			}
		});
	}

	private void notifyDevicesChanged() {
		if (deviceAdapter != null) {
			deviceAdapter.setItems(devices);
		}
	}

	/**
	 * When connected, shows the connected label followed by the device name from the player state;
	 * otherwise shows the waiting text. Both branches hide the play and pause buttons.
	 */
	private void updateStatusText() {
		if (castController != null && castController.isConnectedToCastDevice()) {
			statusText.setText(getString(R.string.vstr_connected_to) + " " + castController.getCastPlayerState().getDeviceName());
			hidePlaybackButtons(false);
		} else {
			statusText.setText(R.string.vstr_waiting_for_connection);
			playButton.setVisibility(View.INVISIBLE);
			pauseButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Keeps the activity as the context for the adapters created in onCreateDialog.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}

	/**
	 * Builds the tabbed view: Devices always, Action and Player only with a video key, and setup
	 * must run before any addTab. It then wires the device list, prompt buttons and player tab,
	 * and wraps the view in an alert dialog.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		promptView = getActivity().getLayoutInflater().inflate(R.layout.vtn_cast_prompt, null);
		tabHost = (TabHost) promptView.findViewById(R.id.tabhost);
		tabHost.setup(); 

		TabHost.TabSpec spec = tabHost.newTabSpec("Tab One");
		spec.setContent(R.id.tab1);
		spec.setIndicator("Devices");
		tabHost.addTab(spec);

		if (hasVideoKey()) {
			TabHost.TabSpec spec2 = tabHost.newTabSpec("Tab Two");
			spec2.setContent(R.id.tab2);
			spec2.setIndicator("Action");
			tabHost.addTab(spec2);

			if (castController != null && castController.isConnectedToCastDevice()) {
				tabHost.setCurrentTab(1);
			}

			TabHost.TabSpec spec3 = tabHost.newTabSpec("Tab Three");
			spec3.setContent(R.id.tab3);
			spec3.setIndicator("Player");
			tabHost.addTab(spec3);
		}

        setupDeviceList();
        setupPromptButtons();
		// Runs last so the status view and buttons are assigned before any button click reaches
		// updateStatusText.
		setupPlayerTab();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(promptView);
		return builder.create();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Unregisters the receiver registered in onResume, so each register is matched by one
	 * unregister.
	 */
	@Override
	public void onPause() {
		getActivity().unregisterReceiver(castEventReceiver);
		super.onPause();
	}

	/**
	 * Registers for cast events. From TIRAMISU on, the receiver is registered as not exported, so
	 * broadcasts from other apps are not delivered to it.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(
					castEventReceiver, 
					new IntentFilter("VTN_INTENT_FILTER_CAST_EVENTS"),
					Context.RECEIVER_NOT_EXPORTED
			);
		} else {
			getActivity().registerReceiver(
					castEventReceiver, 
					new IntentFilter("VTN_INTENT_FILTER_CAST_EVENTS")
			);
		}
	}

	/**
	 * Binds with BIND_AUTO_CREATE, which creates the service if needed; the result arrives in
	 * serviceConnection.
	 */
	@Override
	public void onStart() {
		super.onStart();
		Intent serviceIntent = new Intent(getActivity(), VtnCastService.class);
		getActivity().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Unbinds only after a connection was reported, then clears the flag so a later onStop does
	 * not unbind again.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (connected) {
			getActivity().unbindService(serviceConnection);
			connected = false;
		}
	}
}
