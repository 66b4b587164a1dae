/*
 * Stand-in for the cm.framework HTTP client library (not the real library): requests run off the
 * main thread over HttpURLConnection and replies are handed to the listeners on that worker thread.
 */
package cm.framework.net;

import cm.framework.protocol.BaseHttpRequest;

/** Told when a request starts and when it has ended. */
public interface IStateListener {
	void onStart(BaseHttpRequest request);

	void onEnd(BaseHttpRequest request);
}
