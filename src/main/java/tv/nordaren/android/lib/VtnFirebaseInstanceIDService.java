package tv.nordaren.android.lib;

import com.jalnelin.base.mobile.model.fcm.lib.VtnBaseFirebaseInstanceIdService;

// For FCM
public class VtnFirebaseInstanceIDService extends VtnBaseFirebaseInstanceIdService {}
