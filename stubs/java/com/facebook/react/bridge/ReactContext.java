// Stand-in for React Native's ReactContext. There is no JavaScript side: each call to a JavaScript module (a device
// event, a view's event) is logged and kept, in the order made, so that the start and the tests can read it.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {
    private final List<List<Object>> jsCalls;
    private final List<LifecycleEventListener> lifecycleEventListeners = new CopyOnWriteArrayList<>();
    private Activity currentActivity;

    public ReactContext(Context base) {
        this(base, new CopyOnWriteArrayList<>());
    }

    protected ReactContext(Context base, List<List<Object>> jsCalls) {
        super(base);
        this.jsCalls = jsCalls;
    }

    /** Each call made to a JavaScript module: the method's name, then its arguments. */
    public List<List<Object>> getJSCalls() {
        return jsCalls;
    }

    public <T> T getJSModule(Class<T> jsInterface) {
        return jsInterface.cast(Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface},
                (proxy, method, args) -> {
                    List<Object> call = new ArrayList<>();
                    call.add(method.getName());
                    call.addAll(Arrays.asList(args));
                    Log.i("ReactNativeJS", jsInterface.getSimpleName() + " " + call);
                    jsCalls.add(call);
                    return null;
                }));
    }

    public void addLifecycleEventListener(LifecycleEventListener listener) {
        lifecycleEventListeners.add(listener);
    }

    public void onHostResume(Activity activity) {
        currentActivity = activity;
        for (LifecycleEventListener listener : lifecycleEventListeners) {
            listener.onHostResume();
        }
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }
}
