package co.welmevia.app;

/**
 * Task events that other screens post to the Tasks tab (UserTaskFragment), and the two onboarding
 * task types that AppActions counts on the device.
 */
public class SharedEvents {

    /** Onboarding task done once the timeline coach mark has been shown. */
    public static final int TASK_ID_FIRST = 8;
    /** Onboarding task whose progress is the number of the other tasks done. */
    public static final int TASK_ID_SECOND = 9;

    /** The task list kept on the device changed. */
    public static class TaskListChangedEvent {}

    /** Coins or wows changed. */
    public static class RefreshEvent {}

    /** A rewarded-video task reached count. */
    public static class UpdateTaskProgressEvent {
        public final long taskId;
        public final int count;

        public UpdateTaskProgressEvent(long taskId, int count) {
            this.taskId = taskId;
            this.count = count;
        }
    }
}
