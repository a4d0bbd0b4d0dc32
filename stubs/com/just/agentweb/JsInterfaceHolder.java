/* Stand-in for AgentWeb (com.just.agentweb): adds JavaScript bridge objects to the WebView. */
package com.just.agentweb;

public interface JsInterfaceHolder {
    /** Adds the object under this name (addJavascriptInterface); its @JavascriptInterface methods are callable from the page. */
    JsInterfaceHolder addJavaObject(String name, Object object);
}
