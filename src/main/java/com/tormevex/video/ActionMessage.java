/*
 * Builds an android.os.Message from the shared pool with no target handler, carrying a what code
 * and a payload.
 */
package com.tormevex.video;

import android.os.Message;

class ActionMessage {
	static Message obtain(int what, Object obj) {
		return Message.obtain(null, what, obj);
	}
}
