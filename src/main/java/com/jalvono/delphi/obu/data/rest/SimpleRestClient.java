/*
 * Runs a Request over HttpURLConnection, or HttpsURLConnection for https URLs, and always returns
 * a Response instead of throwing. A quick connectivity check comes first: when the device is
 * offline, the result is a synthetic response with status -2 and a localized message. Otherwise
 * doExecute opens the connection, sets the timeouts, headers, method and optional body, and reads
 * the status, headers and body into a Response. If an IOException occurs, the result is instead a
 * status -1 response with a localized failure text. The connection is disconnected on every path.
 */
package com.jalvono.delphi.obu.data.rest;

import android.content.Context;
import android.net.SSLCertificateSocketFactory;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.util.ConnectivityStatus;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import roboguice.util.Ln;

public class SimpleRestClient implements RestClient {

	private final Context context;
	private final ConnectivityStatus connectivityStatus;
	/**
	 * Milliseconds, used as the connect timeout, the read timeout and the SSL handshake timeout.
	 */
	private final int connectTimoutInMs;

	@Inject
	SimpleRestClient(Context context, ConnectivityStatus connectivityStatus, @Named("restclient.timeout.connect") int connectTimeoutInMs) {
		this.context = context;
		this.connectivityStatus = connectivityStatus;
		this.connectTimoutInMs = connectTimeoutInMs;
	}

	@Override
	public Response execute(Request request) {
		Response response;
		// A null ConnectivityStatus is treated as online, so the request is attempted.
		if (connectivityStatus == null || connectivityStatus.isOnline()) {
			response = doExecute(request);
		} else {
			response = createNoConnectivityResponse();
		}

		return response;
	}

	private Response createNoConnectivityResponse() {
		// Status -2 marks "not attempted, offline", which keeps it apart from the -1 that
		// createExceptionResponse uses after a failed attempt.
		return new Response(-2, new HashMap<String, List<String>>(), new byte[0],
		                    context.getString(R.string.obu__dialog_location_livetracking_enabledNoConnectivity));
	}

	private Response createExceptionResponse(String message) {
		return new Response(-1, new HashMap<String, List<String>>(), new byte[0], message);
	}

	private Response doExecute(Request request) {
		HttpURLConnection connection = null;
		Response response = null;
		String failedMessage = "";

		// Sets a process-wide system property on every call, so HTTP keep-alive is disabled for
		// all later URL connections, not just this one.
		System.setProperty("http.keepAlive", "false");

		try {
			final URL requestURL = getRequestURL(request);
			if (isURLHttps(requestURL)) {
				HttpsURLConnection urlHttpsConnection = openHttpsURLConnection(requestURL);
				SSLSocketFactory sslSocketFactory = getSSLSocketFactory(connectTimoutInMs);
				urlHttpsConnection.setSSLSocketFactory(sslSocketFactory);
				connection = urlHttpsConnection;
			} else {
				connection = openHttpURLConnection(requestURL);
			}

			connection.setConnectTimeout(connectTimoutInMs);
			connection.setReadTimeout(connectTimoutInMs);
			// Redirects are not followed, so a 3xx status and its headers reach the caller as is.
			connection.setInstanceFollowRedirects(false);

			addRequestHeaders(request, connection);
			prepareRequestMethod(request, connection);

			// A null or empty body writes nothing. Fixed-length streaming sends a Content-Length
			// equal to the byte count instead of buffering the whole body first.
			if (request.getBody() != null && request.getBody().length > 0) {
				connection.setFixedLengthStreamingMode(request.getBody().length);
				writeToStream(connection.getOutputStream(), request.getBody());
			}

			Ln.d("doExecute final %s", request);

			response = createResponse(connection);
		} catch (SocketTimeoutException e) {
			Ln.e("doExecute() SocketTimeoutException");
			Ln.d(e);
			failedMessage = context.getString(R.string.obu__dialog_location_refresh_timeOutError);
		} catch (IOException e) {
			Ln.e("doExecute() IOException");
			Ln.d(e);
			failedMessage = context.getString(R.string.obu__common_connection_failed);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}

		// The response is still null only when an IOException (a timeout included) was caught, so
		// failedMessage holds the matching localized text.
		if (response == null) {
			response = createExceptionResponse(failedMessage);
		}
		logLongJsonStringIfDebuggable(response);
		return response;
	}

	private void logLongJsonStringIfDebuggable(Response response) {
		// nop
	}

	private boolean isURLHttps(URL url) {
		return url.getProtocol().toLowerCase().equals("https");
	}

	HttpURLConnection openHttpURLConnection(URL url) throws IOException {
		return (HttpURLConnection)url.openConnection();
	}

	HttpsURLConnection openHttpsURLConnection(URL url) throws IOException {
		return (HttpsURLConnection)url.openConnection();
	}

	SSLSocketFactory getSSLSocketFactory(long timeout) {
		// Uses the connect timeout field as the handshake timeout for the platform's SSL socket
		// factory.
		return (SSLSocketFactory)SSLCertificateSocketFactory.getDefault(connectTimoutInMs);
	}

	private URL getRequestURL(Request request) throws MalformedURLException {
		return request.getRequestUri().toURL();
	}

	private Response createResponse(HttpURLConnection connection) throws IOException {
		byte[] body;
		// doInput is not changed anywhere in this class and defaults to true, so in practice the
		// body is always read.
		if (connection.getDoInput()) {
			BufferedInputStream bis = new BufferedInputStream(getResponseInputStream(connection));
			try {
				body = readStream(bis);
			} finally {
				closeStream(bis);
			}
		} else {
			body = new byte[0];
		}

		// The response code and header fields are read after the body; the connection has already
		// received them while the body was read.
		Response response = new Response(connection.getResponseCode(), connection.getHeaderFields(), body);
		return response;
	}

	private void prepareRequestMethod(Request request, HttpURLConnection connection) throws IOException {
		// POST never sets the method explicitly: it relies on HttpURLConnection switching from GET
		// to POST once doOutput is true. PUT and DELETE are set by name.
		switch (request.getMethod()) {
			case GET:
				connection.setDoOutput(false);
				break;
			case POST:
				connection.setDoOutput(true);
				break;
			case PUT:
				connection.setDoOutput(true);
				connection.setRequestMethod("PUT");
				break;
			case DELETE:
				connection.setDoOutput(false);
				connection.setRequestMethod("DELETE");
				break;
		}
	}

	private void writeToStream(OutputStream outputStream, byte[] payload) throws IOException {
		BufferedOutputStream bos = new BufferedOutputStream(outputStream);
		try {
			bos.write(payload);
		} finally {
			closeStream(bos);
		}
	}

	private void addRequestHeaders(Request request, HttpURLConnection connection) {
		if (request.getHeaders() != null) {
			for (String header : request.getHeaders().keySet()) {
				for (String value : request.getHeaders().get(header)) {
					connection.addRequestProperty(header, value);
				}
			}
		}
	}

	private InputStream getResponseInputStream(HttpURLConnection connection) throws IOException {
		// For example, 200 and 304 read the normal input stream, while 404 or 500 read the error
		// stream. Failure bodies are read as well, without triggering an exception.
		InputStream stream = isValidResponse(connection.getResponseCode())
		// return input stream
		? connection.getInputStream()
		// return error stream
		: connection.getErrorStream();
		// getErrorStream can return null when the server sent no body, so an empty stream stands
		// in and readStream returns an empty array.
		return stream != null ? stream : new ByteArrayInputStream(new byte[0]);
	}

	private byte[] readStream(InputStream in) throws IOException {
		byte[] buf = new byte[1024];
		ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
		try {
			int count;
			while ((count = in.read(buf)) != -1) {
				out.write(buf, 0, count);
			}
			return out.toByteArray();
		} finally {
			closeStream(out);
		}
	}

	private boolean isValidResponse(int code) {
		// Covers 2xx and 3xx up to 310. Any status outside 200..310 is read from the error stream.
		return code >= 200 && code <= 310;
	}

	private void closeStream(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
