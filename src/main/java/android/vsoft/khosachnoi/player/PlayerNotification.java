/*
 * Builds the ongoing player notification and puts PlayerService in the foreground with it. create
 * fills the play or pause icon and two captions into the custom view returned by
 * createNotification. That view sends taps on the logo and captions to reopen PlayerTabActivity
 * for PlayerTabFragment.book, and taps on play and close to PendingIntents aimed back at
 * PlayerService. cancel drops the foreground state and removes the notification.
 */
package android.vsoft.khosachnoi.player;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.vsoft.khosachnoi.PlayerTabActivity;
import android.vsoft.khosachnoi.PlayerTabFragment;
import android.vsoft.khosachnoi.objects.BookInfo;
import android.widget.RemoteViews;

import epapersmart.khosachnoi.R;

public class PlayerNotification {

	private PlayerNotification() {
	}

	public static void create(PlayerService service, Context context,
			boolean isPlaying, String caption1, String caption2) {

		if (context != null) {
			// A null context skips everything, and any exception while building or posting is
			// printed and swallowed, so the caller never sees a failure.
			try {
				Notification notification = createNotification(context);

				// The icon shows what a tap will do: pause while playing, play while stopped.
				int playResource = isPlaying ? android.R.drawable.ic_media_pause
						: android.R.drawable.ic_media_play;
				notification.contentView.setImageViewResource(R.id.play, playResource);
				notification.contentView.setTextViewText(R.id.caption1,
						caption1 == null ? "" : caption1);
				notification.contentView.setTextViewText(R.id.caption2,
						caption2 == null ? "" : caption2);
				// R.id.notification doubles as the notification id, so each call replaces the same
				// notification rather than adding another.
				service.startForeground(R.id.notification, notification);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	
	public static Notification createNotification(Context context) {

		Intent intent = new Intent(context, PlayerTabActivity.class);
		BookInfo book = PlayerTabFragment.book;
		intent.putExtra("BOOK_INFO", book);
		// CLEAR_TOP with SINGLE_TOP reuses a running PlayerTabActivity at the top of the stack
		// instead of stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent logoIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// The previous and next intents are never attached to a view. All four pass request
		// code 0 to getService, so they stay distinct only because each sets a different action.
		// Extras alone would not separate them.
		getPendingIntent(context, PlayerService.EXTRA_PREVIOUS);
		PendingIntent playIntent = getPendingIntent(context,
				PlayerService.EXTRA_PLAY_PAUSE);
		getPendingIntent(context, PlayerService.EXTRA_NEXT);
		PendingIntent closeIntent = getPendingIntent(context,
				PlayerService.EXTRA_CLOSE_NOTIFICATION);

		RemoteViews v = new RemoteViews(context.getPackageName(),
				R.layout.notification_player);
		v.setOnClickPendingIntent(R.id.logo, logoIntent);
		v.setOnClickPendingIntent(R.id.caption1, logoIntent);
		v.setOnClickPendingIntent(R.id.caption2, logoIntent);

		v.setOnClickPendingIntent(R.id.play, playIntent);
		v.setOnClickPendingIntent(R.id.close, closeIntent);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context);
		builder.setContent(v);
		builder.setSmallIcon(R.drawable.ic_launcher);
		builder.setLargeIcon(BitmapFactory.decodeResource(
				context.getResources(), R.drawable.ic_launcher));

		Notification notification = builder.build();

		// Assigning flags replaces any the builder set; these keep the notification ongoing and
		// out of reach of clear-all.
		notification.flags = Notification.FLAG_ONGOING_EVENT
				| Notification.FLAG_NO_CLEAR | Notification.FLAG_FOREGROUND_SERVICE;

		return notification;
	}

	private static PendingIntent getPendingIntent(Context context, int requestCode) 
	{
		// The control code is sent twice: once as the EXTRA_MEDIA_CONTROL extra, and once as the
		// action string that keeps each PendingIntent distinct.
		Intent intent = new Intent(context, PlayerService.class);
		intent.putExtra(PlayerService.EXTRA_MEDIA_CONTROL, requestCode);
		intent.setAction(Integer.toString(requestCode));

		return PendingIntent.getService(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public static void cancel(PlayerService service) {
		service.stopForeground(true);
	}

}
