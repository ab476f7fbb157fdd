/*
 * Builds a multipart/form-data body by hand for a Volley request. Callers register text fields and
 * file paths through the builder methods. When Volley asks for the body, getBody writes all text
 * parts, then all file parts, then the closing delimiter into an in-memory buffer. The boundary is
 * the construction time in epoch seconds and is shared by getBodyContentType and every delimiter
 * line. Subclasses supply response parsing and delivery.
 */
package com.jalnelin.lib.volley.multiPart;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.jalnelin.lib.VtnLog;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public abstract class VtnMultiPartRequest<T> extends Request<T> {

	private Response.Listener<T> mListener;

	/**
	 * Epoch seconds at construction, used as the boundary token, so two requests built in the same
	 * second share one boundary.
	 */
	private int curTime;
	private String boundaryPrefixed;

	private Map<String, VtnMultiPartParam> mMultipartParams = null;
	private Map<String, String> mFileUploads = null;

	public VtnMultiPartRequest(int method, String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		mListener = listener;

		mMultipartParams = new HashMap<String, VtnMultiPartParam>();
		mFileUploads = new HashMap<String, String>();
		
		curTime = (int)(System.currentTimeMillis()/1000);
		// Each delimiter is -- plus the boundary, and the last one adds a trailing --; boundary
		// 12345 gives --12345 between parts and --12345-- at the end.
		boundaryPrefixed = "--"  + curTime;
	}

	@Override
	public String getBodyContentType() {
		return String.format("multipart/form-data; charset=%s; boundary=%s", getProtocolCharset(), getBoundry());
	}
	
	public String getBoundryPrefixed(){
		return boundaryPrefixed;
	}
	
	public int getBoundry(){
		return curTime;
	}

	public VtnMultiPartRequest<T> addStringParam(final String param, final String value) {
		// Every field is sent as text/plain, and reusing a name replaces the earlier value.
		mMultipartParams.put(param, new VtnMultiPartParam("text/plain", value));
		return this;
	}
	
	public VtnMultiPartRequest<T> addFile(final String param, final String filePath) {
		// Stores only the path; the file is checked and read when the body is built, not here.
		mFileUploads.put(param, filePath);
		return this;
	}

	public Map<String, VtnMultiPartParam> getMultipartParams() {
		return mMultipartParams;
	}

	public Map<String, String> getFilesToUpload() {
		return mFileUploads;
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		try {
			buildParts(dos);
			return bos.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	private void buildParts(DataOutputStream dos) throws IOException {

		Map<String, VtnMultiPartParam> params = getMultipartParams();
		VtnMultiPartParam vtnMultPart;
		// HashMap iteration order applies, so parts within each group have no fixed order.
		for (Map.Entry<String, VtnMultiPartParam> entry : params.entrySet()) {
			vtnMultPart = entry.getValue();
			buildStringPart(dos, entry.getKey(), vtnMultPart);
		}

		Map<String, String> files = getFilesToUpload();
		File file;
		for (Map.Entry<String, String> entry : files.entrySet()) {
			file = new File(entry.getValue());
			// Checked before this part's bytes are written, but earlier parts are already
			// buffered; the exception abandons the whole body.
			if (!file.exists()) {
				throw new IOException(String.format("File not found: %s",file.getAbsolutePath()));
			}
			if (file.isDirectory()) {
				throw new IOException(String.format("File is a directory: %s",file.getAbsolutePath()));
			}
			buildDataPart(dos, entry.getKey(), file);
		}

		dos.writeBytes(getBoundryPrefixed() + "--");
		dos.writeBytes("\r\n");
	}

	private void buildStringPart(DataOutputStream dos, String paramName, VtnMultiPartParam vtnMultPart) throws IOException {
		dos.writeBytes(getBoundryPrefixed());
		dos.writeBytes("\r\n");
		
		dos.writeBytes(String.format("Content-Disposition: form-data; name=\"%s\"", paramName));
		dos.writeBytes("\r\n");

		dos.writeBytes("Content-Type: " + vtnMultPart.contentType);
		dos.writeBytes("\r\n");
		// The blank line ends the part headers, the value follows, and a CRLF comes before the
		// next delimiter.
		dos.writeBytes("\r\n");
		// The value is sent in UTF-8, the charset the Content-Type header names.
		dos.write(vtnMultPart.value.getBytes(StandardCharsets.UTF_8));
		dos.writeBytes("\r\n");
	}

	private void buildDataPart(DataOutputStream dos, String paramName, File file) throws IOException {

		String sFileName = file.getAbsolutePath();
		// The extension comes from the last dot in the full path, so a path without a dot gives ""
		// and /d/a.Png gives .Png.
		int dotIndex = sFileName.lastIndexOf(".");
		String sFileExtension = dotIndex >= 0 ? sFileName.substring(dotIndex) : "";

		String contentType = "image/jpeg";
		// Matching is exact: .png or .PNG gives image/png, .jpg or .JPG gives image/jpg, and
		// anything else, .Png included, gives image/jpeg.
		if((sFileExtension.equals(".png")) || (sFileExtension.equals(".PNG"))){
			contentType = "image/png";
		}
		else if((sFileExtension.equals(".jpg")) || (sFileExtension.equals(".JPG"))){
			contentType = "image/jpg";
		}
		else {
			contentType = "image/jpeg";
		}

		VtnLog.trace("CONTENT_TYPE_EXTENSION: " + contentType);

		dos.writeBytes(getBoundryPrefixed());
		dos.writeBytes("\r\n");
		
		// Encoded as UTF-8 because writeBytes, which writes the ASCII header lines, keeps only
		// each char's low byte.
		dos.write(String.format("Content-Disposition: form-data; name=\"%s\"; filename=\"%s\"", paramName, file.getName()).getBytes(StandardCharsets.UTF_8));
		dos.writeBytes("\r\n");
		
		dos.writeBytes("Content-Type: " + contentType);
		dos.writeBytes("\r\n");
		
		dos.writeBytes("Content-Transfer-Encoding: binary");
		dos.writeBytes("\r\n");
		
		dos.writeBytes("\r\n");

		// Chunks are at most 1 MiB (1,048,576 bytes), read until end of file.
		final int bufferSize = 1024 * 1024;
		try (FileInputStream fosF = new FileInputStream(file)){
			byte[] buffer = new byte[bufferSize];
			// read returns -1 at end of file and may return fewer bytes than requested, so each
			// pass copies only bytesRead bytes; a 2.5 MiB file typically takes three reads before
			// the -1.
			int bytesRead = fosF.read(buffer, 0, bufferSize);
			while (bytesRead != -1) {
				dos.write(buffer, 0, bytesRead);
				bytesRead = fosF.read(buffer, 0, bufferSize);
			}
		}

		// CRLF ending the file data before the next delimiter.
		dos.writeBytes("\r\n");
	}

	/**
	 * Named only in getBodyContentType; the parts are encoded independently of it.
	 */
	public String getProtocolCharset() {
		return "utf-8";
	}
}
