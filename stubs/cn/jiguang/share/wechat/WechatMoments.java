/* Stand-in for JShare's WeChat Moments platform (share service, not served): its name only. */
package cn.jiguang.share.wechat;

public class WechatMoments {
    public static final String Name = "WechatMoments";
}
