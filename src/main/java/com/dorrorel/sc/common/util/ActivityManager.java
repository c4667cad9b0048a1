/*
 * Exposes one shared instance over a static Stack, so every caller sees the same list of open
 * pages. The finish methods both call finish and drop the entry, so the later removeActivity from
 * ACT.onDestroy finds nothing left to remove.
 */
package com.dorrorel.sc.common.util;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/**
 * 应用自己的页面栈: 每个 ACT 创建时入栈、销毁时出栈，栈顶是最后打开的页面。
 */
public class ActivityManager {
	private static final Stack<Activity> activityStack = new Stack<Activity>();
	private static final ActivityManager instance = new ActivityManager();

	public static ActivityManager getAppManager() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void removeActivity(Activity activity) {
		// Removing a page that is not on the stack does nothing.
		activityStack.remove(activity);
	}

	/** 栈顶页面，栈空时为 null */
	public Activity currentActivity() {
		return activityStack.isEmpty() ? null : activityStack.lastElement();
	}

	/** 关闭栈顶页面 */
	public void finishActivity() {
		// With an empty stack, currentActivity gives null and nothing happens.
		finishActivity(currentActivity());
	}

	public void finishActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			activity.finish();
		}
	}

	public void finishAllActivity() {
		// finish only schedules destruction, so onDestroy removals do not change the stack during
		// this loop; the stack is cleared afterwards.
		for (Activity activity : activityStack) {
			activity.finish();
		}
		activityStack.clear();
	}

	/** 退出应用: 关闭所有页面 */
	public void AppExit(Context context) {
		// Exit here only finishes the tracked pages; the process itself is not stopped.
		finishAllActivity();
	}
}
