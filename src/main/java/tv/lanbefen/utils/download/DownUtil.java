/*
 * Hands a single download to the platform DownloadManager and polls its status about once a second
 * on the handler's thread, turning the status into a percent for the listener. down enqueues the
 * request and sends the first message. Each handleMessage queries by the stored id and reports
 * progress, then either ends with onSuccess or onFail or reposts the query runnable one second
 * later. id and path come from the latest down call, so an instance tracks one download at a time.
 */
package tv.lanbefen.utils.download;

import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.webkit.MimeTypeMap;

import java.io.File;

import tv.lanbefen.utils.LogUtil;

public class DownUtil implements Handler.Callback {
    private DownListener listener;
    /**
     * Created without a Looper argument, so it binds to the constructing thread's looper, and
     * handleMessage runs there.
     */
    private Handler handler = new Handler(this);
    private DownloadManager downloadManager;
    private Context context;
    private long id;
    private String path;
    private Runnable query = new Runnable() {

        @Override
        public void run() {
            handler.sendEmptyMessage(0);
        }
    };

    public DownUtil(Context context, DownListener listener) {
        this.context = context;
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        this.listener = listener;
    }

    @Override
    public boolean handleMessage(Message msg) {
        int progress = query(id);
        listener.onChanged(progress);
        // Drops any pending poll before deciding, so at most one delayed query is queued.
        handler.removeCallbacks(query);
        if (progress == 100) {
            listener.onSuccess(path);
        } else if (progress == -1) {
            listener.onFail();
        } else {
            handler.postDelayed(query, 1000);
            return false;
        }
        return true;
    }

    public void down(String url, String path, String name) {
        // The file lands in the public directory path under the external storage root.
        this.path = new File(Environment.getExternalStoragePublicDirectory(path), name).getPath();
        File folder = new File(path);
        if (!(folder.isDirectory() && folder.exists()))
            folder.mkdirs();
        Uri resource = Uri.parse(url);
        Request request = new Request(resource);
        // Only Wi-Fi is allowed and roaming is refused, so the system will not run this download
        // over other networks.
        request.setAllowedNetworkTypes(Request.NETWORK_WIFI);
        request.setAllowedOverRoaming(false);
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
        request.setMimeType(mimeString);
        request.setShowRunningNotification(false);
        request.setVisibleInDownloadsUi(false);
        request.setDestinationInExternalPublicDir(path, name);
        DownloadManager.getRecommendedMaxBytesOverMobile(context);
        id = downloadManager.enqueue(request);
        handler.sendEmptyMessage(0);
    }

    private int query(long id) {
        // Stays 0 when no row matches the id or the status is not one of those handled below, so
        // polling goes on.
        int progress = 0;
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(id);
        Cursor c = downloadManager.query(query);
        if (c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            int current = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            int total = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            c.close();
            LogUtil.log(status+"**"+current+"**"+total);
            switch (status) {
            case DownloadManager.STATUS_PAUSED:
            case DownloadManager.STATUS_PENDING:
            case DownloadManager.STATUS_RUNNING:
                // Integer percent, for example 3 of 12 MB gives 25; paused and pending downloads
                // report the same fraction as running ones.
                progress = (int) (current * 100.0f / total);
                break;
            case DownloadManager.STATUS_SUCCESSFUL:
                progress = 100;
                break;
            case DownloadManager.STATUS_FAILED:
                progress = -1;
                break;
            }
        } else {
            c.close();
        }
        return progress;
    }

    public interface DownListener {
        public void onSuccess(String filePath);

        public void onFail();

        public void onChanged(int percent);
    }
}
