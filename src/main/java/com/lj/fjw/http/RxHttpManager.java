/*
 * Sets up RxHttp's shared OkHttp client with a file-backed cookie jar and two-minute connect, read
 * and write timeouts. It then installs a parameter hook that adds the stored user's userauth and
 * ukey to outgoing requests. init must run before any request is sent, and it calls
 * addCommonParams as its last step. removeParams installs a hook in place of that one, which sends
 * both keys with empty values.
 */
package com.lj.fjw.http;

import android.app.Application;

import com.lj.fjw.loginregister.UserData;
import com.lj.fjw.util.UserMangerUtils;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import rxhttp.wrapper.cookie.CookieStore;
import rxhttp.wrapper.param.Method;
import rxhttp.wrapper.param.RxHttp;

public class RxHttpManager {
    public static void init(Application application) {
        //Cookie 存放在外部缓存目录下的 RxHttpCookie 文件夹
        File cookieStore = new File(application.getExternalCacheDir(), "RxHttpCookie");

        OkHttpClient okHttpClient;

        okHttpClient = new OkHttpClient.Builder()
                .cookieJar(new CookieStore(cookieStore))
                .connectTimeout(2, TimeUnit.MINUTES)
                .readTimeout(2, TimeUnit.MINUTES)
                .writeTimeout(2, TimeUnit.MINUTES)
                .build();


        // The false argument turns off RxHttp's debug logging of requests.
        RxHttp.init(okHttpClient, false);

        addCommonParams();
    }

    /**
     * 添加公共参数
     */
    public static void addCommonParams() {
        RxHttp.setOnParamAssembly(param -> {
            Method method = param.getMethod();
            if (method.isGet()) {             //以Get请求为例子
            } else if (method.isPost()) {     //以Post请求为例子
            }
            // The user data is read again as each request is assembled, so a change of user
            // applies from the next request on. When none is stored, neither parameter is added.
            UserData userData = UserMangerUtils.INSTANCE.getUserData();
            if (userData != null) {
                param.add("userauth", userData.getUserauth());
                param.add("ukey", userData.getUkey());
            }

            return param;
        });

    }

    /**
     * 删除公共参数
     */
    public static void removeParams() {
        // Both keys are still sent, with empty strings rather than left out.
        RxHttp.setOnParamAssembly(param -> {
            param.getMethod();
            param.add("userauth", "");
            param.add("ukey", "");


            return param;
        });

    }
}
