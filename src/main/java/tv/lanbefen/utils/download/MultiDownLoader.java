/*
 * Drives one multi-threaded download. The constructor starts a background task that reads the
 * URL's content length, and the result comes back to handleMessage through the handler.
 * handleMessage checks the length and free space, creates the file at full size, fixes the split
 * and calls down. down either resumes the ranges found in Record or starts fresh ones, recording a
 * zero row for each. The DownLoader threads share downTotal and running with this object, and
 * pause and cancel stop them by setting their exit flags.
 */
package tv.lanbefen.utils.download;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import tv.lanbefen.utils.device.SDCardUtil;
import tv.lanbefen.utils.download.exception.NotEnoughSpaceException;
import tv.lanbefen.utils.network.NetWorkIsConnect;
import tv.lanbefen.utils.toast.ToastUtil;

/**
 * Splits one download into threadCount ranges, each fetched by a DownLoader thread.
 * threadCount is static, so every instance shares it.
 */
public final class MultiDownLoader implements Handler.Callback {
	private String urlStr;
	private Context mContext;
	int resource_length;
	private String fName;
	private String path;
	private DownListener mListener;
	private String tag = this.getClass().getSimpleName();
	private Record record;
	private File file;
	private int blockSize;
	/**
	 * The split count this download was cut with, kept so a resume uses the ranges it recorded.
	 */
	private int threads;
	private volatile boolean cancelled = false;
	AtomicInteger downTotal = new AtomicInteger(0);
	/**
	 * The split count. setThreadCount only takes effect if called before the length arrives.
	 */
	private static AtomicInteger threadCount = new AtomicInteger(2);
	/**
	 * Threads of the current download still running; each DownLoader decrements it on completion.
	 */
	AtomicInteger running = new AtomicInteger(0);
	Handler handler;
	private List<DownLoader> list = new ArrayList<DownLoader>();
	private String defaultName = "lanbefen.apk";
	private static String DEFAULT_DIRECTORY = "lanbefen";
	
	public MultiDownLoader(Context context, DownListener listener,
			String downUrl, String path, String fName) {
		this.urlStr = downUrl;
		this.fName = fName;
		this.path = path;
		record = new Record(context);
		mContext = context;
		mListener = listener;
		handler = new Handler(this);
		asynTask();
	}

	/**
	 * 线程数：
	 * @param count 0 < count < 4
	 * @return this
	 */
	public MultiDownLoader setThreadCount(int count) {
		// Other values are ignored; the count is shared by all instances and is read once in
		// handleMessage.
		if (count > 0 && count < 4) {
			threadCount.set(count);
		}
		return this;
	}

	public static int getThreadCount() {
		return threadCount.get();
	}

	public static void updateThreadCount(int newCount) {
		threadCount.set(newCount);
	}
	
    public String getUrlStr() {
        return urlStr;
    }

	@Override
	public boolean handleMessage(Message msg) {
		// A message with what 1 carries the probed content length in arg1; it is ignored after
		// cancel.
		if (msg.what == 1 && !cancelled) {
			resource_length = msg.arg1;
			try {
				Log.i(tag, "handler down load resource_length: " + resource_length);
				if (resource_length <= 0) {
					throw new Resources.NotFoundException("未找到资源: " + getUrlStr() + " resource length = " + resource_length);
				}
				mListener.onTotal(resource_length);
				// Whole megabytes, rounded down, to compare with getFreeMemory's M result; for
				// example, 5,500,000 bytes gives 5.
				int resLen = resource_length / 1024 / 1024;
				long free = getFreeMemory();
				if (free < resLen) {
					throw new NotEnoughSpaceException("存储空间不足：" + free + "M");
				}
				file = createFile(path, fName);
				if (null == file) {
					throw new FileNotFoundException("未能创建或打开文件 :" + fName);
				}
				threads = threadCount.get();
				// Integer division, with the remainder going to the last range: 1000 bytes over 3
				// threads gives blocks of 333 and ranges 0-332, 333-665 and 666-1000.
				blockSize = resource_length / threads;
				down();
			} catch (Resources.NotFoundException e) {
				mListener.onFail(e);
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				mListener.onFail(e);
				e.printStackTrace();
			} catch (NotEnoughSpaceException e) {
				mListener.onFail(e);
				e.printStackTrace();
			} catch (IOException e) {
				mListener.onFail(e);
				e.printStackTrace();
			}
		}
		return true;
	}

	private void asynTask() {
		Task task = new Task();
		task.execute();
	}

	private class Task extends AsyncTask {

		public Task() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object... params) {
			HttpURLConnection conn = null;
			try {
				URL u = new URL(urlStr);
				// The last segment of the URL path is used as the file name when none is passed.
				String p = u.getPath();
				String n = p.substring(p.lastIndexOf('/') + 1);
				if (!TextUtils.isEmpty(n)) {
					defaultName = n;
				}
				if (!NetWorkIsConnect.isNetworkConnected(mContext)) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							ToastUtil.toastLong(mContext, "当前网络不可用，请稍后重试");
						}
					});
					return -1;
				}
				conn = (HttpURLConnection) u.openConnection();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			if (null == conn) {
				return -1;
			}
			try {
				return conn.getContentLength();
			} finally {
				conn.disconnect();
			}
		}

		@Override
		protected void onPostExecute(Object o) {
			int len = (Integer) o;
			Message msg = Message.obtain();
			msg.what = 1;
			msg.arg1 = len;
			handler.sendMessage(msg);
		}
	}

	void down() {
		// A non-empty map means unfinished ranges were saved for this URL; its keys are thread ids
		// and its values are the next offsets to write.
		Map<Integer, Integer> map = record.getData(urlStr);
		Log.i(tag, "down map.size = " + map.size());
		if (map.size() > 0) {
			// Threads already running add to the shared total while the done blocks are counted in.
			downTotal.set(0);
			// Only ranges with a saved row get a thread, so only those count as running.
			running.set(map.size());
			for (int threadId = 1; threadId <= threads; threadId++) {
				int startIndex;
				int endIndex;
				if (null != map.get(threadId)) {
					startIndex = map.get(threadId);
					if (threadId == threads) {
						endIndex = resource_length;
					} else {
						endIndex = blockSize * threadId - 1;
					}
					DownLoader loader = new DownLoader(mContext, mListener, threadId, urlStr, startIndex, endIndex, file, this);
					Thread thread = new Thread(loader, "thread-" + threadId);
					thread.setPriority(Thread.MAX_PRIORITY);
					thread.start();
					// Adds the bytes already written in this range, the saved offset minus the
					// range start; offset 500 in range 2 with blocks of 333 adds 167.
					downTotal.addAndGet(startIndex - (threadId - 1) * blockSize);
					list.add(loader);
				} else {
					if (threadId == threads) {
						// A finished range has no row, so its full size is counted; here threadId
						// equals threads, so the last block adds its remainder, e.g. 333 + 1000 %
						// 3 = 334.
						downTotal.addAndGet(blockSize + resource_length % threadId);
					} else {
						downTotal.addAndGet(blockSize);
					}
				}
			}
			Log.i(tag, "断点下载开始，已完成 = MultiDownLoader.downTotal = "+ downTotal.get());
		} else {
			downTotal.set(0);
			running.set(threads);
			for (int threadId = 1; threadId <= threads; threadId++) {
				Map<Integer, Integer> map0 = new HashMap<Integer, Integer>();
				map0.put(threadId, 0);
				// A zero row is saved for each range before its thread starts, so update has a row
				// to change and a resume sees the range as unfinished.
				record.save(urlStr, map0);
				int startIndex = (threadId - 1) * blockSize;
				int endIndex = blockSize * threadId - 1;
				if (threadId == threads) {
					endIndex = resource_length;
				}
				DownLoader loader = new DownLoader(mContext, mListener,
						threadId, urlStr, startIndex, endIndex, file, this);
				new Thread(loader).start();
				list.add(loader);
			}
		}
	}

	public File createFile(String path, String name) throws IOException {
		String root = getSavePath() + "/";
		// An empty path falls back to DEFAULT_DIRECTORY, and an empty name to defaultName, which
		// the length probe may have set to the URL's last path segment.
		path = TextUtils.isEmpty(path) ? DEFAULT_DIRECTORY : path;
		File directory = new File(root + path);
		if (!directory.isDirectory() && !directory.exists()) {
			if (!directory.mkdirs()) {
				return null;
			}
		}
		name = TextUtils.isEmpty(name) ? defaultName : name;
		File file = new File(directory, name);
		if (!file.isFile() && !file.exists()) {
			if (!file.createNewFile()) {
				return null;
			}
		} else {
			Log.i(tag, "文件已存在：" + file.getAbsolutePath());
		}
		// Sized to the full length up front so that each thread can seek straight to its own
		// offset; an existing file is reused and set to this length.
		RandomAccessFile f = new RandomAccessFile(file, "rwd");
		try {
			f.setLength(resource_length);
		} finally {
			f.close();
		}
		return file;
	}

	public boolean deleteFile(File file) {
		return !file.exists() ? true : file.delete();
	}

	/**
	 * Unlike pause, cancel deletes the file and every Record row for the URL, so a later download
	 * starts from zero; the flag also makes a pending length message be ignored.
	 */
	public void cancel() {
		cancelled = true;
		stop();
		if (null != file) {
			deleteFile(file);
		}
		record.delete(urlStr);
	}

	public void pause() {
		stop();
	}

	/**
	 * Only sets the exit flags; threads stop at their next read and keep their Record rows for a
	 * resume.
	 */
	private void stop() {
		int size = list.size();
		for (int i = 0; i < size; i++) {
			list.get(i).setExit(true);
		}
		list.clear();
	}

	public File getSavePath() {
		return SDCardUtil.existSDCard() ? Environment
				.getExternalStorageDirectory() : mContext.getFilesDir();
	}

	/**
	 * @return M
	 */
	public long getFreeMemory() {
		return SDCardUtil.existSDCard() ? SDCardUtil.getSDFreeSize()
				: SDCardUtil.getInternalFreeSize();
	}

	public interface DownListener {
		public void onSuccess(String path);

		public void onChanged(int percent);

		public void onTotal(int total);

		public void onDownTotal(int total);

		public void onFail(Exception e);
	}

}
