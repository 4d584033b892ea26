/*
 * Holds timed tasks and ticks each one with a single timestamp per run; each task decides for
 * itself whether its interval has passed.
 */
package unnamed;

public class TaskScheduler {
    private ObjectList tasks = new ObjectList();

    public void addTask(TimedTask task) {
        if (task != null) {
            tasks.add(task);
        }
    }

    public void clearTasks() {
        tasks.clear();
    }

    public void runTasks() {
        long now = Clock.now();
        for (int i = 0; i < tasks.size(); i++) {
            ((TimedTask) tasks.get(i)).tick(now);
        }
    }
}
