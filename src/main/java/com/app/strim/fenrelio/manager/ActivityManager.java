/*
 * Keeps one process-wide record of live activities and groups them into numbered logical tasks.
 * Activities report lifecycle events here: onCreate adds the activity, drops finishing ones and
 * reads a task number from the launching intent. startNewTask gives an activity a fresh number,
 * and updateIntent copies that number into an outgoing intent as an extra, which the child's
 * onCreate then reads back. cancelTask finishes every activity sharing a number, while clearStack
 * and onClose finish all tracked activities.
 */
package com.app.strim.fenrelio.manager;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.app.strim.fenrelio.Apps;
import com.app.strim.fenrelio.listener.OnCloseListener;
import com.app.strim.fenrelio.listener.OnErrorListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public class ActivityManager implements OnCloseListener {

    private static final boolean LOG = true;
    private final String TAG = ActivityManager.class.getSimpleName();

    /**
     * Built eagerly at class load; the constructor reads Apps.getInstance once, so that instance
     * must already exist when this class is first touched.
     */
    private static final ActivityManager instance = new ActivityManager();

    public static ActivityManager getInstance() {
        return instance;
    }

    private final Apps application;

    private ActivityManager() {
        application = Apps.getInstance();
    }

    public static final String OPEN_BUTTON_TAG = "press_button";
    public static final String MEASURE_PROCESS = "measure_process";

    /**
     * Strong references in creation order; an entry leaves only through onDestroy or through
     * rebuildStack once its activity reports isFinishing.
     */
    private final ArrayList<Activity> activities = new ArrayList<>();
    private OnErrorListener onErrorListener;

    public void onCreate(Activity activity) {
        activities.add(activity);
        rebuildStack();

        final Intent intent = activity.getIntent();
        fetchTaskIndex(activity, intent);
    }

    public void onResume(Activity activity) {
        if (LOG) Log.i(TAG, "onResume: " + activity.getClass().getSimpleName());
    }

    public void onDestroy(Activity activity) {
        if (LOG) Log.i(TAG, "onDestroy: " + activity.getClass().getSimpleName());
        activities.remove(activity);
    }

    public void onPause(Activity activity) {
        if (LOG) Log.i(TAG, "onPause: " + activity.getClass().getSimpleName());
    }

    /**
     * Removes through the iterator, because removing from the list inside a for-each loop would
     * throw ConcurrentModificationException.
     */
    private void rebuildStack() {
        final Iterator<Activity> activityIterator = activities.iterator();
        while (activityIterator.hasNext()) {
            final Activity activity = activityIterator.next();
            if (activity.isFinishing()) {
                activityIterator.remove();
            }
        }
    }

    /**
     * The first pass drops activities already finishing; finish marks the rest as finishing, so
     * the second pass empties the list.
     */
    public void clearStack(boolean isEndOfTask) {
        rebuildStack();
        for (Activity activity : activities) {
            activity.finish();
        }
        rebuildStack();
    }

    public void onNewIntent(Activity activity, Intent intent) {
        if (LOG) Log.i(TAG, "onNewIntent: " + activity.getClass().getSimpleName());
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (LOG) Log.i(TAG, "onActivityResult: " + requestCode + ", " + resultCode + ", " + data);
    }


    /**
     * Starts at 0 and grows by one per startNewTask, so -1 never names a real task and can mark an
     * absent extra in fetchTaskIndex.
     */
    private int nextTaskIndex = 0;
    /**
     * Weak keys let a destroyed activity's entry be collected without an explicit remove; several
     * activities may map to the same number.
     */
    private final WeakHashMap<Activity, Integer> taskIndexes = new WeakHashMap<>();

    private static final String EXTRA_TASK_INDEX = "data.ActivityManager.EXTRA_TASK_INDEX";

    /**
     * Only activities that hold a number stamp the extra; for example a parent in task 2 writes 2
     * into the child's intent, and the child's onCreate maps itself to 2.
     */
    public void updateIntent(Activity activity, Intent intent) {
        final Integer taskIndex = taskIndexes.get(activity);
        if (taskIndex == null) {
            return;
        }
        intent.putExtra(EXTRA_TASK_INDEX, taskIndex);
    }


    public void startNewTask(Activity activity) {
        taskIndexes.put(activity, nextTaskIndex);
        if (LOG) Log.i(TAG, "Start new task " + nextTaskIndex);
        nextTaskIndex++;
    }

    public void cancelTask(Activity activity) {
        try {
            final Integer taskIndex = taskIndexes.get(activity);
            if (LOG) Log.i(TAG, "Cancel task " + taskIndex);
            if (taskIndex == null) {
                // With no number, the whole Android task is sent to the back instead of finishing
                // anything.
                activity.moveTaskToBack(true);
                return;
            }
            // The loop also reaches the calling activity, since it maps to the same number.
            for (Map.Entry<Activity, Integer> entry : taskIndexes.entrySet()) {
                if (taskIndex.equals(entry.getValue())) {
                    entry.getKey().finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fetchTaskIndex(Activity activity, Intent intent) {
        final int taskIndex = intent.getIntExtra(EXTRA_TASK_INDEX, -1);
        if (taskIndex == -1) {
            return;
        }
        if (LOG) Log.i(TAG, "Fetch task index " + taskIndex);
        taskIndexes.put(activity, taskIndex);
    }


    @Override
    public void onClose() {
        clearStack(true);
    }
}
