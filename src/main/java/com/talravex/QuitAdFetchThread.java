/*
 * Fetches an XML description of a quit image on a background thread. The request carries the
 * package name and the display width and height. The package, image name and image URL are stored
 * on the MainActivity, and the image is then downloaded into the external download directory
 * unless it is already there. Any failure in the network, the parsing, a missing element or a
 * rejected name is printed and ends the run.
 */
package com.talravex;

import android.os.Environment;

import com.talravex.downloader.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

final class QuitAdFetchThread extends Thread {
	
	private final MainActivity activity;

	/**
	 * Initialize the object
	 * 
	 * @param activity The activity instance
	 */
	QuitAdFetchThread(MainActivity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * The overrided run method
	 */
	@Override
	public void run() {
		try {
			String xmlString = FileUtils.fetchUrl("http://www.adserver.example/interfaces/quitad/quitdata.aspx?p="
					+ activity.getPackageName() + "&w="
					+ activity.getWindowManager().getDefaultDisplay().getWidth()
					+ "&h=" + activity.getWindowManager().getDefaultDisplay().getHeight());
			SAXReader reader = new SAXReader();
			// Never resolve external entities of the downloaded XML
			reader.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			Document document = reader.read(new StringReader(xmlString));
			Element rootElm = document.getRootElement();
			// element returns null when a tag is missing, so the getText call below throws and no
			// field is set.
			Element appElm = rootElm.element("apppackage");
			Element imageElm = rootElm.element("quitimage");
			Element imageNameElm = rootElm.element("imagename");
			// These fields are set before the download starts, so they keep their values even if
			// the image fetch fails.
			activity.quitAppName = appElm.getText();
			activity.quitFileName = imageNameElm.getText();
			activity.quitImageUrl = imageElm.getText();
			File downloadDir = new File(Environment.getExternalStorageDirectory().getPath()
					+ "/download/");
			File fImage = new File(downloadDir, imageNameElm.getText());
			// The name is joined to the download directory and rejected if its canonical path
			// leaves it, e.g. "../x.png". The trailing separator stops a sibling folder such as
			// "downloadX" from passing the prefix test.
			if (!fImage.getCanonicalPath().startsWith(
					downloadDir.getCanonicalPath() + File.separator)) {
				throw new IOException("Invalid image name: " + imageNameElm.getText());
			}
			// An image already present is reused; a leftover ".tmp" file does not count as
			// present.
			if (!fImage.exists()) {
				new File(fImage.getParent()).mkdirs();
				URL url = new URL(activity.quitImageUrl);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.setConnectTimeout(5000);
				InputStream in = connection.getInputStream();
				// Written to a ".tmp" file, renamed once complete, so a broken-off image is fetched again.
				OutputStream out = new FileOutputStream(fImage + ".tmp");
				int length = -1;
				byte[] buffer = new byte[1000];
				// read returns -1 at end of stream, and each chunk of up to 1000 bytes is written
				// as read.
				while ((length = in.read(buffer)) != -1) {
					out.write(buffer, 0, length);
				}
				out.close();
				in.close();
				FileUtils.renameTmpFile(fImage + ".tmp");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
