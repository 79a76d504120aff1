/*
 * Finds a cover image for query and saves it on external storage as MP3Downloads/cover plus
 * suffix. It URL-encodes the query into an image search address and fetches that page with
 * FileUtils.fetchUrl. It then cuts an image address out of the text that follows a marker, streams
 * that address into the file, and calls activity.showCover with the same suffix. When no cover is
 * found, it posts a what=2 message to activity.handler instead.
 */
package com.talravex;

import android.os.Bundle;
import android.os.Environment;
import android.os.Message;

import com.talravex.downloader.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

final class CoverDownloadTask implements Runnable {

    final PlayActivity activity;
    String query;
    String suffix;

    /**
     * 构造器
     * @param query 搜索字符串
     * @param suffix 保存时文件的后缀
     */
    public CoverDownloadTask(PlayActivity activity, String query, String suffix) {
    	this.activity = activity;
        this.query = query;
        this.suffix = suffix;
    }
    
    // 下载封面的线程
    public final void run() {
    	FileOutputStream fos = null;
    	HttpURLConnection urlCon = null;
        // 获取封面的URL
        try {
        	// The query is encoded as gb2312 before it goes into the search address.
        	String searchUrl = 
        		"http://pic.sogou.com/pics?dm=4&mode=1&mood=0&dheight=0&dwidth=0&st=&cwidth=300&cheight=300&query="
		        + URLEncoder.encode(this.query, "gb2312");
			String searchPage = FileUtils.fetchUrl(searchUrl);
			       
	        // 查找关键字: <!--m-->
	        int pos = searchPage.indexOf("<!--m-->");
	        // A missing marker and any exception, a failed download included, end in the same what=2
	        // message.
	        if (pos > 0) {
	            // 有封面，解析图片地址
	            searchPage = searchPage.substring(pos);
	            
	            // 图片地址
	            pos = searchPage.indexOf("phb(") + 5;
	            // pos points 5 characters past the start of "phb(", which skips those four
	            // characters and the one after them. For phb('abc',…) the text now starts at a.
	            searchPage = searchPage.substring(pos);
	            // Cutting one character before the first comma drops the closing character. In the
	            // example, img becomes abc. If there is no comma, substring throws and the outer
	            // catch reports no cover.
	            pos = searchPage.indexOf(",") - 1;
	            String img = searchPage.substring(0, pos);
	            
	            // 下载并保存
	            File cover = new File(Environment.getExternalStorageDirectory().getPath()
	                    + "/MP3Downloads/cover" + this.suffix);
	            // Creates the MP3Downloads directory if it is missing, so that opening the
	            // FileOutputStream does not fail.
	            new File(cover.getParent()).mkdirs();
	            
	            // 打开连接
	            URL url;
	            InputStream is = null;
	            try {
	                url = new URL(img);
	                urlCon = (HttpURLConnection) url.openConnection();
	                // 超时时间5秒
	                urlCon.setConnectTimeout(5000);
	                is = urlCon.getInputStream();
	                // 写入文件
	                fos = new FileOutputStream(cover);
	                // The image is copied in 10 KB chunks until read returns -1 at end of stream.
	                byte[] buf = new byte[1024 * 10];
	                int len = 0;
	                while ((len = is.read(buf)) != -1) {
	                    fos.write(buf, 0, len);
	                }
	            } catch (Exception e) {
	                // A failed or cut-off download leaves no partial file and ends as no cover.
	                if (fos != null)
	                    cover.delete();
	                throw e;
	            } finally {
	                urlCon.disconnect();
	                if (fos != null)
	                    fos.close();
	                if (is != null)
	                    is.close();
	            }
	            
	            // 通知图片下载已完成
	            activity.showCover(this.suffix);
	        } else {
	        	// 无封面，提示用户
	        	Message msg = new Message();
	        	// what=2 with the "cover" key marks a cover result. Lyric results use what=1 with
	        	// the "lyric" key.
	        	msg.what = 2;
	        	Bundle data = new Bundle();
	        	data.putString("cover", "null");
	        	msg.setData(data);
	        	activity.handler.sendMessage(msg);
	        }
		} catch (Exception e) {
			// 连接失败，提示网络问题
        	Message msg = new Message();
        	msg.what = 2;
        	Bundle data = new Bundle();
        	data.putString("cover", "null");
        	msg.setData(data);
        	activity.handler.sendMessage(msg);
		}
    }   
}
