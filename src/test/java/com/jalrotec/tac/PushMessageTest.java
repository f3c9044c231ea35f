/*
 * Drives a push message the way the system would deliver it, from the first broadcast to the
 * screen the notification opens. The receive broadcast to the app's own package leads to a started
 * service with the messaging-event action. That service is then run by hand, and it posts one
 * notification whose content intent leads through MainActivity to HomeActivity. The second test
 * fakes the running task list, so the service's alert call starts whichever activity is on top and
 * passes the message under "msg".
 */
package com.jalrotec.tac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.jalrotec.tac.home.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** A push message reaches TacFirebaseMessagingService as the system delivers it and shows a notification that opens the app. */
public class PushMessageTest extends AppTestBase {

	@Test
	public void messageIsShownAsANotificationThatOpensTheApp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// A high-priority FCM message as Play services broadcasts it to the app's FirebaseInstanceIdReceiver,
		// which queues it and starts the app's messaging service.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
				.addFlags(Intent.FLAG_RECEIVER_FOREGROUND)
				.putExtra("from", "100000000001").putExtra("google.message_id", "0:1")
				.putExtra("message", "Kickoff in one hour"));
		// A one-element array, because the lambda cannot assign a local variable. Started services
		// with other actions are taken off the queue and skipped until the messaging-event start
		// appears.
		Intent[] service = new Intent[1];
		waitFor(() -> {
			Intent next = shadowOf(app).getNextStartedService();
			if (next != null && "com.google.firebase.MESSAGING_EVENT".equals(next.getAction())) service[0] = next;
			return service[0] != null;
		}, 10000);
		assertEquals(TacFirebaseMessagingService.class.getName(), service[0].getComponent().getClassName());
		// Robolectric does not run a started service by itself, so the test builds it with the
		// found intent and runs create and startCommand itself.
		Robolectric.buildService(TacFirebaseMessagingService.class, service[0]).create().startCommand(0, 1);

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one notification is expected. Its text is the "message" extra, and its title is
		// the app name rather than anything from the message.
		waitFor(() -> shadowOf(manager).size() == 1, 10000);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Kickoff in one hour", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(app.getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

		notification.contentIntent.send();
		// The content intent is checked in two steps: first MainActivity starts, and then
		// HomeActivity follows within 15 seconds.
		waitFor(() -> followStartedActivity() instanceof MainActivity, 10000);
		waitFor(() -> followStartedActivity() instanceof HomeActivity, 15000);
		assertTrue(visibleTexts().toString(), visibleTexts().contains("Latest News"));
	}

	@Test
	public void alertDialogOpensTheTopActivityWithTheMessage() {
		Application app = RuntimeEnvironment.getApplication();
		// The task info's top activity is MainActivity, so the started intent's component must
		// equal it. This shows the service targets the running task's top activity and not a fixed
		// class.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, MainActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		TacFirebaseMessagingService service = Robolectric.setupService(TacFirebaseMessagingService.class);

		service.showAlertDialog(service, "Gates open at noon");
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(task.topActivity, started.getComponent());
		assertEquals("Gates open at noon", started.getStringExtra("msg"));
	}
}
