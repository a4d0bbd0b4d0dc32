/*
 * Stand-in for UpdatePluginLib's UpdateBuilder (not served): check() fetches the config's check URL
 * with OkHttp, hands the body to the config's UpdateParser, compares the Update's versionCode with
 * the installed one and tells this builder's CheckCallback (on the main thread); a found update is
 * shown in a plain dialog when the strategy asks for it. Nothing is downloaded or installed.
 */
package org.lzh.framework.updatepluginlib;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;

import org.lzh.framework.updatepluginlib.base.UpdateParser;
import org.lzh.framework.updatepluginlib.base.UpdateStrategy;
import org.lzh.framework.updatepluginlib.callback.CheckCallback;
import org.lzh.framework.updatepluginlib.callback.DownloadCallback;
import org.lzh.framework.updatepluginlib.model.CheckEntity;
import org.lzh.framework.updatepluginlib.model.Update;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class UpdateBuilder {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final UpdateConfig config;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private CheckCallback checkCallback;
    private DownloadCallback downloadCallback;

    private UpdateBuilder(UpdateConfig config) {
        this.config = config;
    }

    /** A builder on an empty config (no check URL). */
    public static UpdateBuilder create() {
        // The library's create() uses its shared global config, but this stub builds an empty one,
        // so check() on such a builder always ends in onCheckError after onCheckStart.
        return new UpdateBuilder(new UpdateConfig());
    }

    public static UpdateBuilder create(UpdateConfig config) {
        return new UpdateBuilder(config);
    }

    public UpdateBuilder setCheckCallback(CheckCallback checkCallback) {
        this.checkCallback = checkCallback;
        return this;
    }

    public UpdateBuilder setDownloadCallback(DownloadCallback downloadCallback) {
        this.downloadCallback = downloadCallback;
        return this;
    }

    public void check() {
        if (checkCallback != null) checkCallback.onCheckStart();
        Request request;
        try {
            request = buildRequest(config.getCheckEntity());
        } catch (RuntimeException e) {
            onError(e);
            return;
        }
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> onError(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("Update check answered HTTP " + response.code());
                    }
                    String text = body == null ? "" : body.string();
                    mainHandler.post(() -> onResponseBody(text));
                } catch (IOException e) {
                    mainHandler.post(() -> onError(e));
                }
            }
        });
    }

    private static Request buildRequest(CheckEntity entity) {
        if (entity == null || entity.getUrl() == null) {
            throw new IllegalStateException("No update check URL was set");
        }
        Map<String, String> params = entity.getParams();
        if ("POST".equalsIgnoreCase(entity.getMethod())) {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) form.add(e.getKey(), e.getValue());
            }
            return new Request.Builder().url(entity.getUrl()).post(form.build()).build();
        }
        HttpUrl.Builder url = HttpUrl.get(entity.getUrl()).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) url.addQueryParameter(e.getKey(), e.getValue());
        }
        return new Request.Builder().url(url.build()).get().build();
    }

    private void onResponseBody(String text) {
        Update update;
        int installed;
        try {
            UpdateParser parser = config.getUpdateParser();
            if (parser == null) throw new IllegalStateException("No UpdateParser was set");
            update = parser.parse(text);
            installed = Utils.getApp().getPackageManager()
                    .getPackageInfo(Utils.getApp().getPackageName(), 0).versionCode;
        } catch (Exception e) {
            onError(e);
            return;
        }
        if (update == null || update.getVersionCode() <= installed) {
            if (checkCallback != null) checkCallback.noUpdate();
            return;
        }
        if (checkCallback != null) checkCallback.hasUpdate(update);
        UpdateStrategy strategy = config.getUpdateStrategy();
        if (strategy != null && strategy.isShowUpdateDialog(update)) showUpdateDialog(update);
    }

    private void showUpdateDialog(Update update) {
        Activity activity = ActivityUtils.getTopActivity();
        if (activity == null || activity.isFinishing()) return;
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity)
                .setTitle("发现新版本 " + (update.getVersionName() == null ? "" : update.getVersionName()))
                .setMessage(update.getUpdateContent())
                .setCancelable(!update.isForced())
                // Nothing is downloaded here: the button only closes the dialog.
                .setPositiveButton("更新", (d, which) -> d.dismiss());
        if (!update.isForced()) dialog.setNegativeButton("取消", (d, which) -> d.dismiss());
        dialog.show();
    }

    private void onError(Throwable t) {
        if (checkCallback != null) checkCallback.onCheckError(t);
    }
}
