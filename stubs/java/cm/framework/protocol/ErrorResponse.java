/*
 * Stand-in for the cm.framework HTTP client library (not the real library): requests run off the
 * main thread over HttpURLConnection and replies are handed to the listeners on that worker thread.
 */
package cm.framework.protocol;

public class ErrorResponse {
	private final String mErrorDesc;

	public ErrorResponse(String errorDesc) {
		mErrorDesc = errorDesc;
	}

	public String getErrorDesc() {
		return mErrorDesc;
	}
}
