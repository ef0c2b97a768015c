/*
 * Fetches one byte range of a URL on its own thread and writes it at the matching offset of a
 * shared file. After each chunk it adds to the owning MultiDownLoader's downTotal, reports totals
 * and percent to the listener, and stores the range's next offset in Record so a later run can
 * resume. When the stream ends it drops the range's row and decrements the shared running counter,
 * and the thread that brings that counter to zero reports success. setExit, called from another
 * thread, ends the loop at the next read.
 */
package tv.lanbefen.utils.download;

import android.content.Context;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public final class DownLoader implements Runnable {
	private String downUrl;
	private File file;
	private int startIndex;
	private int endIndex;
	private MultiDownLoader.DownListener listener;
	private int threadId;
	private Record mRecord;
	private int tmpPercent = -1;
	private volatile boolean isExit = false;
	private MultiDownLoader task;

	public DownLoader(Context context, MultiDownLoader.DownListener listener,
			int threadId, String downUrl, int startIndex, int endIndex,
			File file, MultiDownLoader task) {
		this.listener = listener;
		this.threadId = threadId;
		this.downUrl = downUrl;
		this.startIndex = startIndex;
		this.threadId = threadId;
		this.endIndex = endIndex;
		this.file = file;
		this.task = task;
		mRecord = new Record(context);
	}

	public void setExit(boolean isExit) {
		this.isExit = isExit;
	}

	@Override
	public void run() {
		HttpURLConnection conn = null;
		InputStream is = null;
		RandomAccessFile raFile = null;
		try {
			URL url = new URL(downUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(3 * 1000);
			conn.setDoOutput(false);
			conn.setRequestMethod("GET");
			conn.setDefaultUseCaches(false);
			conn.setRequestProperty("encoding", "UTF-8");
			// HTTP range ends are inclusive, so startIndex 0 and endIndex 1023 ask for the first
			// 1024 bytes.
			String range = "bytes=" + startIndex + "-" + endIndex;
			conn.setRequestProperty("Range", range);
			Log.i("zch","threadId = "+threadId +" startIndex = "+startIndex +" endIndex = "+endIndex);
			int code = conn.getResponseCode();
			if (code >= 200 && code < 300) {
				is = conn.getInputStream();
				byte[] data = new byte[1024];
				raFile = new RandomAccessFile(file, "rwd");
				raFile.seek(startIndex);
				int len;
				int temp = startIndex;
				Map<Integer, Integer> map = new HashMap<Integer, Integer>();
				while ((len = is.read(data)) != -1) {
					if (isExit) {
						break;
					}
					raFile.write(data, 0, len);
					// downTotal is shared by every range of the task, so this value counts bytes
					// from all threads, not just this one.
					int downTotal = task.downTotal.addAndGet(len);
					listener.onDownTotal(downTotal);
					temp += len;
					// The map holds only this thread's id, mapped to the absolute file offset just
					// past the written bytes; resume reads this back as the new start.
					map.put(threadId, temp);
					mRecord.update(downUrl, map);
					// 计算进度展示给用户
					int percent = (int) (downTotal * 100.0f / task.resource_length);
					if (percent != tmpPercent) {
						listener.onChanged(percent);
						tmpPercent = percent;
					}
				}
				if (len == -1) {
					// The range's row goes before success is told, so a new download of the same
					// URL started from onSuccess finds no stale row to resume from.
					mRecord.delete(threadId, downUrl);
					int cnt = task.running.decrementAndGet();
					if(cnt == 0){
						listener.onSuccess(file.getCanonicalPath());
					}
					raFile.close();
					is.close();
					Log.i("zch" + threadId, "down load ok  position = " + temp);
				}
			} else {
				listener.onFail(new RuntimeException("服务器未找到资源: " + code));
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
			listener.onFail(ioe);
		} finally {
			closeQuietly(raFile);
			closeQuietly(is);
			if (null != conn)
				conn.disconnect();
		}
	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
