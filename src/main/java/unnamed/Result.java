/*
 * Holds a value together with a success flag; only code in the same package can construct one, and
 * callers read both through success and get.
 */
package unnamed;

public class Result<T> {

    final T value;
    final boolean successful;

    Result(T value, boolean successful) {
        this.value = value;
        this.successful = successful;
    }

    public boolean success() {
        return successful;
    }

    public T get() {
        return value;
    }
}
