/*
 * Keeps a single, lock-guarded list of live activities, so callers can finish one instance, every
 * instance of a class, or all of them.
 */
package cn.dralalio.tujing.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's stack of open activities; BaseActivity adds and removes itself.
 */
public class ActivityManager {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final ActivityManager instance = new ActivityManager();

    private final List<Activity> activityStack = new ArrayList<Activity>();

    public static ActivityManager getInstance() {
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    public synchronized void finishActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            // An activity that is already finishing is not finished a second time.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public synchronized void finishActivity(Class<?> cls) {
        // Iterates over a copy because finishActivity removes from activityStack, which would
        // break an iterator over the list itself.
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            // Exact class match: instances of subclasses of cls stay open.
            if (activity.getClass().equals(cls)) {
                finishActivity(activity);
            }
        }
    }

    /**
     * Leaves the app: finishes every open activity.
     */
    public synchronized void AppExit() {
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            finishActivity(activity);
        }
        activityStack.clear();
    }
}
