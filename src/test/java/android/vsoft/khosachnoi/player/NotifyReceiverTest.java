package android.vsoft.khosachnoi.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.vsoft.khosachnoi.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class NotifyReceiverTest extends AppTest {

	@Test
	public void aBroadcastToTheDeclaredReceiverShowsNotify() {
		app.sendBroadcast(new Intent(app, NotifyReceiver.class));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("notify", ShadowToast.getTextOfLatestToast());
	}
}
