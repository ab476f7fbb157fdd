/*
 * Video item handed to onVtnVideoReady; it adds nothing to VideoItem.
 */
package com.jalnelin.player;

import com.jalnelin.player.controls.VideoItem;

public class VtnVideoInfo extends VideoItem {
}
