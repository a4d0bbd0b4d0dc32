/* Stand-in for the WeChat SDK's IWXAPI (billing); made by WXAPIFactory.createWXAPI. */
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    /** False when WeChat is not installed; a PayReq then does nothing. */
    boolean sendReq(BaseReq req);

    /** Reads a result that sendReq put in the intent and gives it to handler.onResp; false when none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
