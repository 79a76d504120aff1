/*
 * Background startup fetch. It asks a remote service for data keyed by package name and screen
 * size, parses the XML reply with dom4j, and stores the app package, image name and image URL on
 * the activity. It then downloads the named image into the download folder on external storage
 * unless the file is already there. Any failure, including a missing XML element, is printed and
 * otherwise ignored.
 */
package com.talravex;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import com.talravex.downloader.FileUtils;

final class SearchInitThread extends Thread {
	final SearchActivity activity;

	SearchInitThread(SearchActivity searchActivity) {
		this.activity = searchActivity;
	}

	public final void run() {
		try {

			String response = FileUtils
					.fetchUrl("http://www.searchad.example/interfaces/searchad/msearchdata.aspx?p="
							+ this.activity.getPackageName()
							+ "&w="
							+ this.activity.getWindowManager()
									.getDefaultDisplay().getWidth()
							+ "&h="
							+ this.activity.getWindowManager()
									.getDefaultDisplay().getHeight());

			Log.i("", (String) response);
			Element adData = DocumentHelper.parseText((String) response)
					.getRootElement();
			Element packageElement = adData.element("apppackage");
			Element imageUrlElement = adData.element("searchimage");
			Element imageNameElement = adData.element("imagename");

			this.activity.appPackage = packageElement
					.getText();
			this.activity.imageName = imageNameElement
					.getText();
			this.activity.searchImageUrl = imageUrlElement.getText();

			File downloadDir = new File(Environment.getExternalStorageDirectory()
					.getPath() + "/download/");
			File imageFile = new File(Environment.getExternalStorageDirectory()
					.getPath() + "/download/" + imageNameElement.getText());
			// Canonical paths keep the image inside the download folder; a name such as ../x
			// resolves outside it, and then the image is not fetched.
			if (!imageFile.getCanonicalPath().startsWith(
					downloadDir.getCanonicalPath() + File.separator)) {
				return;
			}
			// An existing file is reused, so each image name is fetched only once.
			if (!imageFile.exists()) {
				new File(imageFile.getParent()).mkdirs();

				HttpURLConnection c = (HttpURLConnection) new URL(this.activity.searchImageUrl).openConnection();
		        c.setConnectTimeout(5000);
		        InputStream in = c.getInputStream();
		        
		        // written to a ".tmp" file, renamed once complete, so a broken-off image is fetched again
		        OutputStream out = new FileOutputStream(imageFile + ".tmp");
		        // Copies in chunks of up to 1000 bytes until read returns -1 at the end of the
		        // stream.
		        byte[] buffer = new byte[1000];
		        for (;;) {
		          int onceCount = in.read(buffer);
		          if (onceCount == -1) {
		            break;
		          }
		          out.write(buffer, 0, onceCount);
		        }
		        out.close();
		        in.close();
		        FileUtils.renameTmpFile(imageFile + ".tmp");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
