package tv.nordaren.android.lib;

import com.jalnelin.base.mobile.model.fcm.lib.VtnBaseFirebaseMessagingService;

// For FCM
public class VtnFirebaseMessagingService extends VtnBaseFirebaseMessagingService {}
