/*
 * Runs jobs again on a shared background handler thread. setJob runs the job at once. postTask
 * with repeat true then schedules another run after the timeout while retries remain; with repeat
 * false it unregisters the task and clears its job. Every constructed task joins a static
 * copy-on-write list. When the network goes inactive, repeats stop; when it comes back, the
 * handler runs every listed task's job once at once. count rises with each run from any of these
 * paths.
 */
package android.utils;

import android.os.Handler;
import android.os.Message;
import android.os.Process;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ScheduleTask {

	/**
	 * Reads myJob when it fires, so clearing the job makes a pending run do nothing.
	 */
	Runnable job = new Runnable() {

		@Override
		public void run() {
			if (myJob != null) {
				myJob.doJob(ScheduleTask.this);
			}
		}
	};

	public interface Job {
		void doJob(ScheduleTask task);
	}

	/**
	 * A maxRetry of 0 means repeat without limit.
	 */
	public static final int REPEAT = 0;

	private static final int SCHEDULE_REPEAT_WHAT = 1;

	private static final int SCHEDULE_RESTART_TASK_WHAT = 2;

	private static final String JOB_REPEAT = "job_repeat";

	private static ThreadedHandler handler = ThreadedHandler.create("ScheduleTask", Process.THREAD_PRIORITY_BACKGROUND, new ScheduleCallBack());

	private static List<ScheduleTask> tasks = new CopyOnWriteArrayList<ScheduleTask>();

	private static boolean networkInactive = false;

	private int timeout = 0;

	private int maxRetry = 0;

	private int count = 0;

	private Job myJob;

	public ScheduleTask(int timeout, int maxretry) {
		// The timeout is given in seconds and stored in milliseconds for postDelayed, so 5 becomes
		// 5000.
		this.timeout = timeout * 1000;
		maxRetry = maxretry;
		tasks.add(this);
	}

	public static void postTask(ScheduleTask task, boolean repeat) {
		Message msg = Message.obtain();
		msg.what = SCHEDULE_REPEAT_WHAT;
		msg.obj = task;
		msg.getData().putBoolean(JOB_REPEAT, repeat);
		handler.sendMessage(msg);
	}

	public static void handleNetWorkChanged(boolean isActive) {
		if (!isActive) {
			networkInactive = true;
		} else {
			if(networkInactive){
				networkInactive = false;
				Message msg = Message.obtain();
				msg.what = SCHEDULE_RESTART_TASK_WHAT;
				handler.sendMessage(msg);
			}
		}
	}

	public void setJob(Job job) {
		myJob = job;
		if (myJob != null) {
			count++;
			myJob.doJob(this);
		}
	}

	private void postJob() {
		// Removing the runnable first keeps at most one delayed run pending for this task.
		handler.removeCallbacks(job);
		if (myJob != null) {
			count++;
			handler.postDelayed(job, timeout);
		}

	}

	private boolean shouldRepeat() {
		// With maxRetry 3, setJob makes count 1, two repeats make it 2 and then 3, and the next
		// check fails, so the job runs three times.
		return !networkInactive && (maxRetry == REPEAT || count < maxRetry);
	}

	private static class ScheduleCallBack implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case SCHEDULE_REPEAT_WHAT:
				boolean repeat = msg.getData().getBoolean(JOB_REPEAT);
				ScheduleTask task = (ScheduleTask) msg.obj;
				if (task != null) {
					if (repeat) {
						if(task.shouldRepeat()){
							task.postJob();
						}
					} else {
						tasks.remove(task);
						task.myJob = null;
					}
				}
				break;
			case SCHEDULE_RESTART_TASK_WHAT:
				// The flag is checked again on the handler thread, so an outage that starts before
				// this message runs skips the restart.
				if (!networkInactive) {
					for (ScheduleTask st : tasks) {
						if (st != null && st.myJob != null) {
							st.count++;
							st.myJob.doJob(st);
						}
					}
				}
				break;
			}
			return true;
		}

	}

}
