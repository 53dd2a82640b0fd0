/*
 * Keeps a context so that callers can show a string resource as a short toast in a single call.
 */
package helper;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a string resource as a short toast.
 */
public class ToastHelper {

	private final Context context;

	public ToastHelper(Context context) {
		this.context = context;
	}

	public void show(int messageId) {
		Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
	}
}
