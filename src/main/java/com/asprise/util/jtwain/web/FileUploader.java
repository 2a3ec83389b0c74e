/*
 * Builds a multipart/form-data request by hand and streams it over HttpURLConnection, through the
 * proxy given at construction. upload writes each extra property as a text part, then one file
 * part, then the closing boundary, and only afterwards reads the status. One uploader can be
 * reused, because each call opens its own connection.
 */
package com.asprise.util.jtwain.web;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Uploads a file to a web server as an HTML form would: one multipart/form-data POST.
 */
public class FileUploader {

	private Proxy proxy;

	/**
	 * @param proxy The proxy to upload through, or Proxy.NO_PROXY to connect directly.
	 */
	public FileUploader(Proxy proxy) {
		this.proxy = proxy;
	}

	/**
	 * Posts the extra parameters as form fields and the file as a file field.
	 *
	 * @param url The URL to post to.
	 * @param paramName The name of the file field.
	 * @param fileName The file name sent with the file.
	 * @param file The file to upload.
	 * @param extraParams The fields sent before the file.
	 * @throws IOException if the upload fails or the server answers with an error status.
	 */
	public void upload(String url, String paramName, String fileName, File file, Properties extraParams) throws IOException {
		String boundary = new StringBuffer("----FileUploader").append(System.currentTimeMillis()).toString();
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection(proxy);
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = connection.getOutputStream();
		try {
			// propertyNames also yields names from the Properties defaults, so inherited fields
			// are posted too; the parts follow the table's order, not insertion order.
			for (Enumeration<?> names = extraParams.propertyNames(); names.hasMoreElements();) {
				String name = (String) names.nextElement();
				write(out, new StringBuffer("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"")
						.append(name).append("\"\r\n\r\n").append(extraParams.getProperty(name)).append("\r\n").toString());
			}
			// The file part always comes last and is sent as application/octet-stream whatever the
			// file holds.
			write(out, new StringBuffer("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"")
					.append(paramName).append("\"; filename=\"").append(fileName)
					.append("\"\r\nContent-Type: application/octet-stream\r\n\r\n").toString());
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int bytesRead;
				// Copies the file in 8 KB chunks, so a large file is never held whole in memory.
				while ((bytesRead = in.read(buffer)) != -1) {
					out.write(buffer, 0, bytesRead);
				}
			} finally {
				in.close();
			}
			// The closing delimiter starts with CRLF to end the file bytes and ends with two
			// dashes to mark the last part.
			write(out, new StringBuffer("\r\n--").append(boundary).append("--\r\n").toString());
		} finally {
			// The stream is closed before getResponseCode, which then completes the request and
			// reads the status.
			out.close();
		}
		int status = connection.getResponseCode();
		// Only 4xx and 5xx codes raise IOException; 3xx codes return normally.
		if (status >= 400) {
			throw new IOException(new StringBuffer("Upload failed: HTTP ").append(status).append(" ")
					.append(connection.getResponseMessage()).toString());
		}
	}

	private static void write(OutputStream out, String text) throws IOException {
		out.write(text.getBytes("UTF-8"));
	}
}
