/*
 * Talks to a device through a PL2303 USB serial adapter and turns the bytes it reads back into
 * scan, connect and state callbacks. Commands are hex strings beginning "faef";
 * parseHexStringToBytes packs them into bytes and sendMsg writes them on a new thread. A
 * GetDateThread polls the adapter every time milliseconds, matches tags in each 20-hex-character
 * chunk and posts numbered messages to handler. The handler then calls the first registered
 * watcher of each kind. Callers must run setup, isBleBar or isBleBar2 to create mSerial, then
 * init, register watchers and start a scan or connection; isRun, isCon, time and the MAC and
 * number fields are shared between the reader, helper threads and the handler.
 */
package tv.lanbefen.blemodule.util;

import android.content.Context;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import tv.lanbefen.blemodule.type.CPDevice;
import tv.lanbefen.blemodule.usbwatcher.OnUsbScanWatcher;
import tv.lanbefen.blemodule.usbwatcher.UsbOnConnectChangeWatcher;
import tv.lanbefen.blemodule.usbwatcher.UsbStateChangeWatcher;
import tv.lanbefen.utils.LogUtil;
import tv.lanbefen.utils.toast.ToastUtil;

import tw.com.prolific.driver.pl2303.PL2303Driver;

public class UsbUtil {
    /**
     * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that builds this object; that thread must have a Looper, and every watcher call routed
     * through it runs there.
     */
    public Handler handler;
    public PL2303Driver mSerial;
    /**
     * Loop flag for GetDateThread and SendDateThread; it is cleared before a reader is joined and
     * set again just before a new reader starts.
     */
    public volatile boolean isRun;
    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built instance.
     */
    private static volatile UsbUtil instance;
    /**
     * The On*Event methods call only element 0 of these lists, so a watcher must be registered
     * before the matching event fires or get(0) throws.
     */
    private static ArrayList stateList;
    private static ArrayList scanList;
    private static ArrayList connectList;
    /**
     * Maps the 12-hex-character address from a scan frame to the single character at index 6 of
     * that frame; handler case 0 reads it back when reporting the scan.
     */
    private static Map<String, String> macMap;
    private Context mContext;
    private PL2303Driver.BaudRate mBaudrate;
    private static final String ACTION_USB_PERMISSION =
            "com.prolific.pl2303hxdsimpletest.USB_PERMISSION";
    private final String TAG = "UsbUtil";

    private GetDateThread getDateThread;

    /**
     * In connected mode LaseString keeps the previous chunk so a tag split across two reads is
     * still found; curMsg is scratch for that join.
     */
    private String LaseString, curMsg;

    /**
     * Set by handler case 4; it switches the reader from status and scan parsing to reply parsing.
     */
    private boolean isCon;

    private boolean msgState;

    private boolean isSet;

    /**
     * Reader poll interval in milliseconds: 200 at start and after a disconnect frame, 100 once
     * case 4 has run.
     */
    private int time;

    private boolean isOk;

    /**
     * macString and numString hold the link that reached case 1 and let startScanDevice send a
     * disconnect; curMac and curNum hold a request sent by startConnectDevice that has not yet
     * reached case 1.
     */
    private String macString, numString, curMac, curNum;


    private ArrayList<String[]> searchResult = new ArrayList<>();
    /**
     * First 20-character part of a two-frame reply, kept until its second frame arrives (cases 6
     * and 7, and cases 11 and 12).
     */
    private String _23msg;
    private String _25msg;

    /**
     * Passed with every state event to the state watcher.
     */
    private CPDevice mCpDevice;

    /**
     * The static lists and macMap are created inside the lock before the instance is published, so
     * they are non-null for any caller that went through here; the public constructor does not
     * create them.
     */
    public static UsbUtil getInstance() {
        if (instance == null) {
            synchronized (UsbUtil.class) {
                if (instance == null) {
                    stateList = new ArrayList();
                    scanList = new ArrayList();
                    connectList = new ArrayList();
                    macMap = new HashMap<>();
                    instance = new UsbUtil();
                }
            }
        }
        return instance;
    }

    public UsbUtil() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0://搜索到在线设备
                        // msg.obj holds the 12 raw hex characters; the watcher gets them
                        // colon-separated, while macMap is read with the raw key it was stored
                        // under. Example: "a1b2c3d4e5f6" is reported as "a1:b2:c3:d4:e5:f6".
                        OnScanEvent(parseStringToMacString((String) msg.obj), macMap.get(msg.obj));
                        break;
                    case 1://接入蓝牙
                        // The pending request becomes the current link: curMac and curNum move
                        // into macString and numString, which case 4 reports and startScanDevice
                        // later uses.
                        startReadAndWrite();
                        Log.d("连接成功--->准备读写", "连接成功--->准备读写");
                        macString = curMac;
                        numString = curNum;
                        curMac = null;
                        curNum = null;
                        break;
                    case 2://连接失败
                        ToastUtil.toastShort(mContext, "连接失败");
                        // Same reset as startScanDevice: pulse DTR, stop and join the old reader,
                        // start a new one and resend the command. It runs on a worker thread so
                        // the sleep and join stay off the handler's thread.
                        Thread thread = new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                if (mSerial != null) {
                                    mSerial.setDTR(true);
                                    try {
                                        Thread.sleep(200);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    isRun = false;
                                    mSerial.setDTR(false);
                                    if (!isRun) {
                                        joinReader();
                                        getDateThread = null;
                                        getDateThread = new GetDateThread();
                                        isRun = true;
                                        getDateThread.start();
                                    }
                                    sendMsg(parseHexStringToBytes("faefc000000000000000"));
                                }
                            }
                        };
                        thread.start();
                        break;
                    case 3: //断开连接
                        // Any exception from the watcher call is swallowed so the reader reference
                        // and isRun are still reset.
                        try {
                            OnConnectStateEvent(null, 2);
                        } catch (Exception e) {
                        }
                        if (getDateThread != null) {
                            getDateThread = null;
                        }
                        isRun = false;
                        break;
                    case 4://验证成功
                        // Reports the link saved by case 1 with status 0 and shortens the poll
                        // interval to 100 ms.
                        OnConnectStateEvent(macString, 0);
                        isCon = true;
                        time = 100;
                        break;
                    case 5://ef20返回
                        OnConnectStateEvent((String) msg.obj, 3);
                        break;
                    case 6://设备前20位
                        _23msg = (String) msg.obj;

                        break;
                    case 7://设备后14位
                        // Joins the stored 20 characters with characters 6 to 19 of the second
                        // frame, dropping its 6-character tag. Example: "faef23" plus 14
                        // characters, then "faef33" plus 14 characters, gives a 34-character
                        // string.
                        if (_23msg != null) {
                            OnConnectStateEvent(_23msg + ((String) msg.obj).substring(6, 20), 3);
                        }
                        break;
                    case 8://ef21返回
                        OnConnectStateEvent((String) msg.obj, 3);

                        break;
                    case 9://ef22返回
                        OnConnectStateEvent((String) msg.obj, 3);
                        break;
                    case 10://ef24返回
                        OnConnectStateEvent((String) msg.obj, 3);
                        break;
                    case 11://设备前20位
                        _25msg = (String) msg.obj;
                        break;
                    case 12://设备后14位
                        // Same join as case 7, for the part stored by case 11.
                        if (_25msg != null) {
                            OnConnectStateEvent(_25msg + ((String) msg.obj).substring(6, 20), 3);
                        }
                        break;
                    case 13://faef30返回
                        OnConnectStateEvent((String) msg.obj, 3);
                        break;
                    case 99://开始通信
                        startReadAndWrite();
                        break;
                }
            }
        };
        time = 200;
    }


    /**
     * 启动扫描设备
     */
    public void startScanDevice(CPDevice cpDevice) {

        // If an earlier link is recorded, a command in the disconnectDevice layout is sent first
        // and the record is cleared. Example with the one-character num "1" and mac
        // "a1:b2:c3:d4:e5:f6": "faefc016a1b2c3d4e5f6", 20 hex characters packed into 10 bytes.
        this.mCpDevice = cpDevice;
        if (macString != null && macString.length() > 0 && numString != null && numString.length() > 0) {
            sendMsg(parseHexStringToBytes("faefc0" + numString + "6" + parseMacStringToString(macString)));
            macString = null;
            numString = null;
        }
        searchResult.clear();
        // The reset runs on its own thread because it sleeps 200 ms and may block in joinReader.
        new Thread() {
            @Override
            public void run() {
                super.run();
                if (mSerial != null) {
                    mSerial.setDTR(true);
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // isRun must be false before joinReader: the old reader only leaves its loop
                    // after its next sleep finds the flag cleared, so join would otherwise keep
                    // waiting.
                    isRun = false;
                    mSerial.setDTR(false);
                    if (!isRun) {
                        joinReader();
                        getDateThread = null;
                        getDateThread = new GetDateThread();
                        isRun = true;
                        getDateThread.start();
                    }
                    // Sent after the new reader is started, so that reader is the one polling for
                    // the reply.
                    sendMsg(parseHexStringToBytes("faefc000000000000000"));
                }
            }
        }.start();


    }

    /**
     * Blocks until the reader currently referenced exits; returns at once when none is referenced,
     * for example after disconnectDevice or case 3 cleared the field.
     */
    private void joinReader() {
        GetDateThread old = getDateThread;
        if (old != null) {
            try {
                old.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void sendMsgToBar(String msg) {
        LogUtil.log("" + msg.length());

        // Replaces the first four characters of msg with "faef" and pads with zeros to 20
        // characters. Example: a 6-character msg ending in "21" becomes "faef21" followed by 14
        // zeros. A msg longer than 20 gets no padding, and one shorter than 4 makes substring
        // throw.
        sendMsg(parseHexStringToBytes("faef" + msg.substring(4) + addZero(20 - msg.length())));

        LogUtil.log(msg.length() + "----------");
    }

    /**
     * Returns z zeros; zero or a negative z gives an empty string.
     */
    private String addZero(int z) {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < z; i++) {
            stringBuffer.append("0");
        }
        return stringBuffer.toString();
    }

    /**
     * 连接蓝牙设备
     *
     * @param mac
     * @param num
     */
    public void startConnectDevice(final String mac, final String num) {
        // Records the request in curMac and curNum and sends "faefc0", num, "4" and the MAC
        // without colons; the reply reaches the handler as case 1 or case 2. The mac needs six
        // colon-separated parts or parseMacStringToString throws.
        new Thread() {
            @Override
            public void run() {
                super.run();
                curMac = mac;
                curNum = num;
                Log.d("connect", "faefc0" + num + "4" + parseMacStringToString(mac));
                Log.d("连接", "search-------------");
                sendMsg(parseHexStringToBytes("faefc0" + num + "4" + parseMacStringToString(mac)));
            }
        }.start();

    }

    /**
     * Waits 100 ms, then sends one fixed command; called from handler cases 1 and 99.
     */
    public void startReadAndWrite() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                sendMsg(parseHexStringToBytes("faefc008000000000000"));
            }
        }.start();
    }


    /**
     * 断开连接
     *
     * @param mac
     * @param num
     */
    public void disconnectDevice(String mac, String num) {
        // Same command layout as startConnectDevice with "6" in place of "4". Only the reader
        // reference is dropped; isRun is untouched, so a running reader keeps polling.
        Log.e("disconnect", "faefc0" + num + "6" + parseMacStringToString(mac));
        sendMsg(parseHexStringToBytes("faefc0" + num + "6" + parseMacStringToString(mac)));
        if (getDateThread != null) {
            getDateThread = null;
        }
    }

    /**
     * 获取消息
     */
    private String getMsg() {

        // Returns "error" when there is no driver, it is not connected or read gives a negative
        // length, and null when nothing was read. Otherwise it returns the hex of the whole
        // 10-byte buffer, so a non-null chunk always has 20 characters.
        byte[] rbuf = new byte[10];
        String str = null;
        if (mSerial == null)
            str = "error";
        else if (!mSerial.isConnected())
            str = "error";
        else {
            int len = mSerial.read(rbuf);
            if (len < 0)
                str = "error";
            else if (len > 0) {
                str = bytesToHexString(rbuf);
            }
        }
        return str;
    }

    class GetDateThread extends Thread {
        @Override
        public void run() {
            super.run();
            // Each new reader starts in unconnected mode, so after a restart scan and status
            // frames are parsed until case 4 runs again.
            isCon = false;
            msgState = false;
            curMsg = null;
            while (isRun) {

                try {
                    // time is read on every pass, so a change made by the handler takes effect on
                    // the next sleep.
                    sleep(time);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                String msg = getMsg();
                isSet = true;
                if (msg == null) {
                } else if (msg.equals("error")) {
                } else {
                    Log.d("msg", msg + "-" + isCon);
                    if (isCon) {
                        // Joins the previous chunk with this one; while LaseString is still null,
                        // the text "null" is prepended, which matches none of the tags.
                        curMsg = LaseString;
                        LaseString = msg;
                        msg = curMsg + msg;
                        // Disconnect frame in connected mode: pulse DTR, clear all link state, end
                        // this loop through isRun and post case 3 to notify the connect watcher.
                        if (msg != null && (msg.contains("faef4007") || msg.contains("f4007"))) {
                            mSerial.setDTR(true);
                            try {
                                sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            mSerial.setDTR(false);
                            curMsg = "";
                            LaseString = "";
                            isCon = false;
                            isRun = false;
                            time = 200;
                            curMac = null;
                            curNum = null;
                            Message message = Message.obtain();
                            message.what = 3;
                            handler.sendMessage(message);
                        }
                        //查询
                        if (msg.contains("faef21")) {
                            // Each tag is handled the same way: the text after its first
                            // occurrence needs at least 14 characters, and those 14 are posted
                            // behind the tag, so the watcher gets 20 characters. Example: "faef21"
                            // followed by "0102030405060708" posts "faef2101020304050607".
                            if (msg.split("faef21").length > 1 && msg.split("faef21")[1].length() >= 14) {
                                Message message = Message.obtain();
                                message.what = 8;
                                message.obj = "faef21" + msg.split("faef21")[1].substring(0, 14);
                                handler.sendMessage(message);
                            }

                        }
                        //设置结果返回
                        if (msg.contains("ef22")) {
                            if (msg.split("ef22").length > 1 && msg.split("ef22")[1].length() >= 14) {
                                // When "ef22" occurs twice in the joined 40 characters, the
                                // payload after the second occurrence is used if it has 14
                                // characters; with one occurrence the first payload is used.
                                if (msg.split("ef22").length > 2) {
                                    if (msg.split("ef22")[2].length() >= 14) {
                                        Message message = Message.obtain();
                                        message.what = 9;
                                        message.obj = "faef22" + msg.split("ef22")[2].substring(0, 14);
                                        handler.sendMessage(message);
                                    }
                                } else {
                                    Message message = Message.obtain();
                                    message.what = 9;
                                    message.obj = "faef22" + msg.split("ef22")[1].substring(0, 14);
                                    handler.sendMessage(message);
                                }

                            }
                        }

                        //查询结果返回前1位
                        if (msg.contains("faef23")) {
                            if (msg.split("faef23").length > 1 && msg.split("faef23")[1].length() >= 14) {
                                Message message = Message.obtain();
                                message.what = 6;
                                message.obj = "faef23" + msg.split("faef23")[1].substring(0, 14);
                                handler.sendMessage(message);
                            }

                        }
                        //查询结果返回后1位
                        if (msg.contains("faef33")) {
                            if (msg.split("faef33").length > 1 && msg.split("faef33")[1].length() >= 14) {
                                Message message = Message.obtain();
                                message.what = 7;
                                message.obj = "faef33" + msg.split("faef33")[1].substring(0, 14);
                                handler.sendMessage(message);
                            }

                        }
                        if (msg.contains("faef20")) {
                            if (msg.split("faef20").length > 1 && msg.split("faef20")[1].length() >= 14) {
                                Message message = Message.obtain();
                                message.what = 5;
                                message.obj = "faef20" + msg.split("faef20")[1].substring(0, 14);
                                handler.sendMessage(message);
                            }

                        }
                        if (msg.contains("faef24")) {
                            if (msg.split("faef24").length > 1 && msg.split("faef24")[1].length() >= 14) {
                                Message message = Message.obtain();
                                message.what = 10;
                                message.obj = "faef24" + msg.split("faef24")[1].substring(0, 14);
                                handler.sendMessage(message);
                            }

                        }
                        if (msg.contains("faef25")) {
                            if (msg.split("faef25").length > 1 && msg.split("faef25")[1].length() >= 14) {
                                Message message = Message.obtain();
                                message.what = 11;
                                message.obj = "faef25" + msg.split("faef25")[1].substring(0, 14);
                                handler.sendMessage(message);
                            }

                        }
                        if (msg.contains("faef35")) {
                            if (msg.split("faef35").length > 1 && msg.split("faef35")[1].length() >= 14) {
                                Message message = Message.obtain();
                                message.what = 12;
                                message.obj = "faef35" + msg.split("faef35")[1].substring(0, 14);
                                handler.sendMessage(message);
                            }

                        }
                        if (msg.contains("faef30")) {
                            if (msg.split("faef30").length > 1 && msg.split("faef30")[1].length() >= 14) {
                                Message message = Message.obtain();
                                message.what = 13;
                                message.obj = "faef30" + msg.split("faef30")[1].substring(0, 14);
                                handler.sendMessage(message);
                            }

                        }


                    } else {
                        // A scan frame starts with "faef40" and has '0' at index 7; the status
                        // checks below exclude it, so an address that happens to contain "4009",
                        // "4019", "4005" or "4015" is not taken as a status.
                        boolean scanFrame = msg.startsWith("faef40") && msg.substring(7, 8).equals("0");
                        if (msg != null && (msg.contains("faef4007") || msg.contains("ef4007"))) {
                            isOk = false;
                            mSerial.setDTR(true);
                            try {
                                sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            mSerial.setDTR(false);
                            isCon = false;
                            isRun = false;
                            time = 200;
                            curMsg = "";
                            LaseString = "";
                            curMac = null;
                            curNum = null;
                            Message message = Message.obtain();
                            message.what = 3;
                            handler.sendMessage(message);

                        } else if (!scanFrame && (msg.contains("faef4009") || msg.contains("4009"))) {
                            isOk = false;
                            Message message = Message.obtain();
                            message.what = 4;
                            handler.sendMessage(message);
                        } else if (!scanFrame && (msg.contains("faef4019") || msg.contains("f4019"))) {
                            // Both this branch and the "4015" branch post case 2, which restarts
                            // the reader.
                            Message message = Message.obtain();
                            message.what = 2;
                            handler.sendMessage(message);
                        } else if (!scanFrame && (msg != null && msg.contains("faef4005") || msg.contains("f4005"))) {
                            isOk = false;
                            Message message = Message.obtain();
                            message.what = 1;
                            handler.sendMessage(message);
                        } else if (!scanFrame && (msg != null && msg.contains("faef4015") || msg.contains("f4015"))) {
                            Message message = Message.obtain();
                            message.what = 2;
                            handler.sendMessage(message);
                        } else if (msg.startsWith("faef40") && msg.substring(7, 8).equals("0") && !msg.endsWith("000000")) {
                            isOk = false;
                            if (!msg.contains("000000000000")) {
                                macMap.put(msg.substring(8, 20), msg.substring(6, 7));
                                Message msgg = Message.obtain();
                                msgg.what = 0;
                                msgg.obj = msg.substring(8, 20);
                                handler.sendMessage(msgg);
                            }
                        } else if (msg.startsWith("faef40") && msg.substring(7, 8).equals("1")) {
                            // Called directly rather than through handler, so the state watcher
                            // runs on this reader thread.
                            OnUsbStateEvent(2);
                        }
                    }

                }

            }


        }
    }

    /**
     * Drops the bytes silently when there is no connected driver; otherwise it writes them on a
     * new thread and logs any non-zero result. Each call has its own thread, so this code sets no
     * order between two consecutive writes.
     */
    private void sendMsg(final byte[] msg) {

        if (mSerial != null)
            if (mSerial.isConnected()) {
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        int res = mSerial.write(msg, msg.length);
                        if (res != 0) {
                            Log.e("SendMsgToBar", "" + res);
                        }
                    }
                }.start();

            }
    }


    /**
     * Creates the driver. When the USB feature is unsupported, mSerial becomes null and later
     * sends are dropped; otherwise enumeration is tried, with its result ignored, if the driver is
     * not yet connected.
     */
    public void setup(Context context) {
        mContext = context;
        mSerial = new PL2303Driver(
                (UsbManager) mContext.getSystemService(Context.USB_SERVICE),
                mContext, ACTION_USB_PERMISSION);
        if (!mSerial.PL2303USBFeatureSupported()) {
            mSerial = null;
        } else {

            if (!mSerial.isConnected()) {
                if (!mSerial.enumerate()) {

                }
            }
        }
    }


    /**
     * Needs mSerial from setup, isBleBar or isBleBar2, since it is used without a null check.
     * Reports state 1 when enumeration fails; otherwise openUsbSerial reports the outcome.
     */
    public void init(Context context, CPDevice cpDevice) {
        mContext = context;
        this.mCpDevice = cpDevice;
        if (!mSerial.isConnected()) {
            if (!mSerial.enumerate()) {
                OnUsbStateEvent(1);
            } else {
                openUsbSerial();
            }
        } else {
            openUsbSerial();
        }
    }

    /**
     * Passes the state and the device from init or startScanDevice to the first state watcher.
     * States used here are 0 for an opened port, 1 for failures, and 2 for a "faef40" frame with
     * '1' at index 7.
     */
    private void OnUsbStateEvent(int state) {
        UsbStateChangeWatcher usbStateChangeWatcher = (UsbStateChangeWatcher) stateList.get(0);
        usbStateChangeWatcher.UsbState(state, mCpDevice);
    }

    private void OnScanEvent(String address, String parm) {

        OnUsbScanWatcher onUsbScanWatcher = (OnUsbScanWatcher) scanList.get(0);
        onUsbScanWatcher.UsbOnScan(address, parm);
    }

    /**
     * Status values sent here: 0 with the linked MAC after case 4, 2 with null after a disconnect
     * frame, and 3 with a 20- or 34-character reply.
     */
    private void OnConnectStateEvent(String valus, int status) {
        UsbOnConnectChangeWatcher usbOnConnectChangeWatcher =
                (UsbOnConnectChangeWatcher) connectList.get(0);
        usbOnConnectChangeWatcher.UsbOnConnect(valus, status);
    }


    public void regOnConnectStatusWatcher(UsbOnConnectChangeWatcher callBack) {
        // This replaces the list, so the latest connect watcher is the only one. The state and
        // scan lists are replaced the same way.
        connectList = new ArrayList();
        connectList.add(callBack);
    }

    public void regOnUsbStateWatcher(UsbStateChangeWatcher callBack) {
        stateList = new ArrayList();
        stateList.add(callBack);
    }

    public void regOnLeScanWatcher(OnUsbScanWatcher callBack) {
        scanList = new ArrayList();
        scanList.add(callBack);
    }

    /**
     * Replaces mSerial with a new driver and reports only whether the USB feature is supported; it
     * does not enumerate.
     */
    public boolean isBleBar(Context context) {
        boolean isBarConnected = true;
        mSerial = new PL2303Driver(
                (UsbManager) context.getSystemService(Context.USB_SERVICE),
                context, ACTION_USB_PERMISSION);
        if (!mSerial.PL2303USBFeatureSupported()) {
            mSerial = null;
            isBarConnected = false;
        }
        return isBarConnected;
    }

    /**
     * Also enumerates when the driver is not connected and returns that result, so true means
     * supported and either already connected or enumerated.
     */
    public boolean isBleBar2(Context context) {
        boolean isBarConnected = true;
        mSerial = new PL2303Driver(
                (UsbManager) context.getSystemService(Context.USB_SERVICE),
                context, ACTION_USB_PERMISSION);
        if (!mSerial.PL2303USBFeatureSupported()) {
            mSerial = null;
            isBarConnected = false;
        } else {
            if (!mSerial.isConnected())
                isBarConnected = mSerial.enumerate();
        }
        return isBarConnected;
    }

    /**
     * Keeps only the characters the pattern allows, then decodes each pair as one byte; an odd
     * last character is ignored by the integer division. Example: "faefc0" gives three bytes, and
     * byteValue keeps the low 8 bits, so "fa" (250) becomes -6.
     */
    private byte[] parseHexStringToBytes(String hex) {
        String tmp = hex.replaceAll("[^[0-9][a-f]]", "");
        byte[] bytes = new byte[tmp.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (Long.decode("0x" + tmp.substring(2 * i, 2 * i + 2))).byteValue();
        }
        return bytes;
    }

    /**
     * Each byte is masked to 0..255 and written as two lowercase digits, padding one-digit values:
     * 0x0a gives "0a". Returns null for a null or empty array.
     */
    private String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src != null && src.length > 0) {
            for (int i = 0; i < src.length; i++) {
                int v = src[i] & 0xFF;
                String hv = Integer.toHexString(v);
                if (hv.length() < 2) {
                    stringBuilder.append(0);
                }
                stringBuilder.append(hv);
            }
            return stringBuilder.toString();
        }
        return null;
    }

    /**
     * Inserts a colon after every two characters of a 12-character string; shorter input makes
     * substring throw.
     */
    private String parseStringToMacString(String strings) {
        return strings.substring(0, 2) + ":" + strings.substring(2, 4) + ":" + strings.substring(4, 6) + ":"
                + strings.substring(6, 8) + ":" + strings.substring(8, 10) + ":" + strings.substring(10, 12);
    }

    /**
     * Joins the first six colon-separated parts; fewer than six parts throws.
     */
    private String parseMacStringToString(String mac) {
        String[] strings = mac.split(":");
        return strings[0] + strings[1] + strings[2] + strings[3] + strings[4] + strings[5];
    }


    /**
     * Opens the port at 115200 baud when connected; each failure path reports state 1 and success
     * reports state 0.
     */
    private void openUsbSerial() {
        if (mSerial == null) {
            Log.d("mSerial", "mSerial=null");
            OnUsbStateEvent(1);
        } else {
            if (mSerial.isConnected()) {
                mBaudrate = PL2303Driver.BaudRate.B115200;
                if (!mSerial.InitByBaudRate(mBaudrate, 700)) {
                    Log.d("eeeeeee", "mSerial.InitByBaudRate--error");
                    OnUsbStateEvent(1);
                } else {
                    Log.d("ok", "ok");
                    if (!mSerial.isConnected()) {
                        if (!mSerial.enumerate()) {

                        }
                        OnUsbStateEvent(1);
                    } else {
                        OnUsbStateEvent(0);

                    }
                }

            } else {
                OnUsbStateEvent(1);
            }
        }
    }


    /**
     * While isRun is set, sends two fixed commands every 200 ms; it shares isRun with the reader,
     * so clearing the flag stops both loops.
     */
    class SendDateThread extends Thread {
        @Override
        public void run() {
            super.run();
            while (isRun) {
                Log.d("发送", "发送");
                sendMsg(parseHexStringToBytes("faefa323000000000000"));
                sendMsg(parseHexStringToBytes("faefa322000000000000"));

                try {
                    sleep(200);
                } catch (Exception e) {
                }
            }
        }
    }
}
