/*
 * Feeds messages straight into MyFirebaseMessagingService's onMessageReceived and inspects the
 * notification manager through its Robolectric shadow, checking the title, text, icon, color and
 * the screen the notification opens.
 */
package zenvito.vo2max;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    @Test
    public void aMessageBecomesTheNotificationThatOpensTheMainScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        HashMap<String, String> dades = new HashMap<String, String>();
        dades.put("tipus", "xat");
        // Two messages in a row leave a single notification, and it carries the text of the later
        // message.
        service.onMessageReceived(new RemoteMessage("vo2max", dades, "Nou missatge al xat"));
        service.onMessageReceived(new RemoteMessage("vo2max", dades, "Nova cursa"));

        ShadowNotificationManager notificacions = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        assertEquals(1, notificacions.size());
        Notification notificacio = notificacions.getNotification(0);
        // The title is fixed and does not come from the message.
        assertEquals("Run to Live", notificacio.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Nova cursa", notificacio.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.ic_notification, notificacio.getSmallIcon().getResId());
        assertEquals(context.getResources().getColor(R.color.colorPrimary), notificacio.color);
        // The PendingIntent's saved intent shows that tapping the notification opens PpiActivity.
        assertEquals(PpiActivity.class.getName(), shadowOf(notificacio.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aDataOnlyMessageStillBecomesTheNotification() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        HashMap<String, String> dades = new HashMap<String, String>();
        dades.put("tipus", "xat");
        // A null body stands for a message that carries only data, and it must still post a
        // notification with the same title.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage("vo2max", dades, null));

        Notification notificacio = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("Run to Live", notificacio.extras.getString(Notification.EXTRA_TITLE));
    }
}
