// Stand-in for the navigation library's number option.
package com.reactnativenavigation.options.params;

public class Number extends Param<Integer> {
    public Number(Integer value) {
        super(value);
    }
}
