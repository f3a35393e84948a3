/*
 * Keeps one status-bar notification with VPN controls and posts it again whenever the VPN state
 * changes. buildNotification picks one of three layouts from a preference, wires both buttons to
 * the same broadcast and sets button visibility from the live connection. The state methods
 * (start, starting, stoping, start_end) change the shared remoteViews and then repost the stored
 * notification. reView rebuilds everything from the current preferences and strings. The
 * constructor builds the notification, so context, remoteViews and notification are set before any
 * other method can run.
 */
package com.talsafen.sfly.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.talsafen.sfly.R;
import com.talsafen.sfly.SFlyApplication;
import com.talsafen.sfly.manager.AppPrefs;
import com.talsafen.sfly.utils.CommonUtils;
import com.talsafen.sfly.utils.Logger2;

public class PermanentNotification {
	private final int baseFlag = 0;
	private NotificationCompat.Builder builder;
	private Context context;
	private Notification notification;
	private static PermanentNotification instance;
	private RemoteViews remoteViews;
	private int state = 0;
	Handler h;
	public PermanentNotification(){
		h = new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				int i = msg.what;
			};
		};
		buildNotification();
	}
	
	
	/**
	 * Lazily creates the single instance on first call. The layout preference is read at that
	 * moment and again only when reView is called.
	 */
	public static final PermanentNotification getInstance(){
		if(instance==null){
			instance = new PermanentNotification();
		}
		return instance;
	}
	/**
	 * The layout follows the notification type: 1 gives view_permanent_notification, 2 gives
	 * view_permanent_notification1, and any other value gives view_permanent_notification2.
	 */
	private void buildNotification() {
		this.context = SFlyApplication.getInstance().getAppContext();
		if(AppPrefs.getInstance().getNotificationType()==1)
			remoteViews = new RemoteViews(SFlyApplication.getInstance().getPackageName(),R.layout.view_permanent_notification);
		else if(AppPrefs.getInstance().getNotificationType()==2)
			remoteViews = new RemoteViews(SFlyApplication.getInstance().getPackageName(),R.layout.view_permanent_notification1);
		else remoteViews = new RemoteViews(SFlyApplication.getInstance().getPackageName(),R.layout.view_permanent_notification2);
		// Both buttons carry the same action and extra NOTIFICATION_TYPE=1. The receiver therefore
		// handles either tap the same way and chooses start or stop from the current connection
		// state.
		Intent openIntent = new Intent("com.talsafen.sfly.goldenkey.notification").setPackage(context.getPackageName());
		openIntent.putExtra("NOTIFICATION_TYPE", 1);
		// Both getBroadcast calls use request code 1 with FLAG_UPDATE_CURRENT and equal intents,
		// so they resolve to one PendingIntent. FLAG_IMMUTABLE keeps its extras from being changed
		// by the sender.
		PendingIntent appIntent = PendingIntent.getBroadcast(SFlyApplication.getInstance(), 1, openIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		remoteViews.setOnClickPendingIntent(R.id.open_vpn, appIntent);
		
		Intent startIntent = new Intent("com.talsafen.sfly.goldenkey.notification").setPackage(context.getPackageName());
		startIntent.putExtra("NOTIFICATION_TYPE", 1);
		PendingIntent stopIntent = PendingIntent.getBroadcast(SFlyApplication.getInstance(), 1, startIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		remoteViews.setOnClickPendingIntent(R.id.stop_vpn, stopIntent);
		
		// When connected, vpn_type is not set here and keeps the text from the layout. When
		// disconnected, it shows the open_vpn string.
		if(CommonUtils.isVpnRealConnected()){
			remoteViews.setViewVisibility(R.id.open_vpn, View.GONE);
			remoteViews.setViewVisibility(R.id.stop_vpn, View.VISIBLE);
		}else{
			remoteViews.setViewVisibility(R.id.open_vpn, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.stop_vpn, View.GONE);
			remoteViews.setTextViewText(R.id.vpn_type, context.getString(R.string.open_vpn));
		}
		
		builder = new NotificationCompat.Builder(
				SFlyApplication.getInstance(), "111").setContent(remoteViews)
				.setSmallIcon(R.drawable.icon_test).setOngoing(false);
		// FLAG_NO_CLEAR is added after build, so "clear all" does not remove the notification even
		// though setOngoing is false.
		notification = builder.build();
		notification.flags |= Notification.FLAG_NO_CLEAR;
	}
	
	/**
	 * Replaces remoteViews and notification with fresh ones built from the current preferences and
	 * locale strings, then posts the result. Later state calls act on the new views.
	 */
	public void reView(){
		buildNotification();
		show();
	}
	
	public void show(){
		postNotification(context, notification);
	}
	
	/**
	 * Disconnected look: the open button is shown with the open_vpn text. The receiver calls this
	 * on a DISCONNECTED broadcast.
	 */
	public void start(){
		remoteViews.setViewVisibility(R.id.open_vpn, View.VISIBLE);
		remoteViews.setViewVisibility(R.id.stop_vpn, View.GONE);
		remoteViews.setTextViewText(R.id.vpn_type, context.getString(R.string.open_vpn));
		postNotification(context, notification);
	}
	
	/**
	 * The open button stays visible while the text shows that the connection is in progress.
	 */
	public void starting(){
		remoteViews.setViewVisibility(R.id.open_vpn, View.VISIBLE);
		remoteViews.setViewVisibility(R.id.stop_vpn, View.GONE);
		remoteViews.setTextViewText(R.id.vpn_type, context.getString(R.string.open_vpn_ing));
		postNotification(context, notification);
	}
	
	/**
	 * The open button is shown even while stopping, and the text shows that stopping is in
	 * progress.
	 */
	public void stoping(){
		remoteViews.setViewVisibility(R.id.open_vpn, View.VISIBLE);
		remoteViews.setViewVisibility(R.id.stop_vpn, View.GONE);
		remoteViews.setTextViewText(R.id.vpn_type, context.getString(R.string.stop_vpn_ing));
		postNotification(context, notification);
	}
	/**
	 * vpn_type is left unchanged. After starting() it still holds the open_vpn_ing text unless the
	 * layout hides that view.
	 */
	public void start_end(){
		remoteViews.setViewVisibility(R.id.open_vpn, View.GONE);
		remoteViews.setViewVisibility(R.id.stop_vpn, View.VISIBLE);
		postNotification(context, notification);
	}
	
	@TargetApi(5)
	private void postNotification(Context context, Notification notification) {
		Logger2.logI("notification SettingsManager.getInstance().isNotificiation() "+AppPrefs.getInstance().isNotificiation());
		if(!AppPrefs.getInstance().isNotificiation()){
			return;
		}
		new Thread() {
			@Override
			public void run() {
				super.run();
				// Same tag and id as cancel(); the channel "111" is the one BootService creates.
				((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify("PermanentNofition", "PermanentNofition".hashCode(), notification);
			}
		}.start();
	}
	
	@TargetApi(5)
	public void cancel(Context context) {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(ns);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) { 
			mNotificationManager.cancel("PermanentNofition", "PermanentNofition".hashCode());
	    } else {
	    	mNotificationManager.cancel("PermanentNofition".hashCode());
	    }
	}
	
}
