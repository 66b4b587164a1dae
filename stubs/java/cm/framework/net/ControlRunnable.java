/*
 * Stand-in for the cm.framework HTTP client library (not the real library): requests run off the
 * main thread over HttpURLConnection and replies are handed to the listeners on that worker thread.
 */
package cm.framework.net;

import cm.framework.protocol.BaseHttpRequest;
import cm.framework.protocol.BaseHttpResponse;
import cm.framework.protocol.ErrorResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/** One request on its worker thread. */
public class ControlRunnable implements Runnable {
	private final BaseHttpRequest mRequest;

	private final IResponseListener mListener;

	private final IErrorListener mErrorListener;

	private final IStateListener mStateListener;

	ControlRunnable(BaseHttpRequest request, IResponseListener listener, IErrorListener errorListener,
			IStateListener stateListener) {
		mRequest = request;
		mListener = listener;
		mErrorListener = errorListener;
		mStateListener = stateListener;
	}

	@Override
	public void run() {
		if (mStateListener != null) {
			mStateListener.onStart(mRequest);
		}
		BaseHttpResponse response = mRequest.createResponse();
		ErrorResponse error = null;
		try {
			response.parse(fetch());
		} catch (Exception e) {
			error = new ErrorResponse(e.getMessage() != null ? e.getMessage() : e.toString());
		}
		try {
			if (error == null) {
				mListener.onResponse(response, mRequest, this);
			} else if (mErrorListener != null) {
				mErrorListener.onError(error, mRequest, this);
			}
		} finally {
			if (mStateListener != null) {
				mStateListener.onEnd(mRequest);
			}
		}
	}

	private String fetch() throws Exception {
		// non-ASCII text in the address goes out as UTF-8 escapes; escapes already there stay
		String address = new URI(mRequest.getAbsoluteURI()).toASCIIString();
		HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(20000);
		try {
			if (mRequest.getMethod() == BaseHttpRequest.METHOD_POST) {
				StringBuilder form = new StringBuilder();
				List<NameValuePair> params = mRequest.getPostParams();
				if (params != null) {
					for (NameValuePair param : params) {
						if (form.length() > 0) {
							form.append('&');
						}
						form.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
								.append(URLEncoder.encode(param.getValue(), "UTF-8"));
					}
				}
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = connection.getOutputStream();
				out.write(form.toString().getBytes("UTF-8"));
				out.close();
			}
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
