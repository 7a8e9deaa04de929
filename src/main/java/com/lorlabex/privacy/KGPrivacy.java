/*
 * Lazily created singleton that routes privacy-agreement, privacy-page and account-deletion
 * requests from the host to internal singletons, and reports results to one registered
 * PrivacyCallback as a JSON string built by getResult. updatePrivacy parses the host's JSON into
 * mConfig and forwards it to the CN internal; getConfig supplies an empty config until then. The
 * loading view and the local dialog are shown in a window group keyed by this class name, so
 * closeWindowsByGroup dismisses them together. initCallback should run before agreePrivacy or
 * openLocalPrivacy, which call the callback without checking it.
 */
package com.lorlabex.privacy;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.lorlabex.common.view.KGHintView;
import com.lorlabex.common.view.KGLoadingView;
import com.lorlabex.common.view.interfaces.OnKGClickListener;
import com.lorlabex.privacy.data.PrivacyBean;
import com.lorlabex.privacy.impl.view.KGLocalPrivacyPopView;
import com.lorlabex.privacy.net.ApiManager;
import com.lorlabex.privacy.util.PrivacyWebUtils;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.SPUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGResponse;

import org.json.JSONObject;

/**
 * 1.获取单例 KGPrivacy.getInstance()
 * 2.初始化回调 initCallback(PrivacyCallback callback)
 */
public class KGPrivacy {

    /**
     * Prefix passed to every KGLog call in this class.
     */
    public static final String TAG = "[sdk-log-privacy]";

    static {
        // Runs once when the class is loaded, so the build identification is logged before any
        // instance exists.
        Log.d("CI_Version",
                "KG SDK lib:com.lorlabex.privacy,Version:local-build,commitId:e81492e2367791f773861a3ba13d4b44b6ff36e1,buildTime:2024.01.30-18:07:14");
    }

    /**
     * Created on the first getInstance call and never reset by this class.
     */
    private static KGPrivacy instance;

    /**
     * Replaced wholesale by updatePrivacy; getConfig creates an empty one if it is still null.
     */
    public  KGConfig mConfig;
    /**
     * Receives every result string built by getResult.
     */
    private PrivacyCallback privacyCallback;
    
    private KGPrivacy() {
    }

    /**
     * Plain null check, with no locking, decides whether to create the instance.
     */
    public static KGPrivacy getInstance() {
        if (instance == null) {
            instance = new KGPrivacy();
        }
        return instance;
    }

    /**
     * SDK初始化回调
     */
    public void initCallback(PrivacyCallback callback) {
        this.privacyCallback = callback;
    }

    public PrivacyCallback getPrivacyCallback() {
        return this.privacyCallback;
    }

    /**
     * 打开隐私协议
     */
    public void openPrivacyWeb(String key) {

        // Before updatePrivacy has run, getConfig gives an empty config and no entry is found.
        PrivacyBean privacyBean = getConfig().getPrivacyBean(key);
        // A missing entry and an entry with an empty link are handled alike: only a log line is
        // written, and the callback is not told.
        if (privacyBean == null || TextUtils.isEmpty(privacyBean.getLink())) {
            KGLog.e(TAG, "openPrivacyWeb ==> privacyBean为空");
        } else {
            PrivacyWebUtils.showPrivacyWeb(KGTools.getActivity(), privacyBean.getLink());
        }
    }

    /**
     * 隐私协议同意回传
     */
    public void agreePrivacy() {
        // The loading window joins this class's window group, so the group close below removes it
        // together with any privacy dialog.
        showLoading();
        ApiManager.agreePrivacy(new Callback() {
            @Override
            public void onResponse(KGResponse response) {
                hideLoading();
                JSONObject result = response.toJSONObject();
                KGLog.d(TAG, "[ApiManager|agreePrivacy|onResponse]==> " + response.toString());
                // Windows are closed before the callback runs, so the host receives the result
                // after the dialogs are gone.
                KGWindowManager.closeWindowsByGroup(KGPrivacy.class.getName());
                // Only a body code of 0 counts as success; a missing code defaults to -1 and is
                // reported as 2 with the HTTP status appended, e.g. "server error!500".
                if (result.optInt("code", -1) == 0) {
                    privacyCallback.onPrivacyCallback(getResult(0, "agree privacy"));
                } else {
                    privacyCallback.onPrivacyCallback(getResult(2, "server error!" + response.code()));
                }
            }

            @Override
            public void onError(KGResponse response) {
                hideLoading();
                KGLog.e(TAG, "[ApiManager|agreePrivacy|onError]==> " + response.toString());
                KGWindowManager.closeWindowsByGroup(KGPrivacy.class.getName());
                // Transport failures are reported with the same code 2, but with the response
                // message in place of a status code.
                privacyCallback.onPrivacyCallback(getResult(2, "server error!" + response.message()));
            }
        });
    }

    /**
     * 打开本地隐私协议界面
     */
    public void openLocalPrivacy() {
        Activity activity = KGTools.getActivity();
        // The flag is written only by the agree button below; once it is true, the dialog is
        // skipped and code 1 is reported instead.
        if (SPUtil.getBool(activity, "SP_CN_PRIVACY_STATES", false)) {
            privacyCallback.onPrivacyCallback(getResult(1, "already allowed!"));
            return;
        }
        SpannableString messageSb = new SpannableString(UIUtil.getString(activity, "kg_privacy_police_cn_message"));
        // Fixed character offsets into the localized message; end is exclusive, so 119–125 covers
        // six characters. The string must be at least 141 characters long, or setSpan throws
        // IndexOutOfBoundsException.
        messageSb.setSpan(getClickSpan(), 119, 125, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        messageSb.setSpan(getClickSpan(), 126, 132, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        messageSb.setSpan(getClickSpan(), 133, 141, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // Each range gets a new span object, because setting one span instance a second time moves
        // it rather than adding a copy.
        messageSb.setSpan(getForegroundSpan(), 119, 125, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        messageSb.setSpan(getForegroundSpan(), 126, 132, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        messageSb.setSpan(getForegroundSpan(), 133, 141, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        new KGLocalPrivacyPopView().setWindowGroupId(KGPrivacy.class.getName())
                .setWindowId(KGLocalPrivacyPopView.class.getName())
                .setTitleText(UIUtil.getString(activity, "kg_privacy_police_cn_title"))
                .setFirstBtnBackground("android_asset://kg-common-view/sdk__pop_btn_3.png")
                .setFirstBtnText(UIUtil.getString(activity, "kg_privacy_police_cn_disagree"))
                .setSecondBtnBackground("android_asset://kg-common-view/sdk__pop_btn_2.png")
                .setSecondBtnText(UIUtil.getString(activity, "kg_privacy_police_cn_agree"))
                .setMessage(messageSb)
                .setFirstBtnClickListener(new OnKGClickListener<KGHintView>() {
                    @Override
                    public void onClick(KGHintView parent, View view) {
                        // Disagreeing reports -1 and stores nothing, so the next openLocalPrivacy
                        // call shows the dialog again.
                        parent.closeCurrentWindow();
                        privacyCallback.onPrivacyCallback(getResult(-1, "disagree!"));
                    }
                })
                .setSecondBtnClickListener(new OnKGClickListener<KGHintView>() {
                    @Override
                    public void onClick(KGHintView parent, View view) {
                        parent.closeCurrentWindow();
                        privacyCallback.onPrivacyCallback(getResult(0, "allowed!"));
                        // Persisting the flag makes later calls take the early return above.
                        SPUtil.putBool(activity, "SP_CN_PRIVACY_STATES", true);
                    }
                }).show();
    }

    private ForegroundColorSpan getForegroundSpan() {
        // Color given to the three linked ranges so they read as links.
        return new ForegroundColorSpan(Color.parseColor("#4081cc"));
    }

    private ClickableSpan getClickSpan() {
        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The cast relies on the span being attached to the message inside a TextView.
                TextView text = (TextView) widget;
                //将选中的文字颜色变成透明的
                text.setHighlightColor(Color.TRANSPARENT);
                String url = "http://privacy-cdn.example/regist-rules_files/regist-rule.html";
                // All three ranges open this same page; which range was tapped does not change the
                // target.
                PrivacyWebUtils.showPrivacyWeb(KGTools.getActivity(), url);
            }
        };
    }

    /**
     * 国服打开隐私协议界面
     */
    public void openCNLocalPrivacy() {
        // The callback is passed as it is at call time; a later initCallback does not reach this
        // internal call.
        KGCNPrivacyInternal.INSTANCE.openLocalPrivacy(privacyCallback);
    }

    /**
     * 国服更新隐私协议配置
     */
    public void updatePrivacy(final String data) {
        try {
            // baseUrl, gameId and fpid use getString and throw if absent, which jumps to the catch
            // and leaves mConfig unchanged; pkg_channel falls back to an empty string and uiMode
            // to 0.
            JSONObject privacyDataJsonObject = JsonUtil.buildJSONObject(data);
            String baseUrl = privacyDataJsonObject.getString("baseUrl");
            String gameId = privacyDataJsonObject.getString("gameId");
            String fpid = privacyDataJsonObject.getString("fpid");
            String channel = privacyDataJsonObject.optString("pkg_channel");
            int uiMode = privacyDataJsonObject.optInt("uiMode", 0);
            // The region is always "cn" here, whatever the data contains.
            mConfig = new KGConfig(baseUrl, gameId, fpid, "cn");
            mConfig.setPkgChannel(channel);
            mConfig.setUiMode(uiMode);
            // The raw string is forwarded only after mConfig is replaced, so a failure inside this
            // call still leaves the new config in place.
            KGCNPrivacyInternal.INSTANCE.updatePrivacy(data);
        } catch (Exception e) {
            KGLog.e(TAG, "[updatePrivacy|Exception] ==> ", e);
        }
    }

    /**
     * 申请权限
     */
    public void requestPermission(String key){

    }

    /**
     * 恢复账号
     */
    public void restoreAccount(String gameId, String openId, AccountCallback callback) {
        // Delegates to the account-deletion singleton, which owns the callback from here.
        KGAccountDeleteInternal.INSTANCE.restoreAccount(gameId, openId, callback);
    }

    public void openAccountDelete(String gameId, String openId, AccountCallback callback){
        // Same delegation as restoreAccount, but opens the deletion web page instead.
        KGAccountDeleteInternal.INSTANCE.openDeleteAccountWeb(gameId, openId, callback);
    }

    /**
     * 根据key 打开国际服隐私
     */
    public void openGlobalPrivacy(String key) {
        // Delegates with the key unchanged; no config lookup is done in this class.
        KGGlobalPrivacyInternal.INSTANCE.openGlobalPrivacy(key);
    }

    public KGConfig getConfig() {
        // Callers never get null, but before updatePrivacy the config is empty and key lookups
        // find nothing.
        if (mConfig == null) {
            mConfig = new KGConfig();
        }
        return mConfig;
    }

    /**
     * 供内部回调使用
     * @param code -1, 不同意隐私协议
     *             0,  同意隐私协议
     *             1,  点击操作; 已同意过隐私协议
     * */
    public void handlePrivacyCallback(int code, String message) {
        // Unlike the other callers, this path drops the result silently when no callback is
        // registered.
        if (privacyCallback != null) {
            privacyCallback.onPrivacyCallback(getResult(code, message));
        }
    }

    String getResult(int code, String message) {
        // For example, getResult(0, "allowed!") yields a JSON object string with code 0, type
        // "action" and message "allowed!".
        JSONObject result = JsonUtil.put("code", code);
        JsonUtil.put(result, "type", "action");
        JsonUtil.put(result, "message", message);
        return result.toString();
    }

    private void showLoading() {
        // If a loading window is already open, a second one is not stacked on it.
        KGLoadingView loadingView = KGWindowManager.getNativeWindow(KGLoadingView.class);
        if (loadingView != null) {
            return;
        }
        loadingView = KGLoadingView.create(0f);
        // Not cancelable, so the user cannot dismiss it while the agree request is in flight.
        loadingView.setCancelable(false);
        // This identifier and group must match the arguments hideLoading passes to closeWindow.
        loadingView.setWindowIdentifier(KGLoadingView.class.getName());
        loadingView.setWindowGroup(KGPrivacy.class.getName());
        KGTools.showKGView(loadingView);
    }

    private void hideLoading() {
        // Also closed by closeWindowsByGroup in agreePrivacy, so calling both is harmless to the
        // flow.
        KGWindowManager.closeWindow(KGPrivacy.class.getName(), KGLoadingView.class.getName());
    }
}
