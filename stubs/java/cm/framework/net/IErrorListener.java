/*
 * Stand-in for the cm.framework HTTP client library (not the real library): requests run off the
 * main thread over HttpURLConnection and replies are handed to the listeners on that worker thread.
 */
package cm.framework.net;

import cm.framework.protocol.BaseHttpRequest;
import cm.framework.protocol.ErrorResponse;

public interface IErrorListener {
	void onError(ErrorResponse error, BaseHttpRequest request, ControlRunnable runnable);
}
