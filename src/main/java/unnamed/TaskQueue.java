/*
 * Runs MessageTasks on background threads. enqueue puts tasks into a bounded queue of 512, and
 * Worker threads started through start keep taking and executing them while executor is set. start
 * must come before enqueue, because enqueue can submit extra workers to the executor when the
 * queue stays full.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class TaskQueue {
    private LinkedBlockingQueue<MessageTask> queue =
            new LinkedBlockingQueue<MessageTask>(512);
    private ExecutorService executor;
    private int extraWorkerCount = 0;

    public void start() {
        executor = Executors.newCachedThreadPool();
        executor.submit(new Worker());
    }

    public MessageTask take() {
        MessageTask task = null;
        while (task == null) {
            try {
                // Polling with a timeout and retrying makes take block until a task arrives, even
                // through interrupts.
                task = queue.poll(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return task;
    }

    public void enqueue(MessageTask task) {
        try {
            // Each time the queue stays full for 15 seconds, one more worker is added, up to 10
            // extra, before the task blocks in put.
            if (task != null && !queue.offer(task, 15, TimeUnit.SECONDS)) {
                if (extraWorkerCount < 10) {
                    executor.submit(new Worker());
                    extraWorkerCount++;
                }
                // The task waits for room, which the workers make.
                queue.put(task);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    class Worker implements Runnable {
        @Override
        public void run() {
            while (executor != null) {
                MessageTask task = TaskQueue.this.take();
                if (task != null) task.execute();
            }
        }
    }
}
