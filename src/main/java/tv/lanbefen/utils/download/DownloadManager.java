/*
 * Keeps a list of MultiDownLoader tasks, each found by its URL string, and routes start, pause and
 * cancel calls to the task for a URL. newTask checks the listener and URL and refuses a URL
 * already in the list; building the MultiDownLoader starts its length probe at once. cancel
 * removes a task from the list, while pause leaves it there so start can resume it.
 */
package tv.lanbefen.utils.download;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.UnknownFormatConversionException;

import tv.lanbefen.utils.download.exception.NotEnoughSpaceException;

public class DownloadManager {
	private Context mContext;
	private List<MultiDownLoader> mValues;
	public String id;

	public DownloadManager(Context context) {
		mContext = context;
		mValues = new LinkedList<MultiDownLoader>();
	}

	public void newTask(MultiDownLoader.DownListener listener, String downUrl,
			String path, String name) throws IOException,
			NotEnoughSpaceException, Resources.NotFoundException {
		if (null == listener) {
			throw new NullPointerException(
					"DownLoader.DownListener cannot be null");
		}
		// isSafetyUrl returns true for every input, so only null or empty URLs are rejected here.
		if (TextUtils.isEmpty(downUrl) || !isSafetyUrl(downUrl)) {
			throw new UnknownFormatConversionException("请输入合法的下载地址：" + downUrl);
		}
		if (isExits(downUrl)) {
			throw new IllegalStateException("下载地址已存在：" + downUrl);
		}
		MultiDownLoader downLoader = new MultiDownLoader(mContext, listener,
				downUrl, path, name);
		mValues.add(downLoader);
	}

	/**
	 * A URL that is not in the list is ignored.
	 */
	public void cancel(String urlString) {
		MultiDownLoader loader = getDownLoaderByUrl(urlString);
		if (null == loader) {
			return;
		}
		loader.cancel();
		mValues.remove(loader);
	}

	public void cancel(List<String> urlList) {
		for (String urlStr : urlList) {
			cancel(urlStr);
		}
	}

	public void cancel() {
		// cancel(String) removes from mValues, so iterate over a copy
		for (MultiDownLoader loader : new ArrayList<MultiDownLoader>(mValues)) {
			cancel(loader.getUrlStr());
		}
	}

	public boolean isExits(String urlString) {
		MultiDownLoader downLoader = getDownLoaderByUrl(urlString);
		return null != downLoader;
	}

	public void start(String urlString) throws IOException,
			NotEnoughSpaceException, Resources.NotFoundException {
		MultiDownLoader loader = getDownLoaderByUrl(urlString);
		// Throws NullPointerException if no task with this URL was added.
		loader.down();
	}

	public void pause(String urlString) {
		MultiDownLoader loader = getDownLoaderByUrl(urlString);
		if (null != loader) {
			loader.pause();
		}
	}

	public boolean isSafetyUrl(String urlString) {
		return true;
	}

	/**
	 * Linear search by exact string equality; returns the first match, or null.
	 */
	public MultiDownLoader getDownLoaderByUrl(String urlString) {
		for (MultiDownLoader loader : mValues) {
			if (loader.getUrlStr().equals(urlString)) {
				return loader;
			}
		}
		return null;
	}
}
