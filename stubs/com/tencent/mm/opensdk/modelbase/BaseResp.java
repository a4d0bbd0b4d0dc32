/* Stand-in for the WeChat SDK's BaseResp (billing): the result given to IWXAPIEventHandler.onResp. */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {

    /** Result codes in errCode. */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;
    public String errStr;

    public abstract int getType();
}
