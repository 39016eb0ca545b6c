/*
 * Static registry of open activities in three lists: a general list, a "main" list and a
 * calling-phone list, plus references to a current and a first-main activity. Callers register
 * activities with the add methods, which skip duplicates. They later finish them one at a time, by
 * a count taken from the end, or all together. isMainAct and isCallingPhoneAct compare curAct by
 * identity against the lists. After clear() nulls the lists, the add methods rebuild them as
 * ArrayList, while the finish and check methods skip a null list.
 */
package com.solsara.box.kunshi.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ActivityUtil {

    public static List<Activity> activityList = new LinkedList<Activity>();
    public static List<Activity> mainActs = new LinkedList<Activity>();
    public static List<Activity> callingPhoneActs = new LinkedList<Activity>();
    /**
     * Compared by identity in isMainAct and isCallingPhoneAct; this class assigns it only to null,
     * in clear.
     */
    public static Activity curAct = null;
    /**
     * The activity that was added while mainActs was empty; finishMainActs leaves it open.
     */
    public static Activity mainAct = null;

    /**
     * Empties each list before nulling it, so code still holding a reference to an old list sees
     * it empty.
     */
    public static void clear() {
        if (activityList != null) {
            activityList.clear();
            activityList = null;
        }
        if (mainActs != null) {
            mainActs.clear();
            mainActs = null;
        }
        if (callingPhoneActs != null) {
            callingPhoneActs.clear();
            callingPhoneActs = null;
        }
        curAct = null;
        mainAct = null;
    }

    public static void addMainActivity(Activity act) {
        if (mainActs == null)
            mainActs = new ArrayList<Activity>();
        // Only an activity added to an empty list becomes mainAct, so later adds never replace it
        // until the list is emptied.
        if (mainActs.size() == 0)
            mainAct = act;
        if (!mainActs.contains(act))
            mainActs.add(act);
    }

    public static void addcallingPhoneActivity(Activity act) {
        if (callingPhoneActs == null)
            callingPhoneActs = new ArrayList<Activity>();
        if (!callingPhoneActs.contains(act))
            callingPhoneActs.add(act);
        LogcatHelper.e("APPLICATION_KS","add:callingPhoneActs["+callingPhoneActs.size()+"]");
    }

    /**
     * The activity is finished even if it was never registered; a null list or a null argument
     * does nothing at all.
     */
    public static void finishSingleCallingAct(Activity a) {
        if (callingPhoneActs != null && a != null) {
            if (callingPhoneActs.contains(a))
                callingPhoneActs.remove(a);
            a.finish();
        }
    }

    public static void finishSingleMainAct(Activity a) {
        if (mainActs != null && a != null) {
            if (mainActs.contains(a))
                mainActs.remove(a);
            a.finish();
        }
    }

    /**
     * True only if curAct is not finishing and that same object is in mainActs.
     */
    public static boolean isMainAct() {
        if (curAct != null && !curAct.isFinishing() && mainActs != null) {
            for (int i = 0; i < mainActs.size(); i++) {
                if (mainActs.get(i) == curAct) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void finishMainAct(int count) {
        if (mainActs != null) {
            // Finishes the last count entries. With 5 entries and count 2, start is 3, so indexes
            // 4 and 3 are finished and removed; with count 5 or more, start is 0 or less and
            // nothing happens.
            int start = mainActs.size() - count;
            if (start > 0) {
                // iterate backwards so removing does not skip entries
                for (int i = mainActs.size() - 1; i >= start; i--) {
                    Activity activity = mainActs.get(i);
                    if (activity != null || !activity.isFinishing())
                        activity.finish();
                    // remove(Object) drops the first equal entry; the add methods keep entries
                    // unique, so that is the one at i.
                    mainActs.remove(activity);
                }
            }
        }
    }

    public static void finishMainActs() {
        if (mainActs != null) {
            // iterate backwards so removing does not skip entries
            for (int i = mainActs.size() - 1; i >= 0; i--) {
                Activity activity = mainActs.get(i);
                // All entries except mainAct are finished, and every entry, mainAct included,
                // leaves the list; while mainAct is null nothing is finished, but the list is
                // still emptied.
                if ((activity != null || !activity.isFinishing()) && mainAct != null && mainAct != activity)
                    activity.finish();
                mainActs.remove(activity);
            }
        }
    }

    public static void finishCallingPhoneAct() {
        if (callingPhoneActs != null) {
            LogcatHelper.e("APPLICATION_KS","finish:callingPhoneActs["+callingPhoneActs.size()+"]");
            // Clearing after the loop, not during it, keeps the for-each iterator from failing on
            // a modified list.
            for (Activity activity : callingPhoneActs) {
                if (activity == null && activity.isFinishing()) {
                    continue;
                }
                activity.finish();
            }
            callingPhoneActs.clear();
        }
    }

    public static boolean isCallingPhoneAct() {
        if (curAct != null && !curAct.isFinishing() && callingPhoneActs != null) {
            for (int i = 0; i < callingPhoneActs.size(); i++) {
                if (callingPhoneActs.get(i) == curAct) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Registering here does not touch curAct or the other two lists.
     */
    public static void addActivity(Activity activity) {
        if (activityList == null)
            activityList = new ArrayList<Activity>();
        if (!activityList.contains(activity))
            activityList.add(activity);
    }

    public static void finishActivity() {
        if (activityList != null) {
            for (Activity activity : activityList) {
                if (activity == null && activity.isFinishing()) {
                    continue;
                }
                activity.finish();
            }
            activityList.clear();
        }
    }

    public static void finishSingleActivity(Activity a) {
        if (activityList != null && a != null) {
            if (activityList.contains(a))
                activityList.remove(a);
            a.finish();
        }
    }

    /**
     * Unlike finishSingleActivity, this drops the entry without finishing the activity.
     */
    public static void removeSingleActivity(Activity a) {
        if (activityList != null && a != null) {
            if (activityList.contains(a))
                activityList.remove(a);
        }
    }

    public static void finishActivty(int count) {
        if (activityList != null) {
            // Finishes entries from index size-count to the end but leaves them in activityList.
            // With 4 entries and count 1, only index 3 is finished; if count is at least the size,
            // nothing is.
            int i = activityList.size() - count;
            if (i > 0) {
                for (; i < activityList.size(); i++) {
                    Activity activity = activityList.get(i);
                    if (activity != null || !activity.isFinishing())
                        activity.finish();
                }

            }
        }
    }
}
