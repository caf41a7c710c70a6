/*
 * Builds four ScheduleTask objects and gives each an anonymous Job whose doJob logs its run and
 * passes a task back to the static ScheduleTask.postTask. task and task2 count their runs in a
 * field on the Job. On its second run, task2's job reports a network loss through
 * ScheduleTask.handleNetWorkChanged(false). A Handler then reports the network as restored ten
 * seconds after test() returns.
 */
package android.utils.test;

import android.os.Handler;
import android.util.Log;
import android.utils.ScheduleTask;

public class TestSchedulTask {
    public void test() {
        final ScheduleTask task = new ScheduleTask(3, 3);
        task.setJob(new ScheduleTask.Job() {

            //这个属性是为了测试方便的
            int count = 0;

            @Override
            public void doJob(ScheduleTask task) {
                // count belongs to this one Job instance, so it keeps growing across runs and is
                // not shared with task2's or task3's counters.
                count++;
                Log.e("", "=====================task==========repeatTask " + count);
                // Posts the task received as the parameter with true, while task1's job posts its
                // captured task1 with false, so the two flags can be told apart in the log.
                ScheduleTask.postTask(task, true);
            }
        });

        final ScheduleTask task1 = new ScheduleTask(3, 5);
        task1.setJob(new ScheduleTask.Job() {
            @Override
            public void doJob(ScheduleTask task) {
                Log.e("", "============================task1==========repeatTask ");
                ScheduleTask.postTask(task1, false);
            }
        });

        final ScheduleTask task2 = new ScheduleTask(3, 8);
        task2.setJob(new ScheduleTask.Job() {

            //这个属性是为了测试方便的
            int count = 0;

            @Override
            public void doJob(ScheduleTask task) {
                count++;
                Log.e("", "===================task2==========repeatTask " + count + ", task2: " + task2);
                ScheduleTask.postTask(task2, true);
                // count is incremented before this check, so the network-lost call happens exactly
                // once, on the second run, after task2 has already been posted again on that run.
                if (count == 2) {
                    //在第二次的时候触发网络状态改变
                    ScheduleTask.handleNetWorkChanged(false);
                }
            }
        });

        final ScheduleTask task3 = new ScheduleTask(3, 8);
        task3.setJob(new ScheduleTask.Job() {

            //这个属性是为了测试方便的
            int count = 0;

            @Override
            public void doJob(ScheduleTask task) {
                count++;
                Log.e("", "=======================task3==========repeatTask " + count + ", task3: " + task3);
                ScheduleTask.postTask(task3, true);
            }
        });

        // The no-argument Handler binds to the Looper of the thread calling test(), so the delayed
        // runnable runs on that thread; on a thread without a Looper the constructor throws.
        Handler h = new Handler();

        //在10秒之后，网络重新连接
        h.postDelayed(new Runnable() {

            @Override
            public void run() {
                ScheduleTask.handleNetWorkChanged(true);
            }
        }, 10000);
    }
}
