/*
 * Turns incoming FCM data messages into system notifications. onMessageReceived reads the "type"
 * key. News and Mail are shown directly. Other types first refresh conversations when the session
 * has an account; then RelationMatch, ChatText and ChatImage get their own builders, and anything
 * else gets the fallback notification, as does a missing or empty payload. Each builder creates a
 * one-shot PendingIntent to NotificationRedirectActivity and passes a title, text and an optional
 * sender image URL to showNotification. showNotification creates the channel, fetches the image
 * and posts the notification.
 */
package dk.telmemex.app.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import dk.telmemex.app.App;
import dk.telmemex.app.R;
import dk.telmemex.app.ui.NotificationRedirectActivity;
import dk.telmemex.app.util.StringUtils;
import dk.telmemex.app.logging.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Shows notifications for incoming FCM messages.
 */
public class NotificationMessagingService extends FirebaseMessagingService
{
	/**
	 * Every notification is posted on this one channel, which API 26 and later require.
	 */
	private static final String CHANNEL_ID = "messages";
	
	//region MessageReceiver
	
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage)
	{
		// Check if message contains a data payload
		if (remoteMessage != null && remoteMessage.getData() != null && remoteMessage.getData().size() > 0)
		{
			// Only the data payload is read. A missing "type" key gives null, which takes the
			// empty-type branch below.
			String messageType = remoteMessage.getData().get("type");
			
			if (TextUtils.isEmpty(messageType))
			{
				Logger.error("NotificationMessagingService", "MessageType is empty. Don't show notification.");
				// An empty type still produces a notification: the fallback shows whatever title
				// and message the payload carries.
				this.showFallbackNotification(remoteMessage);
			}
			else if (StringUtils.equalsNullSafe(messageType, "News"))
			{
				this.showNewsNotification(remoteMessage);
			}
			else if (StringUtils.equalsNullSafe(messageType, "Mail"))
			{
				this.showMailNotification(remoteMessage);
			}
			else
			{
				// Notifications that are not news or mail trigger a sync when there is an account
				if (App.getSession().hasAccount())
				{
					// This refresh of the conversations runs for every type other than News and
					// Mail, including unknown ones, before the notification is shown. Its result is
					// ignored. messageType is non-empty here, so the switch below cannot fail on null.
					App.getSession().getManager().getConversations().refresh(null);
				}
				
				// Handle message based on different type of situations
				switch (messageType)
				{
					// Game notifications
					case "RelationMatch":
					{
						this.showNewMatchNotification(remoteMessage);
						break;
					}
					// Chat notifications
					case "ChatText":
					{
						this.showTextChatNotification(remoteMessage);
						break;
					}
					case "ChatImage":
					{
						this.showImageChatNotification(remoteMessage);
						break;
					}
					// Unknown non-empty types land here after the conversation refresh above has
					// already run. Matching is case-sensitive, so "chattext" ends up here too.
					default:
					{
						this.showFallbackNotification(remoteMessage);
						break;
					}
				}
			}
		}
		else
		{
			Logger.error("NotificationMessagingService", "remoteMessage or its internal data is null, or empty. Showing fallback notification");
			// remoteMessage may be null here; showFallbackNotification checks for that before
			// reading data.
			this.showFallbackNotification(remoteMessage);
		}
	}
	
	private void showFallbackNotification(RemoteMessage remoteMessage)
	{
		Logger.debug("NotificationMessagingService", "showFallbackNotification: " + remoteMessage);
		
		// Localized defaults are kept unless the payload supplies a non-empty title or message.
		String title = getString(R.string.NOTIFICATION_FALLBACK_TITLE);
		String message = getString(R.string.NOTIFICATION_FALLBACK_MESSAGE);
		if (remoteMessage != null)
		{
			if (remoteMessage.getData() != null && remoteMessage.getData().size() > 0)
			{
				String titleFromMessage = remoteMessage.getData().get("title");
				if (!TextUtils.isEmpty(titleFromMessage))
				{
					title = titleFromMessage;
				}

                String messageFromMessage = remoteMessage.getData().get("message");
				if (!TextUtils.isEmpty(messageFromMessage))
				{
					message = messageFromMessage;
				}
			}
			else
			{
				Logger.debug("NotificationMessagingService", "remoteMessage.getData() == null || .size == 0");
			}
		}
		else
		{
			Logger.debug("NotificationMessagingService", "remoteMessage == null");
		}
		
		Intent intent = NotificationRedirectActivity.createIntent(this);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request codes 3001 to 3006 differ per notification kind, so PendingIntents of different
		// kinds are not treated as the same one. FLAG_ONE_SHOT lets each be sent only once.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 3006, intent, PendingIntent.FLAG_ONE_SHOT);
		
		this.showNotification(pendingIntent, title, message, null);
	}
	
	private void showNewMatchNotification(RemoteMessage remoteMessage)
	{
		Logger.debug("NotificationMessagingService", "showNewMatchNotification");
		
		// Create new intent for launching the app if the user selects the notification
		Intent intent = NotificationRedirectActivity.createIntent(this);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 3001, intent, PendingIntent.FLAG_ONE_SHOT);
		
		// The data map is non-empty here because onMessageReceived checked it. A missing
		// senderUsername key yields null, which is passed to String.format as is.
		String senderUsername = remoteMessage.getData().get("senderUsername");

		String title = getString(R.string.NOTIFICATION_NEW_MATCH_TITLE);
		String message = String.format(getString(R.string.NOTIFICATION_NEW_MATCH_BODY), senderUsername);
		String imageUrl = remoteMessage.getData().get("senderUserImageUrl");
		
		this.showNotification(pendingIntent, title, message, imageUrl);
	}
	
	private void showTextChatNotification(RemoteMessage remoteMessage)
	{
		Logger.debug("NotificationMessagingService", "showTextChatNotification");
		
		Intent intent = NotificationRedirectActivity.createIntent(this);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 3002, intent, PendingIntent.FLAG_ONE_SHOT);
		
		String senderUsername = remoteMessage.getData().get("senderUsername");
		
		String title = String.format(getString(R.string.NOTIFICATION_CHAT_TEXT_TITLE), senderUsername);
		// The chat text comes straight from the payload. Unlike the fallback, no default is
		// substituted when it is missing.
		String message = remoteMessage.getData().get("message");
		String imageUrl = remoteMessage.getData().get("senderUserImageUrl");
		
		this.showNotification(pendingIntent, title, message, imageUrl);
	}
	
	private void showImageChatNotification(RemoteMessage remoteMessage)
	{
		Logger.debug("NotificationMessagingService", "showImageChatNotification");
		
		Intent intent = NotificationRedirectActivity.createIntent(this);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 3003, intent, PendingIntent.FLAG_ONE_SHOT);
		
		String senderUsername = remoteMessage.getData().get("senderUsername");
		
		String title = String.format(getString(R.string.NOTIFICATION_CHAT_IMAGE_TITLE), senderUsername);
		// The body is a fixed string; no payload text is read for image messages.
		String message = "\uD83D\uDCF7";
		String imageUrl = remoteMessage.getData().get("senderUserImageUrl");
		
		this.showNotification(pendingIntent, title, message, imageUrl);
	}
	
	private void showNewsNotification(RemoteMessage remoteMessage)
	{
		Logger.debug("NotificationMessagingService", "showNewsNotification");
		
		Intent intent = NotificationRedirectActivity.createIntent(this);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 3004, intent, PendingIntent.FLAG_ONE_SHOT);
		
		// Both title and message come only from the payload and may be null.
		String title = remoteMessage.getData().get("title");
		String message = remoteMessage.getData().get("message");
		
		this.showNotification(pendingIntent, title, message, null);
	}
	
	private void showMailNotification(RemoteMessage remoteMessage)
	{
		Logger.debug("NotificationMessagingService", "showMailNotification");
		
		Intent intent = NotificationRedirectActivity.createIntent(this);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 3005, intent, PendingIntent.FLAG_ONE_SHOT);
		
		// Mail notifications read nothing from the payload and use localized strings only.
		String title = getString(R.string.NOTIFICATION_MAIL_TITLE);
		String message = getString(R.string.NOTIFICATION_MAIL_BODY);

		this.showNotification(pendingIntent, title, message, null);
	}
	
	//endregion
	
	//region NotificationCreation
	
	private void showNotification(PendingIntent intent, String title, String message, String imageUrl)
	{
		// Every notification uses the default notification sound and is dismissed when tapped.
		Uri notificationSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// From API 26 a notification without a channel is not shown. Creating an existing channel
		// again changes nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					getString(R.string.NOTIFICATION_CHANNEL_NAME), NotificationManager.IMPORTANCE_DEFAULT));
		}
		// The channel id is passed to the builder on every API level; below API 26 it has no
		// effect.
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID).setSmallIcon(R.drawable.ic_notification)
				.setContentTitle(title)
				.setContentText(message)
				.setAutoCancel(true)
				.setSound(notificationSoundUri)
				.setContentIntent(intent);
		
		// The sender image is fetched synchronously before posting, so the notification appears
		// only after the download ends or fails.
		if (!TextUtils.isEmpty(imageUrl))
		{
			URL url = null;
			try
			{
				url = new URL(imageUrl);
			}
			catch (MalformedURLException e)
			{
				// A malformed URL is logged, url stays null, and the notification is posted
				// without a large icon.
				Logger.error("NotificationMessagingService", "", e);
			}
			
			Bitmap icon = null;
			if (url != null)
			{
				try (InputStream in = url.openConnection().getInputStream())
				{
					// decodeStream returns null for data it cannot decode, which, like a failed
					// download, leaves only the small icon.
					icon = BitmapFactory.decodeStream(in);
				}
				catch (IOException e)
				{
					Logger.error("NotificationMessagingService", "", e);
				}
			}
			
			if (icon != null)
			{
				notificationBuilder.setLargeIcon(icon);
			}
		}
		
		// Id 0 is shared by every notification, so each new one replaces the one shown before it
		// instead of stacking.
		notificationManager.notify(0, notificationBuilder.build());
	}
	//endregion
}
