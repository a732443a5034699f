/*
 * Broadcast receiver that, for any intent it gets, shows a short toast with fixed text and does
 * nothing else.
 */
package android.vsoft.khosachnoi.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class NotifyReceiver extends BroadcastReceiver {
		
	    @Override
	    public void onReceive(Context context, Intent intent) 
	    {
	        Toast.makeText(context, "notify", Toast.LENGTH_SHORT).show();
	    }
	}
