/*
 * Stand-in for UpdatePluginLib's UpdateStrategy (not served): what to do with a found update. Only
 * isShowUpdateDialog is asked; nothing is downloaded or installed here.
 */
package org.lzh.framework.updatepluginlib.base;

import org.lzh.framework.updatepluginlib.model.Update;

public abstract class UpdateStrategy {
    public abstract boolean isShowUpdateDialog(Update update);

    public abstract boolean isShowDownloadDialog();

    public abstract boolean isAutoInstall();
}
