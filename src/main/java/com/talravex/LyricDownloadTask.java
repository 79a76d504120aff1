/*
 * Finds lyrics for query and saves them as MP3Downloads/lyric plus suffix, then calls
 * activity.showLyric with that suffix. It fetches a lyric search page and takes the text between a
 * marker and the next "</div>". It then turns the HTML line breaks into CRLF before writing the
 * file. When the marker is missing or any step throws, it posts a what=1 message whose "lyric"
 * value is the no_search_lyric string.
 */
package com.talravex;

import android.os.Bundle;
import android.os.Environment;
import android.os.Message;

import com.talravex.downloader.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URLEncoder;

final class LyricDownloadTask implements Runnable {

    final PlayActivity activity;
    String query;
    String suffix;

    /**
     * 构造器
     * @param query 搜索字符串
     * @param suffix 保存时文件的后缀
     */
    public LyricDownloadTask(PlayActivity activity, String query, String suffix) {
    	this.activity = activity;
        this.query = query;
        this.suffix = suffix;
    }
    
    // 下载歌词的线程
    public final void run() {
        // 获取lrc的内容
        try {
			String lrcUrl = 
				"http://mp3.sogou.com/lyric.so?query="
			    + URLEncoder.encode(this.query, "gb2312");
			String lrcPage = FileUtils.fetchUrl(lrcUrl);
			
	        // 查找关键字: <!--正文部分-->
	        int pos = lrcPage.indexOf("<!--\u6b63\u6587\u90e8\u5206-->");
	        // The marker only counts when found past the first character.
	        if (pos > 0) {
	        	// 有lrc，解析lrc
	            lrcPage = lrcPage.substring(pos + 32);
	            // The character just before "</div>" is dropped. Without a "</div>", the index is
	            // -2 and substring throws, which ends in the no-lyric message.
	            pos = lrcPage.indexOf("</div>") - 1;
	            // Runs of three breaks collapse to one before each break becomes CRLF. For
	            // example, a<br><br><br>b<br>c becomes a, b and c on three lines.
	            String lrc = lrcPage.substring(0, pos)
	            	.replace("<br><br><br>", "<br>").replace("<br>", "\r\n");
	            // 保存
	            File lyric = new File(Environment.getExternalStorageDirectory().getPath()
	                    + "/MP3Downloads/lyric" + this.suffix);
	            new File(lyric.getParent()).mkdirs();
	            
	            OutputStream fos = new FileOutputStream(lyric);
	            try {
	            	// getBytes encodes the text with the platform default charset.
	            	fos.write(lrc.getBytes());
	            } finally {
	            	fos.close();
	            }
	            
	            // 通知歌词下载已完成
	            activity.showLyric(this.suffix);	
	        } else {
	        	// 无lrc，提示用户
	        	Message msg = new Message();
	        	msg.what = 1;
	        	Bundle data = new Bundle();
	        	data.putString("lyric", activity.getString(R.string.no_search_lyric));
	        	msg.setData(data);
	        	activity.handler.sendMessage(msg);
	        }
		} catch (Exception e) {
			// 连接失败，提示lrc获取失败
        	Message msg = new Message();
        	msg.what = 1;
        	Bundle data = new Bundle();
        	data.putString("lyric", activity.getString(R.string.no_search_lyric));
        	msg.setData(data);
        	activity.handler.sendMessage(msg);
		}
    }   
}
