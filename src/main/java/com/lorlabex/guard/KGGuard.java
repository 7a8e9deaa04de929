/*
 * Connects a host layer to three security SDKs: device fingerprinting, an anti-fraud device id and
 * event tracker, and an interactive captcha. initWithConfig must run first, because it stores the
 * single OnGuardCallback that later results are reported through. sendMessageToSdk then dispatches
 * JSON commands by their "method" field. Each result reaches the callback as a JSONObject with
 * "code" (0 for success or one of the ERROR_ constants), "message", a "type" tag naming the
 * source, and sometimes a "data" or "validate" payload. Captcha display is moved onto the UI
 * thread before the view is built.
 */
package com.lorlabex.guard;

import com.fun.sdk.base.FunSdk;
import com.funplus.device.fingerprint.DeviceFingerCallback;
import com.funplus.device.fingerprint.FPDeviceFinger;
import com.ishumei.smantifraud.SmAntiFraud;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.ThreadUtil;
import com.netease.nis.captcha.Captcha;
import com.netease.nis.captcha.CaptchaConfiguration;
import com.netease.nis.captcha.CaptchaListener;

import org.json.JSONObject;

public final class KGGuard {

    /**
     * Created lazily by Instance() and shared by all callers, so mCallback holds only the most
     * recent callback passed to initWithConfig.
     */
    private static KGGuard INSTANCE;
    public static final String _TAG = "[sdk-log-guard]";
    /**
     * Replaced on each initWithConfig call and read by every SDK listener below; the captcha
     * listeners skip reporting while it is null.
     */
    private OnGuardCallback mCallback;

    /**
     * Values for the "code" field; success is 0, which is not declared here. ERROR_UNKNOWN is also
     * the fallback for any captcha error code that the mapping in onError does not list.
     */
    public static final int ERROR_UNKNOWN = 1000;
    public static final int ERROR_INIT_FAILED = 1001;
    public static final int ERROR_TIMEOUT = 1002;
    public static final int ERROR_NO_NETWORK = 1003;
    public static final int ERROR_REQUEST_GET = 1004;
    public static final int ERROR_VALIDATE = 1005;
    public static final int ERROR_SM_GET_VALUE = 1006;

    /**
     * The unsynchronized test skips the lock once the instance exists. The second test inside the
     * lock stops two threads that both saw null from creating two instances.
     */
    public static KGGuard Instance() {
        if (null == INSTANCE) {
            synchronized (KGGuard.class) {
                if (null == INSTANCE) {
                    INSTANCE = new KGGuard();
                }
            }
        }

        return INSTANCE;
    }

    /**
     * message is passed unchanged to FPDeviceFinger as its configuration, and the current activity
     * is handed to FunSdk before initialisation. Results arrive asynchronously through the three
     * listener methods. A failure reports ERROR_INIT_FAILED with the SDK's error text under the
     * same "fp_deviceId" type that a success uses, so the receiver must check "code" to tell them
     * apart.
     */
    public void initWithConfig(String message, OnGuardCallback callback) {
        KGLog.i(_TAG,"[KGGuard|initWithConfig]==> config: ", message);
        this.mCallback = callback;
        FunSdk.setActivity(KGTools.getActivity());
        FPDeviceFinger.initDeviceFinger(message, new DeviceFingerCallback() {
            @Override
            public void onDeviceId(String deviceId) {
                JSONObject data = new JSONObject();
                JsonUtil.put(data, "code", 0);
                JsonUtil.put(data, "message", "ok");
                JsonUtil.put(data, "data", deviceId);
                JsonUtil.put(data, "type", "fp_deviceId");
                mCallback.onCallback(data);
            }

            @Override
            public void onDeviceToken(String deviceToken) {
                JSONObject data = new JSONObject();
                JsonUtil.put(data, "code", 0);
                JsonUtil.put(data, "message", "ok");
                JsonUtil.put(data, "data", deviceToken);
                JsonUtil.put(data, "type", "sm_device_id");
                mCallback.onCallback(data);
            }

            @Override
            public void onError(String error) {
                KGLog.d(_TAG, "FPDeviceFinger onError:" + error);
                JSONObject data = new JSONObject();
                JsonUtil.put(data, "code", ERROR_INIT_FAILED);
                JsonUtil.put(data, "message", error);
                JsonUtil.put(data, "type", "fp_deviceId");
                mCallback.onCallback(data);
            }
        });
    }

    /**
     * Expects JSON such as {"method":"displayCaptcha","parameters":{...}}. A missing "method", or
     * a missing "parameters" object for displayCaptcha or smTrack's outer parse, throws a
     * JSONException that the outer catch only logs. An unrecognised method falls through with no
     * callback.
     */
    public void sendMessageToSdk(String message){
        JSONObject jsonObject = JsonUtil.buildJSONObject(message);
        try {
            String method = jsonObject.getString("method");
            if ("displayCaptcha".equals(method)) {
                JSONObject parameters = jsonObject.getJSONObject("parameters");
                // Defaults are an empty captcha id, a hidden close button and English. For example
                // {"lang":"ja"} maps to LANG_JA, while {"lang":"xx"} falls back to LANG_EN.
                String captchaId = parameters.optString("captchaId", "");
                boolean isHideCloseBtn = parameters.optBoolean("isHideCloseButton", true);
                String gameLang = parameters.optString("lang", "en");
                final CaptchaConfiguration.LangType langType = getLangTypeFromGameLang(gameLang);

                // The captcha view must be created and shown on the UI thread; parameter parsing
                // stays on the calling thread.
                ThreadUtil.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        showVerificationCode(captchaId, isHideCloseBtn, langType);
                    }
                });

            } else if ("getSmDeviceId".equals(method)) {
                // Exceptions thrown synchronously by getDeviceId are reported as
                // ERROR_SM_GET_VALUE under the same "sm_device_id" type as a success. Anything
                // that goes wrong after the call returns is not caught here.
                try {
                    SmAntiFraud.getDeviceId(new SmAntiFraud.IDeviceIdCallback() {
                        @Override
                        public void onResult(String deviceId) {
                            JSONObject data = new JSONObject();
                            JsonUtil.put(data, "code", 0);
                            JsonUtil.put(data, "message", "ok");
                            JsonUtil.put(data, "data", deviceId);
                            JsonUtil.put(data, "type", "sm_device_id");
                            mCallback.onCallback(data);
                        }
                    });
                } catch (Throwable t) {
                    KGLog.w(_TAG, "[KGGuard|sendMessageToSdk|getSmDeviceId]==> getSmDeviceId failed", t);

                    JSONObject data = new JSONObject();
                    JsonUtil.put(data, "code", ERROR_SM_GET_VALUE);
                    JsonUtil.put(data, "message", t.getMessage());
                    JsonUtil.put(data, "type", "sm_device_id");
                    mCallback.onCallback(data);
                }

            } else if ("smTrack".equals(method)) {
                // Tracking sends nothing back: failures are only logged and no callback is made.
                // An absent eventId or viewId becomes an empty string through optString.
                try {
                    JSONObject parameters = jsonObject.getJSONObject("parameters");
                    String eventId = parameters.optString("eventId");
                    String viewId = parameters.optString("viewId");
                    SmAntiFraud.track(eventId, viewId,null);
                } catch (Throwable t) {
                    KGLog.w(_TAG, "[KGGuard|sendMessageToSdk|smTrack]==> smTrack failed", t);
                }
            }
        } catch (Exception e) {
            KGLog.e(_TAG, "[KGGuard|sendMessageToSdk]==> parse message failed", e);
        }
    }

    /**
     * Builds the captcha configuration against the current activity; init must receive the
     * configuration before validate starts the challenge. Tapping outside does not dismiss the
     * view, and the library's default fallback is switched off. Only onValidate and onError report
     * to the callback, while onReady and onClose just log, so closing the captcha produces no
     * result.
     */
    public void showVerificationCode(String cid, boolean isHideCloseButton, CaptchaConfiguration.LangType langType){
        CaptchaConfiguration configuration = new CaptchaConfiguration.Builder()
                .captchaId(cid)
                .languageType(langType)
                .hideCloseButton(isHideCloseButton)
                .touchOutsideDisappear(false)
                .useDefaultFallback(false)
                .listener(new CaptchaListener() {
                    @Override
                    public void onReady() {
                        KGLog.i(_TAG, "[KGGuard|showVerificationCode]==> onReady");
                    }

                    @Override
                    public void onValidate(String result, String validate, String msg) {
                        KGLog.i_F(_TAG,"[KGGuard|showVerificationCode|onValidate]==> result:{0}, validate:{1}, msg:{2}",result, validate, msg);

                        if(mCallback == null){
                            return;
                        }

                        // The result text is compared with "true" ignoring case, so "True" or
                        // "TRUE" count as success and carry the validate token. Any other value is
                        // reported as ERROR_VALIDATE without that token.
                        if("true".equals(result.toLowerCase())){
                            JSONObject data = new JSONObject();
                            JsonUtil.put(data, "code", 0);
                            JsonUtil.put(data, "message", msg);
                            JsonUtil.put(data, "validate", validate);
                            JsonUtil.put(data, "type", "verification_success");
                            mCallback.onCallback(data);

                        } else {
                            JSONObject data = new JSONObject();
                            JsonUtil.put(data, "code", ERROR_VALIDATE);
                            JsonUtil.put(data, "message", msg);
                            JsonUtil.put(data, "type", "verification_error");
                            mCallback.onCallback(data);
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        KGLog.e_F(_TAG,"[KGGuard|showVerificationCode|onError]==> code: {0}, msg: {1}", code, msg);

                        if(mCallback == null){
                            return;
                        }

                        // map captcha SDK error codes to guard error codes
                        int errorCode = ERROR_UNKNOWN;
                        // For example, library code 503 becomes ERROR_TIMEOUT (1002) and 2001
                        // becomes ERROR_NO_NETWORK (1003). An unlisted code such as 400 stays
                        // ERROR_UNKNOWN (1000), and the library's own code then survives only in
                        // the log line above.
                        switch (code){
                            case 501:
                                errorCode = ERROR_REQUEST_GET;
                                break;
                            case 502:
                            case 503:
                                errorCode = ERROR_TIMEOUT;
                                break;
                            case 1004:
                                errorCode = ERROR_INIT_FAILED;
                                break;
                            case 2001:
                                errorCode = ERROR_NO_NETWORK;
                                break;
                        }

                        JSONObject data = new JSONObject();
                        JsonUtil.put(data, "code", errorCode);
                        JsonUtil.put(data, "message", msg);
                        JsonUtil.put(data, "type", "verification_error");
                        mCallback.onCallback(data);
                    }

                    @Override
                    public void onClose(Captcha.CloseType closeType) {
                        KGLog.i(_TAG,"[KGGuard|showVerificationCode|onClose]==> closeType: ", closeType);
                    }
                }).build(KGTools.getActivity());
        Captcha.getInstance().init(configuration).validate();
    }

    /**
     * Matches the game language tag exactly and case-sensitively. "zh-TW" works, but "zh-tw" or
     * "zh_TW" fall to the English default, as does any unsupported language.
     */
    private CaptchaConfiguration.LangType getLangTypeFromGameLang(String gameLang) {
        switch (gameLang) {
            case "en":
                return CaptchaConfiguration.LangType.LANG_EN;
            case "ja":
                return CaptchaConfiguration.LangType.LANG_JA;
            case "pt":
                return CaptchaConfiguration.LangType.LANG_PT;
            case "fr":
                return CaptchaConfiguration.LangType.LANG_FR;
            case "es":
                return CaptchaConfiguration.LangType.LANG_ES;
            case "pl":
                return CaptchaConfiguration.LangType.LANG_PL;
            case "vi":
                return CaptchaConfiguration.LangType.LANG_VI;
            case "id":
                return CaptchaConfiguration.LangType.LANG_ID;
            case "zh-TW":
                return CaptchaConfiguration.LangType.LANG_ZH_TW;
            case "zh-CN":
                return CaptchaConfiguration.LangType.LANG_ZH_CN;
            case "ko":
                return CaptchaConfiguration.LangType.LANG_KO;
            case "tr":
                return CaptchaConfiguration.LangType.LANG_TR;
            case "th":
                return CaptchaConfiguration.LangType.LANG_TH;
            case "ar":
                return CaptchaConfiguration.LangType.LANG_AR;
            case "de":
                return CaptchaConfiguration.LangType.LANG_DE;
            case "ru":
                return CaptchaConfiguration.LangType.LANG_RU;
            case "it":
                return CaptchaConfiguration.LangType.LANG_IT;

            default:
                return CaptchaConfiguration.LangType.LANG_EN;
        }
    }
}
