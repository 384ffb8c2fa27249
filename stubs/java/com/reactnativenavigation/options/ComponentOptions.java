// Stand-in for the navigation library's component options: the component's name and id, and its width and height
// in dp.
package com.reactnativenavigation.options;

import com.reactnativenavigation.options.params.Number;
import com.reactnativenavigation.options.params.Param;

public class ComponentOptions {
    public Param<String> name = new Param<>(null);
    public Param<String> componentId = new Param<>(null);
    public Number width = new Number(null);
    public Number height = new Number(null);
}
