/*
 * Stand-in for the cm.framework HTTP client library (not the real library): requests run off the
 * main thread over HttpURLConnection and replies are handed to the listeners on that worker thread.
 */
package cm.framework.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseJSONRsponse extends BaseHttpResponse {
	@Override
	public void parse(String body) throws JSONException {
		extractBody(new JSONObject(body));
	}

	/** Gets the whole reply object. */
	protected abstract boolean extractBody(JSONObject json);
}
