/*
 * Stand-in for the cm.framework HTTP client library (not the real library): requests run off the
 * main thread over HttpURLConnection and replies are handed to the listeners on that worker thread.
 */
package cm.framework.protocol;

public abstract class BaseHttpResponse {
	/** Fills this response from the reply body; throws when the body cannot be read. */
	public abstract void parse(String body) throws Exception;
}
