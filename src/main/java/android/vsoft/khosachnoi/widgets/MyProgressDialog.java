/*
 * A progress dialog with a fixed loading message that only closes when the code or the back key
 * dismisses it.
 */
package android.vsoft.khosachnoi.widgets;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The loading dialog shown while a screen's task runs. A touch outside does not close it.
 */
public class MyProgressDialog extends ProgressDialog {

	public MyProgressDialog(Context context) {
		super(context);
		setMessage("Đang tải dữ liệu...");
		setCanceledOnTouchOutside(false);
	}
}
