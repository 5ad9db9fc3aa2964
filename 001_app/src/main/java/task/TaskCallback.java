/*
 * Extends Task with start, finish and failure notifications, each receiving a Task.
 */
package task;

public interface TaskCallback extends Task{
    void onStart(Task task);
    void onFinish(Task task);
    void onFailure(Task task);
}
