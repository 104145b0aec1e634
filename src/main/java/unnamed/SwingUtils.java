package unnamed;

import javax.swing.SwingUtilities;

/**
 * Helpers for Swing's event thread.
 */
public final class SwingUtils {

    private SwingUtils() {}

    /**
     * Runs the task now when called on the event thread, else later on it.
     *
     * @param task what to run
     */
    public static void runOnEdt(Runnable task) {
        // On the event thread the task runs before this method returns. From any other thread this
        // method returns before the task has run.
        if (SwingUtilities.isEventDispatchThread()) {
            task.run();
        } else {
            SwingUtilities.invokeLater(task);
        }
    }
}
