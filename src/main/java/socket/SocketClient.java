/*
 * Opens a Socket.IO connection whose URL comes from the playlist's ad-break settings, and reacts
 * to server "sys_command" events. On each connect it announces the user's email with
 * "init_activity" and flushes queued messages as "msg1". A sys_command carries a JSON "message"
 * that drives navigation. It can move to home, search or downloads, go back through history by an
 * offset, or trim history, and this acts on the playlist, HistoryManager's current playlist and
 * activity. disconnect cancels main-handler work and detaches the command listener before closing.
 */
package socket;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.jalnelin.player.playlist.Playlist;
import com.jalnelin.player.playlist.PlaylistItem;

import config.VideoPlayer;
import logging.Logger;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class SocketClient {

  private String tag = getClass().getSimpleName() + ": VTNSOCKET";
  private Socket socket;
  private final int pollInterval;
  Handler mainHandler = new Handler();
  List<Object> pendingMessages = new ArrayList<>();
  private final PlaylistItem config;
  private final SocketManager.ConnectionListener listener;
  private String url;
  private final Playlist playlist;
  private final VideoPlayer playerConfig;
  private Emitter.Listener syscommandListener;

  /**
   * Connects from the constructor. A malformed URL is only printed, which leaves socket null;
   * disconnect checks for that.
   */
  public SocketClient(Playlist playlist, VideoPlayer playerConfig, SocketManager.ConnectionListener listener) {
    this.playlist = playlist;
    this.config = this.playlist.getAdBreakSettings();
    this.playerConfig = playerConfig;
    this.listener = listener;
    this.url = this.config.getLabel();
    this.pollInterval = this.config.getCount();

    try {
      connectToSocket();
    } catch (URISyntaxException e) {
      e.printStackTrace();
    }
  }

  private void connectToSocket() throws URISyntaxException {
    Logger.log(tag, "connectToSocketIO: " + this.url);
    IO.Options opts = new IO.Options();
    // With reconnection on, the library reconnects after drops. The connect listener then runs
    // again, re-sending init_activity and flushing any queued messages.
    opts.reconnection = true;
    socket = IO.socket(this.url, opts);

    syscommandListener = new Emitter.Listener() {
      @Override
      public void call(Object... args) {
        Logger.log(tag, "syscommandListener");

        if (args[0] == null) {
          Logger.log(tag, "syscommandListener: null");
          return;
        }

        String syscommandString = "";

        // When several arguments arrive, only the last one's string is kept.
        if (args != null && args.length > 0) {
          for (Object obj : args) {
            syscommandString = (obj).toString();
          }
        }

        JSONObject syscommandObj;

        try {
          // A payload that is not a JSON object is logged and the command ignored.
          syscommandObj = new JSONObject(syscommandString);
        } catch (JSONException e) {
          Logger.log(tag, "Exception: " + e);
          return;
        }

        String message = syscommandObj.optString("message");
        Logger.log(tag, "message: " + message);

        // The message tests are separate ifs, but each text matches at most one of them.
        // "clear_history," does not start with "history,".
        if (message.equals("move_to_home")) {
          playlist.getPlaylistData().clear();
          playlist.getPlaylistData().getState().setCategoryID(null);
          playlist.getPlaylistData().getFilters().clear();

          // Cancels every callback and message queued on mainHandler, so no earlier deferred work
          // runs after this switch.
          mainHandler.removeCallbacksAndMessages(null);

          Activity currentActivity = HistoryManager.getCurrentActivity();
          JSONObject filtersObjSaved = HistoryManager.getFilters();

          // Saved filters from HistoryManager win; with none saved an empty object is set, so the
          // filters are never left null.
          if (filtersObjSaved != null) {
            playlist.getPlaylistData().getFilters().setData(filtersObjSaved);
          } else {
            playlist.getPlaylistData().getFilters().setData(new JSONObject());
          }

          playlist.onLoadCallback();

          Playlist currentPlaylist = HistoryManager.getCurrentPlaylist();
          if (currentPlaylist != null) {
            currentPlaylist.getPlaylistData().getState().setCategoryID(null);
            currentPlaylist.getPlaylistData().getFilters().clear();
            currentPlaylist.onBackCallback();
          }

          if (currentActivity != null) {
            try {
              Intent intent = new Intent(currentActivity, currentActivity.getClass());
              // NEW_TASK with REORDER_TO_FRONT brings an existing instance of the activity forward
              // instead of stacking a copy. finishAffinity and finish then close the current
              // stack.
              intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                  Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
              );
              currentActivity.startActivity(intent);
              currentActivity.finishAffinity();
              currentActivity.finish();
            } catch (Exception e) {
              Logger.log(tag, "Exception: ", e);
            }
          }
        }

        if (message.startsWith("history,")) {
          // The limit of -1 keeps empty trailing fields, so "history," yields ["history", ""]. The
          // prefix contains a comma, so tokens[1] always exists.
          String[] tokens = message.split(",", -1);
          int offSet = -1;

          try {
            // An empty or non-numeric offset throws NumberFormatException and leaves offSet at -1,
            // which is still passed to onBackPressedCallBack. "history,3" passes 3.
            offSet = Integer.parseInt(tokens[1]);
          } catch (NumberFormatException nfe) {
            Logger.log(tag, "NumberFormatException: ", nfe);
          }

          JSONObject filtersObjSaved = HistoryManager.getFilters();
          if (filtersObjSaved != null) {
            playlist.getPlaylistData().getFilters().setData(filtersObjSaved);
          } else {
            playlist.getPlaylistData().getFilters().setData(new JSONObject());
          }

          playlist.onLoadCallback();
          playlist.onBackPressedCallBack(offSet);
        }

        if (message.startsWith("clear_history,")) {
          String[] tokens = message.split(",", -1);
          int keepCount = -1;
          try {
            keepCount = Integer.parseInt(tokens[1]);
          } catch (NumberFormatException nfe) {
            Logger.log(tag, "NumberFormatException: ", nfe);
          }

          // A positive count keeps that many entries, for example "clear_history,2" keeps two, and
          // zero clears everything. A negative or unparsable value, which leaves -1, does nothing.
          if (keepCount > 0) {
            HistoryManager.clearHistoryExceptNItems(keepCount);
          } else if (keepCount == 0) {
            HistoryManager.clearHistory();
          }
        }

        if (message.equals("move_to_search")) {
          Logger.log("MESSAGTE1: " + message.toString());

          JSONObject newFiltersObj = new JSONObject();

          mainHandler.removeCallbacksAndMessages(null);

          Activity currentActivity = HistoryManager.getCurrentActivity();
          JSONObject filtersObjSaved;

          filtersObjSaved = HistoryManager.getFilters();
          if (filtersObjSaved != null) {
            playlist.getPlaylistData().getFilters().setData(filtersObjSaved);
          } else {
            playlist.getPlaylistData().getFilters().setData(new JSONObject());
          }

          // Sets an empty filter object, replacing the saved filters applied just above, before
          // the search callbacks run.
          playlist.getPlaylistData().getFilters().setData(newFiltersObj);
          playlist.onSearchCallback();
          playlist.onLoadCSSBuild();
          playlist.onLoadCallback();
          playlist.showLoadingProgress();

          Playlist currentPlaylist = HistoryManager.getCurrentPlaylist();
          if (currentPlaylist != null) {
            currentPlaylist.onSearchCompleteCallBack();
          }

          if (currentActivity != null) {
            try {
              Intent intent = new Intent(currentActivity, currentActivity.getClass());
              // Only REORDER_TO_FRONT here, with finish but no finishAffinity, so the rest of the
              // task stack stays.
              intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
              currentActivity.startActivity(intent);
              currentActivity.finish();
            } catch (Exception e) {
              Logger.log("DEBUG>>CATEER", "Exception: ", e);
            }
          }
        }

        if (message.equals("move_to_downloads")) {
          Logger.log("MESSAGTE1: " + message.toString());

          JSONObject newFiltersObj = new JSONObject();

          mainHandler.removeCallbacksAndMessages(null);

          JSONObject filtersObjSaved;
          filtersObjSaved = HistoryManager.getFilters();
          if (filtersObjSaved != null) {
            playlist.getPlaylistData().getFilters().setData(filtersObjSaved);
          } else {
            playlist.getPlaylistData().getFilters().setData(new JSONObject());
          }
          // As in the search branch, the filters end as an empty object. This branch cancels
          // handler work but starts no activity.
          playlist.getPlaylistData().getFilters().setData(newFiltersObj);

          playlist.onLoadCallback();

          Playlist currentPlaylist = HistoryManager.getCurrentPlaylist();
          if (currentPlaylist != null) {
            currentPlaylist.onDownloadsCallBack();
          }
        }

      }
    };

    // Removes any sys_command listener already on this socket, so only syscommandListener handles
    // the event.
    socket.off("sys_command");
    socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
      @SuppressLint("NewApi")
      @Override
      public void call(Object... args) {
        Logger.log(
            tag,
            "socket: " +
                socket.toString() +
                " id: " +
                socket.id() +
                " SUCCESS########: " +
                (args.length > 0 ? args[0] : "")
        );

        // Without an email neither init_activity nor the flush runs, and pendingMessages keeps its
        // entries for a later connect.
        if (
            playlist != null &&
            playlist.getAdBreakSettings() != null &&
            playlist.getAdBreakSettings().getUserEmail() != null
        ) {
          Logger.log(
              "SOCKET_EMAIL: " +
                  playlist.getAdBreakSettings().getUserEmail() +
                  " length: " +
                  pendingMessages.size()
          );

          socket.emit("init_activity", playlist.getAdBreakSettings().getUserEmail());

          if (pendingMessages != null && pendingMessages.size() > 0) {
            for (Object pendingMessage : pendingMessages) {
              socket.emit("msg1", pendingMessage);
            }
          }

          // Cleared only after every queued item has been emitted, so nothing is sent twice on the
          // next connect.
          pendingMessages.clear();
        }
      }
    }).on("sys_command", syscommandListener).on(
        Socket.EVENT_DISCONNECT,
        new Emitter.Listener() {
          @Override
          public void call(Object... args) {
            Logger.log(tag, "socket: " + socket.toString() + " FAILED########" + args[0].toString());
          }
        }
    );

    socket.connect();
  }

  public void disconnect() {
    // Cancels deferred main-thread work first, then detaches the command listener before closing,
    // so no command is handled during teardown.
    mainHandler.removeCallbacksAndMessages(null);

    if (socket != null) {
      socket.off("sys_command");
      socket.disconnect();
    }
  }

}
