// Stand-in for the captcha SDK, which is not served here: a plain dialog titled with the
// language, whose verify button passes and whose close control closes. No challenge is solved.
package com.netease.nis.captcha;

import android.app.Dialog;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.UUID;

public class Captcha {

    public enum CloseType {
        USER_CLOSE
    }

    private static final Captcha INSTANCE = new Captcha();
    private CaptchaConfiguration configuration;

    public static Captcha getInstance() {
        return INSTANCE;
    }

    public Captcha init(CaptchaConfiguration configuration) {
        this.configuration = configuration;
        return this;
    }

    public void validate() {
        CaptchaConfiguration config = configuration;
        if (config.captchaId == null || config.captchaId.isEmpty()) {
            config.listener.onError(1004, "captcha id is empty");
            return;
        }
        config.listener.onReady();
        Dialog dialog = new Dialog(config.context);
        dialog.setTitle(config.langType.name());
        dialog.setCanceledOnTouchOutside(config.touchOutsideDisappear);
        LinearLayout root = new LinearLayout(config.context);
        Button verify = new Button(config.context);
        verify.setId(android.R.id.button1);
        verify.setText("Verify");
        verify.setOnClickListener(v -> {
            dialog.dismiss();
            config.listener.onValidate("true", UUID.randomUUID().toString(), "ok");
        });
        root.addView(verify);
        if (!config.hideCloseButton) {
            TextView close = new TextView(config.context);
            close.setId(android.R.id.closeButton);
            close.setText("×");
            close.setOnClickListener(v -> {
                dialog.dismiss();
                config.listener.onClose(CloseType.USER_CLOSE);
            });
            root.addView(close);
        }
        dialog.setContentView(root);
        dialog.show();
    }
}
