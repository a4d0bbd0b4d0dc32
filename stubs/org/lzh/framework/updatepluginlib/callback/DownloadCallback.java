/* Stand-in for UpdatePluginLib's download callback (not served): nothing is downloaded here, so it gets no calls. */
package org.lzh.framework.updatepluginlib.callback;

public interface DownloadCallback {
}
