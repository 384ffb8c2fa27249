// Stand-in for React Native's ReactShadowNode (layout runs in React Native's native code, not here).
package com.facebook.react.uimanager;

public interface ReactShadowNode<T extends ReactShadowNode> {
}
