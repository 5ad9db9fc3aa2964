/*
 * Three task priority levels, 1 to 3; a higher level sorts earlier in PriorityTask ordering.
 */
package app.threads;

/**
 *
 *   线程优先级
 */

public enum TaskPriority {
    LOW(1),
    NORMAL(2),
    HIGHT(3);

    final int level;

    TaskPriority(int level){
     this.level=level;
    }


    public int getLevel() {
        return level;
    }
}
