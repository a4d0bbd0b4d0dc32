/* Stand-in for UpdatePluginLib's UpdateParser (not served): the app turns the check response into an Update. */
package org.lzh.framework.updatepluginlib.base;

import org.lzh.framework.updatepluginlib.model.Update;

public abstract class UpdateParser {
    public abstract Update parse(String httpResponse) throws Exception;
}
