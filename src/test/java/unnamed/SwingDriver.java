/*
 * Helpers that let a test thread work with Swing. onEdt runs a task on the event thread and waits
 * for its result, and waitFor and dialog poll through it. find walks a component tree, and click
 * looks up a button and then presses it later.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Drives Swing from a test's thread.
 */
final class SwingDriver {

    private SwingDriver() {}

    /**
     * invokeAndWait blocks until the task has run; the FutureTask keeps its result or exception,
     * and get() rethrows a failure wrapped in an ExecutionException.
     */
    static <T> T onEdt(Callable<T> task) throws Exception {
        final FutureTask<T> future = new FutureTask<>(task);
        SwingUtilities.invokeAndWait(future);
        return future.get();
    }

    /**
     * Polls up to 300 times, 50 ms apart (about 15 seconds); null and Boolean.FALSE mean not ready
     * yet, and any other value is returned.
     */
    static <T> T waitFor(Supplier<T> probe) throws Exception {
        for (int i = 0; i < 300; i++) {
            final T value = onEdt(probe::get);
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            Thread.sleep(50);
        }
        // fail() always throws; the return only satisfies the compiler's type check.
        return fail("timed out");
    }

    /**
     * Tests root first, then each child in order, depth-first, and returns the first match or
     * null.
     */
    static <T extends Component> T find(Component root, Class<T> type, Predicate<T> match) {
        if (type.isInstance(root) && match.test(type.cast(root))) return type.cast(root);
        if (root instanceof Container c) {
            for (Component child : c.getComponents()) {
                final T found = find(child, type, match);
                if (found != null) return found;
            }
        }
        return null;
    }

    static JDialog dialog(String title) throws Exception {
        return waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog d && d.isShowing() && title.equals(d.getTitle())) return d;
            }
            return null;
        });
    }

    /** Clicks the dialog's button later, since the click may open another modal dialog. */
    static void click(Container root, String text) throws Exception {
        final AbstractButton button = onEdt(() -> find(root, AbstractButton.class, b -> text.equals(b.getText())));
        SwingUtilities.invokeLater(button::doClick);
    }
}
