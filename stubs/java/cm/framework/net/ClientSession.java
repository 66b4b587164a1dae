/*
 * Stand-in for the cm.framework HTTP client library (not the real library): requests run off the
 * main thread over HttpURLConnection and replies are handed to the listeners on that worker thread.
 */
package cm.framework.net;

import cm.framework.protocol.BaseHttpRequest;

public class ClientSession {
	private static ClientSession sInstance;

	private IErrorListener mDefErrorReceiver;

	private IStateListener mDefStateReceiver;

	public static synchronized ClientSession getInstance() {
		if (sInstance == null) {
			sInstance = new ClientSession();
		}
		return sInstance;
	}

	/** Gets the errors of requests made without an error listener; null for none. */
	public void setDefErrorReceiver(IErrorListener receiver) {
		mDefErrorReceiver = receiver;
	}

	/** Is told when each request starts and ends; null for none. */
	public void setDefStateReceiver(IStateListener receiver) {
		mDefStateReceiver = receiver;
	}

	public void asynGetResponse(BaseHttpRequest request, IResponseListener listener) {
		asynGetResponse(request, listener, null);
	}

	public void asynGetResponse(BaseHttpRequest request, IResponseListener listener, IErrorListener errorListener) {
		new Thread(new ControlRunnable(request, listener,
				errorListener != null ? errorListener : mDefErrorReceiver, mDefStateReceiver)).start();
	}
}
