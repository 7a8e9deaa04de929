/*
 * Fetches the current global privacy policy for a game and decides whether the player must
 * consent. openGlobalPrivacy stores a KGConfig on KGPrivacy and compares the server's policy
 * version with the last agreed version saved in shared preferences. It then either reports
 * "already allowed" or shows one of three popups: a message view when privacy_type is 2, a view
 * built from the "agree" array when that array is non-empty, or a global two-button view. Each
 * outcome goes to KGPrivacy.handlePrivacyCallback with a status (0 agreed, 1 already allowed, 2
 * error, -1 refused before exit). The static BiUtil fields Version, Area and PopType are set
 * before the BiUtil calls that follow them.
 */
package com.lorlabex.privacy;

import android.content.res.Resources;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlabex.common.view.KGHintView;
import com.lorlabex.common.view.interfaces.OnKGClickListener;
import com.lorlabex.privacy.data.PrivacyBean;
import com.lorlabex.privacy.impl.view.KGMessagePrivacyPopViewImp;
import com.lorlabex.privacy.impl.view.KRPrivacyPopView;
import com.lorlabex.privacy.net.ApiManager;
import com.lorlabex.privacy.util.AppUtils;
import com.lorlabex.privacy.util.BiUtil;
import com.lorlabex.privacy.util.PopWindowUtil;
import com.lorlabex.privacy.util.PrivacyWebUtils;
import com.lorlabex.privacy.util.SpanUtil;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.SPUtil;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Enum singleton: INSTANCE is the only instance.
 */
public enum KGGlobalPrivacyInternal {
    INSTANCE;

    private static final String _TAG = "[sdk-log-privacy]";

    /**
     * content is a JSON object holding fpid, gameId, baseUrl, language or lang, uiMode and
     * pkg_channel; missing keys become empty strings, or 0 for uiMode. Any exception before the
     * request is sent is reported as status 4 to checkVersionResult and as status 2 to the
     * callback.
     */
    public void openGlobalPrivacy(String content) {
        try {
            JSONObject contentObject = JsonUtil.buildJSONObject(content);
            String fpid = contentObject.optString("fpid");
            String gameId = contentObject.optString("gameId");
            String baseUrl = contentObject.optString("baseUrl");
            String language = contentObject.optString("language");
            // "language" wins when it is non-empty, otherwise "lang" is used; for example
            // {"language":"","lang":"ko"} gives "ko".
            String lang = TextUtils.isEmpty(language) ? contentObject.optString("lang") : language;
            int uiMode = contentObject.optInt("uiMode", 0);
            String pkgChannel = contentObject.optString("pkg_channel");

            // Replaces any previous config. The response handlers below read the language back
            // from this shared config rather than from the local variable.
            KGPrivacy.getInstance().mConfig = new KGConfig(baseUrl, gameId, fpid, lang);
            KGPrivacy.getInstance().mConfig.setPkgChannel(pkgChannel);
            KGPrivacy.getInstance().mConfig.setUiMode(uiMode);

            // A stored 0 means no version has been agreed on this device yet, which later selects
            // PopType "normal" instead of "update".
            long lastGlobalVersion = SPUtil.getLong(KGTools.getActivity(), "last_global_privacy_version", 0L);
            BiUtil.Version = lastGlobalVersion;
            BiUtil.checkVersionStart(lang);
            // The stored version is sent with the request as a string. The callback runs later, so
            // every branch below reports through KGPrivacy instead of returning a value.
            ApiManager.getGlobalPrivacy(baseUrl, gameId, fpid, lang, pkgChannel, String.valueOf(lastGlobalVersion), new Callback() {
                @Override
                public void onResponse(KGResponse response) {
                    try {
                        KGLog.i(_TAG, "[ApiManager|getUserPrivacy|onResponse]==> ", response.string());

                        JSONObject object = response.toJSONObject();
                        // A missing "code" reads as -1 and is treated like any non-zero code:
                        // Version is reset to -1 and the raw body is reported with status 1.
                        if(object.optInt("code", -1) != 0){
                            String langStr = KGPrivacy.getInstance().mConfig.getLang();
                            String msg = response.string();
                            BiUtil.Version = -1L;
                            BiUtil.checkVersionResult(langStr, 1, msg);
                            KGPrivacy.getInstance().handlePrivacyCallback(2, "server error!" + msg);
                            return;
                        }

                        // getJSONObject throws when "ret" is absent, which lands in the catch
                        // below as status 2.
                        JSONObject retObject = object.getJSONObject("ret");
                        JSONArray jsonArray = retObject.optJSONArray("privacy");

                        long privacyVersion = retObject.optLong("version");
                        String content = retObject.optString("content");
                        String popTitle = retObject.optString("pop_title");
                        String popAgree = retObject.optString("pop_agree");
                        String popDisagree = retObject.optString("pop_disagree");
                        String popAgreeAll = retObject.optString("pop_agree_all");
                        String agreeThenConfirm = retObject.optString("agree_then_confirm");
                        boolean allowed = retObject.optBoolean("allowed");
                        String confirmContent = retObject.optString("confirm_content");
                        String confirmOk = retObject.optString("confirm_do");
                        String confirmNo = retObject.optString("confirm_cancel");
                        JSONArray krAgreeArray = retObject.optJSONArray("agree");

                        List<PrivacyBean> privacyBeans = new ArrayList<>();
                        // A null or empty "privacy" array gives an empty list, so the popup text
                        // then has no link spans.
                        if (jsonArray != null && jsonArray.length() != 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                privacyBeans.add(new PrivacyBean(jsonArray.optJSONObject(i)));
                            }
                        }

                        // Version is set to the server's value before checkVersionResult, so the
                        // success report carries it.
                        BiUtil.Version = privacyVersion;

                        String langStr = KGPrivacy.getInstance().mConfig.getLang();
                        BiUtil.checkVersionResult(langStr, 0, "success");
                        KGConfig config = KGPrivacy.getInstance().getConfig();
                        JSONArray paymentArray = retObject.optJSONArray("payment_privacy");

                        // Both the policy array and the payment array are handed to the shared
                        // config, and tip_message is kept on it as well.
                        config.updatePrivacyBean(jsonArray);
                        config.updatePrivacyBean(paymentArray);
                        config.tipMessage = retObject.optString("tip_message");

                        int privacyType = retObject.optInt("privacy_type", -1);

                        // A popup is needed only when the server version is newer than the stored
                        // one and the server does not already mark the player as allowed. For
                        // example, stored 3 with server 4 and allowed false shows an "update"
                        // popup, and stored 0 gives "normal". Server 4 with stored 4 goes to the
                        // else branch.
                        if (privacyVersion > lastGlobalVersion && !allowed) {
                            BiUtil.PopType = lastGlobalVersion == 0 ? "normal" : "update";

                            // privacy_type 2 takes precedence over the "agree" array check. This
                            // view receives the raw "privacy" array and the version, and this
                            // branch stores no version itself.
                            if(privacyType == 2){
                                BiUtil.Area = "jp";
                                BiUtil.showPopup(langStr);
                                KGTools.showKGView(new KGMessagePrivacyPopViewImp(retObject.getJSONArray("privacy"), privacyVersion));
                                return;
                            }

                            // The three listeners come in the order check-then-agree, agree-all,
                            // refuse. The first agrees only when checkAllAgree returns true;
                            // otherwise it shows the agree_then_confirm text as a toast and leaves
                            // the popup open.
                            if(krAgreeArray != null && krAgreeArray.length() > 0){
                                BiUtil.Area = "kr";
                                BiUtil.showPopup(langStr);
                                openKrFirstPrivacy(popTitle, content, agreeThenConfirm, popAgree, popAgreeAll, privacyBeans, krAgreeArray,
                                        (clickView, button) -> {
                                            if(clickView instanceof KRPrivacyPopView){
                                                boolean allAgree = ((KRPrivacyPopView) clickView).checkAllAgree();
                                                if(allAgree){
                                                    BiUtil.click("agree", langStr);

                                                    KGPrivacy.getInstance().handlePrivacyCallback(0, "agree privacy");
                                                    clickView.closeCurrentWindow();
                                                    // record this agreed version
                                                    SPUtil.putLong(KGTools.getActivity(), "last_global_privacy_version", privacyVersion);
                                                } else {
                                                    Toast.makeText(KGTools.getActivity(), agreeThenConfirm, Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        },
                                        (view, button) -> {
                                            BiUtil.click("agree_all", langStr);

                                            KGPrivacy.getInstance().handlePrivacyCallback(0, "agree privacy");
                                            view.closeCurrentWindow();
                                            // record this agreed version
                                            SPUtil.putLong(KGTools.getActivity(), "last_global_privacy_version", privacyVersion);
                                        },
                                        (view, button) -> {
                                            BiUtil.click("refuse", langStr);
                                            // Refusing asks for confirmation first. Confirm
                                            // reports -1 and exits the app, while cancel and the
                                            // third listener only close the confirmation view.
                                            // Here the texts are passed as confirm_do, then
                                            // confirm_cancel.
                                            PopWindowUtil.showExitAppView(popTitle, confirmContent, true, confirmOk, confirmNo,
                                                    (v, exitButton) -> {
                                                        BiUtil.click("confirm", langStr);
                                                        v.closeCurrentWindow();
                                                        KGPrivacy.getInstance().handlePrivacyCallback(-1, "disagree!");
                                                        AppUtils.exitApp();
                                                    },
                                                    (v, exitButton) -> {
                                                        BiUtil.click("cancel", langStr);
                                                        v.closeCurrentWindow();
                                                    },
                                                    (v, exitButton) -> {
                                                        BiUtil.click("cancel", langStr);
                                                        v.closeCurrentWindow();
                                                    });
                                        });
                                return;
                            }

                            BiUtil.Area = "global";
                            BiUtil.showPopup(langStr);
                            // The disagree text and listener come first and the agree pair second,
                            // matching openFirstPrivacy's pairing of firstText with negativeClick
                            // and secondText with positiveClick.
                            openFirstPrivacy(popTitle, content, agreeThenConfirm, popDisagree, popAgree, privacyBeans, krAgreeArray,
                                    (view, button) -> {
                                        BiUtil.click("refuse", langStr);
                                        // The button texts go in as confirm_cancel, then
                                        // confirm_do, the reverse of the branch above. The
                                        // listeners follow the same order, so each text keeps its
                                        // action, and no third listener is given.
                                        PopWindowUtil.showExitAppView(popTitle, confirmContent, true, confirmNo, confirmOk,
                                                (v, exitButton) -> {
                                                    BiUtil.click("cancel", langStr);
                                                    v.closeCurrentWindow();
                                                },
                                                (v, exitButton) -> {
                                                    BiUtil.click("confirm", langStr);
                                                    v.closeCurrentWindow();
                                                    KGPrivacy.getInstance().handlePrivacyCallback(-1, "disagree!");
                                                    AppUtils.exitApp();
                                                },
                                                null);
                                    },
                                    (view, button) -> {
                                        BiUtil.click("agree", langStr);
                                        KGPrivacy.getInstance().handlePrivacyCallback(0, "agree privacy");
                                        // Saving privacyVersion after agreeing stops this same
                                        // version from triggering a popup on later calls; refusing
                                        // or leaving the popup unanswered saves nothing.
                                        view.closeCurrentWindow();
                                        // record this agreed version
                                        SPUtil.putLong(KGTools.getActivity(), "last_global_privacy_version", privacyVersion);
                                    });

                        } else {
                            // When the server reports allowed, the version is also recorded so
                            // later calls compare against it. When the version is merely not
                            // newer, the stored value is left unchanged.
                            if(allowed){
                                // record this agreed version
                                SPUtil.putLong(KGTools.getActivity(), "last_global_privacy_version", privacyVersion);
                            }

                            // Area follows the same precedence as the popup branches (jp, then kr,
                            // then global), so the reported values match even though no popup is
                            // shown.
                            if(privacyType == 2){
                                BiUtil.Area = "jp";
                            } else if(krAgreeArray != null && krAgreeArray.length() > 0){
                                BiUtil.Area = "kr";
                            } else {
                                BiUtil.Area = "global";
                            }
                            BiUtil.PopType = "pass";
                            BiUtil.showPopup(langStr);

                            // Status 1 tells the host that no consent step was needed.
                            KGPrivacy.getInstance().handlePrivacyCallback(1, "already allowed!");
                        }

                    } catch (Exception e) {
                        // Parsing failures land here, including a missing "ret" or a privacy_type
                        // 2 response without a "privacy" array. They are reported as status 2 with
                        // the raw body.
                        KGLog.e(_TAG, "[ApiManager|getUserPrivacy|onResponse|Exception] ==> ", e);

                        String langStr = KGPrivacy.getInstance().mConfig.getLang();
                        String msg = response.string();
                        BiUtil.Version = -1L;
                        BiUtil.checkVersionResult(langStr, 2, msg);
                        KGPrivacy.getInstance().handlePrivacyCallback(2, "server error!");
                    }
                }

                @Override
                public void onError(KGResponse response) {
                    // A request failure is reported as status 3 to checkVersionResult and as 2 to
                    // the callback, using the response's toString as the message.
                    KGLog.e(_TAG, "[openPrivacy|getUserPrivacy|onError]==>" + response.toString());

                    String langStr = KGPrivacy.getInstance().mConfig.getLang();
                    String msg = response.toString();
                    BiUtil.Version = -1L;
                    BiUtil.checkVersionResult(langStr, 3, msg);
                    KGPrivacy.getInstance().handlePrivacyCallback(2, "server error!");
                }
            });

        } catch (Exception e) {
            KGLog.e(_TAG, "[openPrivacy] ==> param error!" + content, e);

            BiUtil.Version = -1L;
            KGConfig config = KGPrivacy.getInstance().mConfig;
            // mConfig is null if the exception happened before it was first set, so the device
            // locale's language stands in for the config language.
            String langStr = config == null ? Locale.getDefault().getLanguage() : config.getLang();
            BiUtil.checkVersionResult(langStr, 4, e.toString());
            KGPrivacy.getInstance().handlePrivacyCallback(2, "param error!");
        }
    }

    /**
     * Turns each PrivacyBean's value text in content into a clickable link coloured "#4081cc",
     * then shows the popup. krJsonArray is passed on to the view, and the three listeners keep the
     * order optional agree, agree all, refuse.
     */
    private void openKrFirstPrivacy(String title, CharSequence content, String positiveAgreeText,
                            String firstText, String secondText,
                            List<PrivacyBean> privacyBeans, JSONArray krJsonArray, OnKGClickListener<KGHintView> optionalAgreeClick,
                            OnKGClickListener<KGHintView> positiveClick,
                            OnKGClickListener<KGHintView> negativeClick){

        SpannableString spannableString = new SpannableString(content);
        for (int i = 0; i < privacyBeans.size(); i++) {
            PrivacyBean privacyBean = privacyBeans.get(i);
            // A click opens the bean's link in the privacy web view and reports the bean's key
            // with the current config language. The transparent highlight removes the colour the
            // TextView would otherwise draw over the tapped span.
            SpanUtil.appendSpan(spannableString, privacyBean.getValue(), new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    TextView textView = (TextView) widget;
                    textView.setHighlightColor(Color.TRANSPARENT);
                    PrivacyWebUtils.showPrivacyWeb(KGTools.getActivity(), privacyBean.getLink());

                    String lang = KGPrivacy.getInstance().mConfig.getLang();
                    BiUtil.click(privacyBean.getKey(), lang);
                }
            });
            SpanUtil.appendSpan(spannableString, privacyBean.getValue(), new ForegroundColorSpan(Color.parseColor("#4081cc")));
        }

        PopWindowUtil.showKrPrivacyView(title, spannableString, positiveAgreeText, false, firstText, secondText, krJsonArray, optionalAgreeClick, positiveClick, negativeClick);
    }

    /**
     * Builds the spans the same way as openKrFirstPrivacy, but the link colour can come from the
     * app's resources. The global view receives firstText with negativeClick and secondText with
     * positiveClick.
     */
    private void openFirstPrivacy(String title, CharSequence content, String positiveAgreeText,
                                 String firstText, String secondText,
                                 List<PrivacyBean> privacyBeans, JSONArray krJsonArray, OnKGClickListener<KGHintView> negativeClick,
                                 OnKGClickListener<KGHintView> positiveClick){

        SpannableString spannableString = new SpannableString(content);
        int linkTextColor;
        Resources resources = KGTools.getAppContext().getResources();

        try {
            // getIdentifier returns 0 when the package defines no kg_privacy_link_text_color
            // resource, so defining it overrides the link colour. Otherwise, or if the lookup
            // throws, the default "#4081cc" is used.
            int colorId = resources.getIdentifier("kg_privacy_link_text_color", "color", KGTools.pkgName);
            linkTextColor = colorId > 0 ? resources.getColor(colorId) : Color.parseColor("#4081cc");
        } catch (Exception ignore) {
            linkTextColor = Color.parseColor("#4081cc");
        }

        for (int i = 0; i < privacyBeans.size(); i++) {
            PrivacyBean privacyBean = privacyBeans.get(i);
            SpanUtil.appendSpan(spannableString, privacyBean.getValue(), new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    TextView textView = (TextView) widget;
                    textView.setHighlightColor(Color.TRANSPARENT);
                    PrivacyWebUtils.showPrivacyWeb(KGTools.getActivity(), privacyBean.getLink());
                    String lang = KGPrivacy.getInstance().mConfig.getLang();
                    BiUtil.click(privacyBean.getKey(), lang);
                }
            });
            SpanUtil.appendSpan(spannableString, privacyBean.getValue(), new ForegroundColorSpan(linkTextColor));
        }

        PopWindowUtil.showGlobalView(title, spannableString, false, firstText, secondText, negativeClick, positiveClick);
    }
}
