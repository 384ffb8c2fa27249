// Stand-in for the navigation library's option value: d() is the value, f() tells whether one is set.
package e.g.h.t0;

public class Param<T> {
    private final T value;

    public Param(T value) {
        this.value = value;
    }

    public T d() {
        return value;
    }

    public boolean f() {
        return value != null;
    }
}
