/*
 * Stand-in for the cm.framework HTTP client library (not the real library): requests run off the
 * main thread over HttpURLConnection and replies are handed to the listeners on that worker thread.
 */
package cm.framework.protocol;

import java.util.List;

import org.apache.http.NameValuePair;

public abstract class BaseHttpRequest {
	/** 1: GET with the query in the URL (the default), 2: POST of getPostParams() as a form. */
	public static final int METHOD_GET = 1;
	public static final int METHOD_POST = 2;

	private String mAbsoluteURI;

	private int mMethod = METHOD_GET;

	public void setAbsoluteURI(String uri) {
		mAbsoluteURI = uri;
	}

	public String getAbsoluteURI() {
		return mAbsoluteURI;
	}

	public void setMethod(int method) {
		mMethod = method;
	}

	public int getMethod() {
		return mMethod;
	}

	/** The form fields of a POST; none by default. */
	public List<NameValuePair> getPostParams() {
		return null;
	}

	public abstract BaseHttpResponse createResponse();
}
