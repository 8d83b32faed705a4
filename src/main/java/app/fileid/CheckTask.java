/*
 * Abstract base whose subclasses supply a package-private run step.
 */
package app.fileid;

public abstract class CheckTask {
    abstract void run();
}
