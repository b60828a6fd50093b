/*
 * Callback pair through which ReadThread and ShortConnection report received payloads or failures.
 */
package net;

import android.os.Message;

public interface SocketListener {

	public abstract void onComplete(Message message);

	public abstract void onError(Message message);

}
