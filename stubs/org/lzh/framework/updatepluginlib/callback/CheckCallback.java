/* Stand-in for UpdatePluginLib's check callback (not served): called on the main thread. */
package org.lzh.framework.updatepluginlib.callback;

import org.lzh.framework.updatepluginlib.model.Update;

public interface CheckCallback {
    void onCheckStart();

    /** The server's versionCode is above the installed one. */
    void hasUpdate(Update update);

    void noUpdate();

    /** The request failed, answered a non-2xx status, or the parser threw. */
    void onCheckError(Throwable t);
}
