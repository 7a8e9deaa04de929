// Stand-in for the captcha SDK's configuration, which is not served here.
package com.netease.nis.captcha;

import android.content.Context;

public class CaptchaConfiguration {

    public enum LangType {
        LANG_EN, LANG_JA, LANG_PT, LANG_FR, LANG_ES, LANG_PL, LANG_VI, LANG_ID, LANG_ZH_TW,
        LANG_ZH_CN, LANG_KO, LANG_TR, LANG_TH, LANG_AR, LANG_DE, LANG_RU, LANG_IT
    }

    final Context context;
    final String captchaId;
    final LangType langType;
    final boolean hideCloseButton;
    final boolean touchOutsideDisappear;
    final CaptchaListener listener;

    private CaptchaConfiguration(Builder builder, Context context) {
        this.context = context;
        this.captchaId = builder.captchaId;
        this.langType = builder.langType;
        this.hideCloseButton = builder.hideCloseButton;
        this.touchOutsideDisappear = builder.touchOutsideDisappear;
        this.listener = builder.listener;
    }

    public static class Builder {
        private String captchaId;
        private LangType langType = LangType.LANG_EN;
        private boolean hideCloseButton;
        private boolean touchOutsideDisappear = true;
        private CaptchaListener listener;

        public Builder captchaId(String captchaId) {
            this.captchaId = captchaId;
            return this;
        }

        public Builder languageType(LangType langType) {
            this.langType = langType;
            return this;
        }

        public Builder hideCloseButton(boolean hide) {
            this.hideCloseButton = hide;
            return this;
        }

        public Builder touchOutsideDisappear(boolean disappear) {
            this.touchOutsideDisappear = disappear;
            return this;
        }

        /** The stand-in has no fallback captcha, so this changes nothing. */
        public Builder useDefaultFallback(boolean use) {
            return this;
        }

        public Builder listener(CaptchaListener listener) {
            this.listener = listener;
            return this;
        }

        public CaptchaConfiguration build(Context context) {
            return new CaptchaConfiguration(this, context);
        }
    }
}
