/* Stand-in for JShare's WeChat platform (share service, not served): its name only. */
package cn.jiguang.share.wechat;

public class Wechat {
    public static final String Name = "Wechat";
}
