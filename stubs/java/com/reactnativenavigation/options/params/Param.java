// Stand-in for the navigation library's option value: get() is the value, hasValue() tells whether one is set.
package com.reactnativenavigation.options.params;

public class Param<T> {
    private final T value;

    public Param(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }

    public boolean hasValue() {
        return value != null;
    }
}
