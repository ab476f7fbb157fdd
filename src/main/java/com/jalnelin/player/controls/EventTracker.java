/*
 * Sends tracking pings for a VideoPlayer. When video.type is AD it uses the ad response's VAST
 * URLs, and when it is CONTENT it uses the playlist's tracking URL set. One-shot events go through
 * fireOnce, which records the event name in firedPings so later calls with that name are skipped
 * for the life of this tracker. Repeatable events go through dispatchPing and ping on every call.
 * Quartile and complete flags live on the VideoPlayer itself, and ad branches need adStarted and a
 * non-null adResponse before sending.
 */
package com.jalnelin.player.controls;

import ads.vast.Utils;
import ads.vast.VtnError;
import com.jalnelin.player.controls.VideoPlayer.ContentType;
import logging.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Handles all tracking/analytics pings (VAST tracking URLs, playlist tracking, quartiles, viewability, etc.).
 */
public class EventTracker {

    // ping tracking

    private HashSet<String> firedPings = new HashSet<>();

    /**
     * With shouldFire true it logs and pings on every call without recording the name, and false
     * falls back to fireOnce. Every caller in this file passes true.
     */
    private void dispatchPing(boolean shouldFire, String eventName, List<String> urls) {
        if (shouldFire) {
            Logger.debug("ping", "TAG: " + eventName);
            firePing(urls);
        } else {
            fireOnce(eventName, urls);
        }
    }

    private synchronized boolean hasFired(String eventName) {
        return firedPings.contains(eventName);
    }

    /**
     * The check, the add and the ping all run under this object's lock, so two threads cannot both
     * send the same event. It returns true only on the first call for a given name.
     */
    private synchronized boolean fireOnce(String eventType, List<String> urls) {
        if (!firedPings.contains(eventType)) {
            Logger.debug("ping", "FIREING: " + eventType);
            firedPings.add(eventType);
            firePing(urls);
            return true;
        }
        Logger.debug("ping", "SKIPPED: " + eventType);
        return false;
    }

    /**
     * Sends to the URLs through Utils.pingAll with no macro map, so URL macros are left as they
     * are.
     */
    private boolean firePing(List<String> urls) {
        Utils.pingAll(urls);
        return true;
    }

    /**
     * Lets trackError record the name separately from sending, because its ping needs a macro map
     * that fireOnce cannot pass.
     */
    private synchronized void markFired(String eventType) {
        firedPings.add(eventType);
    }

    // quartiles tracking

    public void trackQuartiles(int percentage, VideoPlayer video, ScenePlayer scene) {

        // Each threshold is checked on its own, so one call with 80 after a call below 25 sends
        // first quartile, midpoint and third quartile in that order. Each flag is set before the
        // ping, so an unstarted ad still marks the quartile done without pinging.
        boolean isAdPlaying = video.type == ContentType.AD;
        boolean isContentPlaying = video.type == ContentType.CONTENT;

        if (percentage >= 25) {
            if (!video.firstQuartileFired) {
                video.firstQuartileFired = true;
                if (isAdPlaying && video.adStarted && video.adResponse != null) {
                    // Ad keys use different case from content keys ("getFirstQuartile" against
                    // "getFirstquartile"), so their entries in firedPings stay separate.
                    fireOnce("getFirstQuartile", video.adResponse.getTrackingEvents().getFirstQuartile());
                } else if (isContentPlaying) {
                    fireOnce("getFirstquartile", video.playlist.getTrackingUrlSet().getFirstQuartile());
                }
                // The scene event is sent for any content type, and it only needs a non-null
                // scene.
                if (scene != null) {
                    scene.dispatchEvent(
                            EventKeys.buildTypedKey(video, "firstQuartile"));
                }
            }
        }

        if (percentage >= 50) {
            if (!video.midpointFired) {
                video.midpointFired = true;
                if (isAdPlaying && video.adStarted && video.adResponse != null) {
                    fireOnce("getMidpoint", video.adResponse.getTrackingEvents().getMidpoint());
                } else if (isContentPlaying) {
                    fireOnce("getmidpoint", video.playlist.getTrackingUrlSet().getMidpoint());
                }
                if (scene != null) {
                    scene.dispatchEvent(
                            EventKeys.buildTypedKey(video, "midpoint"));
                }
            }
        }

        if (percentage >= 75) {
            if (!video.thirdQuartileFired) {
                video.thirdQuartileFired = true;
                if (isAdPlaying && video.adStarted && video.adResponse != null) {
                    fireOnce("getThirdQuartile", video.adResponse.getTrackingEvents().getThirdQuartile());
                } else if (isContentPlaying) {
                    fireOnce("getThirdquartile", video.playlist.getTrackingUrlSet().getThirdQuartile());
                }
                if (scene != null) {
                    scene.dispatchEvent(
                            EventKeys.buildTypedKey(video, "thirdQuartile"));
                }
            }
        }
    }

    public void trackAutoplay(VideoPlayer video) {
        if (video.type == ContentType.CONTENT) {
            // Content autoplay pings go out at most once per tracker.
            fireOnce("getAutoplay", video.playlist.getTrackingUrlSet().getAutoplay());
        }
    }

    /**
     * lastPosition is video.lastPosition held within 0..duration. The step added to watchTime is
     * position minus lastPosition, held within 1..2. Example: video.lastPosition 10 and duration 100
     * with position 11 gives a step of 1, position 30 gives 2, and a seek back to position 5 gives 1.
     */
    public void trackViewability(VideoPlayer video, long duration, long position) {
        if (video.type == ContentType.CONTENT) {
            long lastPosition = Math.max(0, Math.min(video.lastPosition, duration));
            long step = Math.max(1, Math.min(2, (position - lastPosition)));
            // Nothing happens until duration and position are both positive, or while position
            // equals video.lastPosition. This method does not update video.lastPosition.
            if (duration > 0 && position > 0 && video.lastPosition != position) {
                // A negative watchTime is reset to 0 before the step is added.
                video.watchTime = Math.max(0, video.watchTime) + step;
                HashMap<String, String> macros = new HashMap<>();
                // The keys are the URL-encoded forms of bracketed macros such as [PLAYHEAD],
                // matched as they appear in the tracking URLs.
                macros.put("%5BPLAYHEAD%5D", String.valueOf(position));
                macros.put("%5BCURRENTTIME%5D", String.valueOf(position));
                macros.put("%5BDURATION%5D", String.valueOf(duration));
                macros.put("%5BWTIME%5D", String.valueOf(video.watchTime));
                // DATETIME is Unix time in seconds.
                macros.put("%5BDATETIME%5D", String.valueOf(System.currentTimeMillis() / 1000));
                Logger.debug("getViewability", "tc: " + duration + ", ph: " + position + ", LP: " + lastPosition + ", wt: " + video.watchTime);
                // viewability pings go out on every fifth unit of accumulated watch time
                if (video.watchTime > 0 && (video.watchTime % 5) == 0) {
                    // Because a step can be 2, a multiple of 5 can be jumped over: watchTime going
                    // from 4 to 6 sends nothing.
                    Utils.pingAll(video.playlist.getTrackingUrlSet().getViewability(), macros);
                }
            }
        }
    }

    public void trackPlayerProgress(VideoPlayer video, config.VideoPlayer player) {
        if (video.type == ContentType.CONTENT) {
            // Negative values from the player are clamped to 0, which then fails
            // trackViewability's positive check, so nothing is counted.
            int duration = Math.max(0, player.getDuration());
            int currentPos = Math.max(0, player.getCurrentPosition());
            trackViewability(video, duration, currentPos);
        }
    }

    public void trackError(VideoPlayer video, VtnError error) {

        if (video.type == ContentType.AD) {
            if (!video.adStarted || video.adResponse == null) {
                return;
            }
            HashMap<String, String> rn = new HashMap<>();
            if (error != null) {
                // ERRORCODE is added only for codes above 0. Without it, and without a
                // description, the ad error URLs are pinged with an empty macro map.
                if (error.getCode() > 0) {
                    rn.put("%5BERRORCODE%5D", String.valueOf(error.getCode()));
                }
                if (error.getDescription() != null) {
                    String query = "errorMessage=" + error.getDescription();
                    try {
                        // The whole "errorMessage=<description>" string is encoded, so '=' becomes
                        // %3D. UTF-8 is a charset every Java platform must support, so the catch
                        // is not expected to run.
                        rn.put("%5BERRORINFO%5D", URLEncoder.encode(query, "UTF-8"));
                    } catch (UnsupportedEncodingException ignored) {
                    }
                }
            }
            // hasFired and markFired are used here instead of fireOnce because this ping needs the
            // macro map. The "getError" key is shared with the content branch below.
            if (!hasFired("getError")) {
                markFired("getError");
                Logger.debug("ping", "TAG: getError");
                Utils.pingAll(video.adResponse.getErrorUrls(), rn);
            }
        } else if (video.type == ContentType.CONTENT) {
            fireOnce("getError", video.playlist.getTrackingUrlSet().getError());
        }
    }

    // click tracking

    public void trackClicks(VideoPlayer video, boolean shouldFire) {
        if (video.type == ContentType.AD && video.adStarted && video.adResponse != null) {
            // Click trackers go out on every call. Custom click trackers are added only when
            // shouldFire is true.
            dispatchPing(true, "getClickTrackers", video.adResponse.getClickUrls());
            if (shouldFire) {
                dispatchPing(true, "getCustomClickTrackers", video.adResponse.getCustomClickUrls());
            }
        }
    }

    // player event tracking

    public void trackComplete(VideoPlayer video) {
        // Completion needs thirdQuartileFired. completeFired is set before the ad guard, so an
        // unstarted ad marks completion without pinging, and later calls never retry it.
        if (video.thirdQuartileFired && !video.completeFired) {
            video.completeFired = true;
            if (video.type == ContentType.AD) {
                if (!video.adStarted || video.adResponse == null) return;
                fireOnce("getComplete", video.adResponse.getTrackingEvents().getComplete());
            } else if (video.type == ContentType.CONTENT) {
                fireOnce("getComplete", video.playlist.getTrackingUrlSet().getComplete());
            }
        }
    }

    /**
     * Fullscreen, exit, pause and resume pings repeat on every call. The guarded branches send
     * nothing while lastPosition is zero or below.
     */
    public void trackFullscreen(VideoPlayer video) {
        if (video.type == ContentType.AD) {
            if (!video.adStarted || video.adResponse == null || video.lastPosition <= 0) return;
            dispatchPing(true, "getFullscreen", video.adResponse.getTrackingEvents().getFullscreen());
        } else if (video.type == ContentType.CONTENT) {
            if (video.lastPosition <= 0) return;
            dispatchPing(true, "getFullscreen", video.playlist.getTrackingUrlSet().getFullscreen());
        }
    }

    public void trackExitFullscreen(VideoPlayer video) {
        if (video.type == ContentType.AD) {
            if (!video.adStarted || video.adResponse == null || video.lastPosition <= 0) return;
            dispatchPing(true, "getExitFullscreen", video.adResponse.getTrackingEvents().getExitFullscreen());
        } else if (video.type == ContentType.CONTENT) {
            dispatchPing(true, "getFullscreen", video.playlist.getTrackingUrlSet().getFullscreen());
        }
    }

    public void trackPause(VideoPlayer video) {
        if (video.type == ContentType.AD) {
            if (!video.adStarted || video.adResponse == null || video.lastPosition <= 0) return;
            dispatchPing(true, "getPause", video.adResponse.getTrackingEvents().getPause());
        } else if (video.type == ContentType.CONTENT) {
            if (video.lastPosition <= 0) return;
            dispatchPing(true, "getPause", video.playlist.getTrackingUrlSet().getPause());
        }
    }

    public void trackPlayClicked(VideoPlayer video) {
        // Ads never send play-clicked. Content sends it on every call, with no position guard.
        if (video.type == ContentType.AD) return;
        if (video.type == ContentType.CONTENT) {
            dispatchPing(true, "getPlayclicked", video.playlist.getTrackingUrlSet().getPlayClicked());
        }
    }

    public void trackResume(VideoPlayer video) {

        if (video.type == ContentType.AD) {
            if (!video.adStarted || video.adResponse == null || video.lastPosition <= 0) return;
            dispatchPing(true, "getResume", video.adResponse.getTrackingEvents().getResume());
        } else if (video.type == ContentType.CONTENT) {
            if (video.lastPosition <= 0) return;
            dispatchPing(true, "getResume", video.playlist.getTrackingUrlSet().getResume());
        }
    }

    public void trackSkip(VideoPlayer video) {
        if (video.type == ContentType.AD && video.adStarted && video.adResponse != null) {
            // The skip ping goes out at most once per tracker, and only for a started ad.
            fireOnce("getSkip", video.adResponse.getTrackingEvents().getSkip());
        }
    }

    public boolean trackStart(VideoPlayer video) {
        if (video.type == ContentType.AD) {
            if (video.adStarted && video.adResponse != null) {
                // The impression is sent before start. Each goes out once, and "getStart" is also
                // the content start key.
                fireOnce("getImpression", video.adResponse.getImpressionUrls());
                fireOnce("getStart", video.adResponse.getTrackingEvents().getStart());
                // true means the video was eligible, even when fireOnce skipped an event that had
                // already fired.
                return true;
            }
            return false;
        }

        if (video.type == ContentType.CONTENT) {
            // A pending ad selects the replay ping instead of the start and viewed pings.
            if (video.pendingAd) {
                fireOnce("replay", video.playlist.getTrackingUrlSet().getReplay());
            } else {
                fireOnce("getStart", video.playlist.getTrackingUrlSet().getStart());
                fireOnce("getViewed", video.playlist.getTrackingUrlSet().getViewed());
            }
            return true;
        }
        return false;
    }
}
