/*
 * Two display styles for Task2.viewType, which Gson matches against the JSON string by constant
 * name.
 */
package app.task;

public enum TaskViewType {
    PROGRESS,
    CHECKBOX
}
