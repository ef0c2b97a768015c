/*
 * Process-wide singleton holding the logged-in user, door config, app typeface and a list of live
 * activities. onCreate loads the font, the image loader, push and preferences. Activities report
 * themselves through setCurrentActivity, which feeds getActivity, used for dialogs elsewhere, and
 * logout, which closes them. User state drives isLogin and isVisitor.
 */
package com.wellatec.network;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.wellatec.R;
import com.wellatec.activity.device.door.DoorOther;
import com.wellatec.model.User;
import com.wellatec.utils.ImageLoaderUtils;
import com.wellatec.utils.SharePreHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DRApplication extends MultiDexApplication {
    public String userName;
    public String userID;


    // Single
    private static DRApplication application;
    /**
     * A weak reference, so the current activity can still be garbage-collected after it is
     * destroyed.
     */
    private WeakReference<Activity> mRef;

    private Typeface face;
    private List<Activity> activities = new ArrayList<>();
    private User user;
    private DoorOther doorConfig;

    /**
     * The platform builds the Application once per process, so getInstance returns this object
     * from then on; before that it returns null.
     */
    public DRApplication() {
        application = this;
    }

    public static DRApplication getInstance() {
        return application;
    }

    public User getUser_2() {
        return user;
    }

    /**
     * userID follows the user, becoming null on logout, which DRProfiler reads to decide whether
     * to show loading dialogs.
     */
    public void setUser(User user) {
        this.user = user;
        userID = user == null ? null : user.id;
    }

    public void setDoorConfig(DoorOther doorConfig) {
        this.doorConfig = doorConfig;
    }

    public DoorOther getDoorConfig() {
        return doorConfig;
    }

    /**
     * Walks backwards so that removals do not shift entries not yet visited. Example: with [A, B]
     * where A is finishing, calling with B removes both and leaves [B]. The same activity never
     * appears twice.
     */
    public void setCurrentActivity(Activity activity) {
        mRef = new WeakReference<>(activity);
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity old = activities.get(i);
            if (old == activity || old.isFinishing() || old.isChangingConfigurations()) {
                activities.remove(i);
            }
        }
        activities.add(activity);
    }

    /**
     * Finishes every tracked activity except finishing ones and any whose class name contains
     * "LoginActivity"; the list itself is not cleared here.
     */
    public void logout() {
        for (Activity activity : activities) {
            if (!activity.isFinishing() && !activity.getLocalClassName().contains("LoginActivity")) {
                activity.finish();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Loaded once here; getTypeFace returns null until onCreate has run.
        face = Typeface.createFromAsset(getAssets(), "fonts/fangzheng.ttf");
        ImageLoaderUtils.initImageLoader(this);

        JPushInterface.init(this);
        SharePreHelper.getIns().initialize(this, "aplus");

    }

    public Typeface getTypeFace() {
        return face;
    }

    /**
     * Requires setCurrentActivity to have run at least once, because mRef starts null; afterwards
     * it may return null once the activity is collected.
     */
    public Activity getActivity() {
        return mRef.get();
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * A visitor is anyone with no user, an id of "-1", or a status other than 1; the toast is
     * shown every time the result is true.
     */
    public boolean isVisitor() {
        User user = getUser_2();
        boolean visitor = (user == null || TextUtils.equals("-1", user.id) || user.status != 1);
        if (visitor) {
            Toast.makeText(this, getString(R.string.un_authority_str), Toast.LENGTH_SHORT).show();
        }
        return visitor;
    }

    /**
     * Same test as isVisitor(), but the toast appears only when isRatify is true.
     */
    public boolean isVisitor(boolean isRatify) {
        User user = getUser_2();
        boolean visitor = (user == null || TextUtils.equals("-1", user.id) || user.status != 1);
        if (visitor && isRatify) {
            Toast.makeText(this, getString(R.string.un_authority_str), Toast.LENGTH_SHORT).show();
        }
        return visitor;
    }

    /**
     * Any set user counts as logged in, including one that isVisitor reports as a visitor.
     */
    public boolean isLogin() {
        User user = getUser_2();
        return !(user == null);
    }
}
