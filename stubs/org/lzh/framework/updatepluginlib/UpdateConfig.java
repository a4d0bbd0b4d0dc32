/* Stand-in for UpdatePluginLib's UpdateConfig (not served): check URL (GET) or check entity, parser
   and strategy. */
package org.lzh.framework.updatepluginlib;

import org.lzh.framework.updatepluginlib.base.UpdateParser;
import org.lzh.framework.updatepluginlib.base.UpdateStrategy;
import org.lzh.framework.updatepluginlib.model.CheckEntity;

public class UpdateConfig {
    private CheckEntity checkEntity;
    private UpdateParser updateParser;
    private UpdateStrategy updateStrategy;

    public static UpdateConfig createConfig() {
        return new UpdateConfig();
    }

    /** The version check is a GET of this URL. */
    public UpdateConfig setUrl(String url) {
        checkEntity = new CheckEntity().setUrl(url);
        return this;
    }

    /** The version check as this entity says: its URL, method and params. */
    public UpdateConfig setCheckEntity(CheckEntity entity) {
        checkEntity = entity;
        return this;
    }

    public UpdateConfig setUpdateParser(UpdateParser updateParser) {
        this.updateParser = updateParser;
        return this;
    }

    public UpdateConfig setUpdateStrategy(UpdateStrategy updateStrategy) {
        this.updateStrategy = updateStrategy;
        return this;
    }

    CheckEntity getCheckEntity() {
        return checkEntity;
    }

    UpdateParser getUpdateParser() {
        return updateParser;
    }

    UpdateStrategy getUpdateStrategy() {
        return updateStrategy;
    }
}
