package com.ixraria.uploadservice;

import com.ixraria.utility.AppLog;
import com.ixraria.utility.ApplicationVariables;

import java.io.File;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Sends one image file to the web service as a multipart/form-data POST.
 */
public class UploadImageToServer {

	/** Returns the HTTP status of the reply, or 0 when the file could not be sent. */
	public static int uploadFile(String path) {
		try {
			HttpPost post = new HttpPost(ApplicationVariables.URL_IMAGE);
			post.setEntity(MultipartEntityBuilder.create().addBinaryBody("uploaded_file", new File(path)).build());
			HttpResponse response = new DefaultHttpClient().execute(post);
			EntityUtils.consume(response.getEntity());
			return response.getStatusLine().getStatusCode();
		} catch (Exception e) {
			AppLog.writeLog("upload file failed " + path + " " + e, false);
			return 0;
		}
	}
}
