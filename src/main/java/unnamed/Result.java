package unnamed;

/**
 * Value paired with a success flag; the value may be null either way.
 */
public class Result<T> {

    final T value;
    final boolean successful;

    Result(T value, boolean result) {
        this.value = value;
        this.successful = result;
    }

    public boolean success() {
        return successful;
    }

    public T get() {
        return value;
    }
}
