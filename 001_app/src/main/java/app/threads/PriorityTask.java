/*
 * Abstract runnable task ordered by its TaskPriority level, higher levels first, for use in
 * priority-ordered queues.
 */
package app.threads;

import java.util.UUID;

/**
 *
 *    这个类可以根据需要扩展出 自己的task
 *
 */

public abstract class PriorityTask implements Comparable, Runnable {

    private TaskPriority priority = TaskPriority.NORMAL;

    private String taskId =  UUID.randomUUID().toString() + "-" + System.nanoTime();

    @Override
    public int compareTo(Object other) {
        // Comparing with any object that is not a PriorityTask throws ClassCastException.
        return comparePriority((PriorityTask) other);
    }

    public TaskPriority getPriority() {
        return priority;
    }

    /**
     *
     * @param other
     * @return result < 0  小于   result > 0 大于
     */
    public int comparePriority(PriorityTask other) {
      // The sign is reversed: HIGHT (3) against NORMAL (2) yields -1, so the higher level sorts
      // first.
      if (this.getPriority().getLevel()<other.getPriority().getLevel()){
          return 1;
      }else if(getPriority().getLevel()>other.getPriority().getLevel()){
          return -1;
      }else{
          return 0;
      }
    }
}
