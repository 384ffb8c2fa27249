// Stand-in for React Native's ViewManager. createView and updateProperties do what React does when it mounts a
// component: the view's id is its React tag, and each prop goes to the setter whose @ReactProp carries its name.
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.uimanager.annotations.ReactProp;

import java.lang.reflect.Method;
import java.util.Map;

public abstract class ViewManager<T extends View, C extends ReactShadowNode> {
    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    public Map<String, ?> getExportedCustomBubblingEventTypeConstants() {
        return null;
    }

    public T createView(int reactTag, ThemedReactContext reactContext) {
        T view = createViewInstance(reactContext);
        view.setId(reactTag);
        return view;
    }

    public void updateProperties(T view, Map<String, Object> props) {
        for (Method setter : getClass().getMethods()) {
            ReactProp prop = setter.getAnnotation(ReactProp.class);
            if (prop != null && props.containsKey(prop.name())) {
                try {
                    setter.invoke(this, view, props.get(prop.name()));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Error while updating prop " + prop.name(), e);
                }
            }
        }
    }
}
