/*
 * Static builders for the SDK's two-button pop-ups. Each one creates a view, puts it in the
 * KGPrivacy window group under a window id named after the view class, and sets the title, button
 * texts, asset backgrounds, message and click listeners. It then optionally centers the message,
 * shows the view and returns it so the caller can keep control of it. The variants differ only in
 * the view class, whether window type 1 is set, the first button's background, and when a close
 * listener is attached.
 */
package com.lorlabex.privacy.util;

import android.view.Gravity;

import com.lorlabex.common.view.KGHintView;
import com.lorlabex.common.view.interfaces.OnKGClickListener;
import com.lorlabex.privacy.KGPrivacy;
import com.lorlabex.privacy.impl.view.ExitAppPopView;
import com.lorlabex.privacy.impl.view.GlobalPrivacyPopView;
import com.lorlabex.privacy.impl.view.KGLocalPrivacyPopView;
import com.lorlabex.privacy.impl.view.KRPrivacyPopView;

import org.json.JSONArray;

public class PopWindowUtil {

    /**
     * 显示退出游戏提示框
     */
    public static ExitAppPopView showExitAppView(String title, CharSequence message, boolean center,
                                                 String firstText, String secondText,
                                                 OnKGClickListener<KGHintView> firstClick,
                                                 OnKGClickListener<KGHintView> secondClick,
                                                 OnKGClickListener<KGHintView> closeClick) {

        // The view is configured fully before show, so the first frame already has every text and
        // listener.
        ExitAppPopView view = new ExitAppPopView();
        // Window type 1 is set here and in the first showPrivacyView only; the other builders keep
        // the view's default type.
        view.setWindowType(1);
        // Sharing KGPrivacy's group lets its closeWindowsByGroup dismiss this pop-up along with
        // the privacy windows.
        view.setWindowGroupId(KGPrivacy.class.getName())
                .setWindowId(ExitAppPopView.class.getName())
                .setTitleText(title)
                .setFirstBtnBackground("android_asset://kg-common-view/sdk__pop_btn_3.png")
                .setFirstBtnText(firstText)
                .setSecondBtnBackground("android_asset://kg-common-view/sdk__pop_btn_2.png")
                .setSecondBtnText(secondText)
                .setMessage(message)
                .setFirstBtnClickListener(firstClick)
                .setSecondBtnClickListener(secondClick);
        // false does not force any gravity; it leaves the view's default alignment.
        if (center) {
            view.setMessageGravity(Gravity.CENTER);
        }
        // The close button listener is attached only when one is supplied.
        if (closeClick != null) {
            view.setCloseBtnClickListener(closeClick);
        }
        view.show();
        // Returned after show, so the caller can close or update the visible window.
        return view;
    }

    /**
     * 显示客户端隐私协议弹窗
     */
    @Deprecated
    public static KGLocalPrivacyPopView showPrivacyView(String title, CharSequence message, boolean center,
                                                        String firstText, String secondText,
                                                        OnKGClickListener<KGHintView> firstClick,
                                                        OnKGClickListener<KGHintView> secondClick,
                                                        OnKGClickListener<KGHintView> closeClick) {

        // Same configuration as showExitAppView, but built on the local privacy view class and
        // window id.
        KGLocalPrivacyPopView view = new KGLocalPrivacyPopView();
        view.setWindowType(1);
        view.setWindowGroupId(KGPrivacy.class.getName())
                .setWindowId(KGLocalPrivacyPopView.class.getName())
                .setTitleText(title)
                .setFirstBtnBackground("android_asset://kg-common-view/sdk__pop_btn_3.png")
                .setFirstBtnText(firstText)
                .setSecondBtnBackground("android_asset://kg-common-view/sdk__pop_btn_2.png")
                .setSecondBtnText(secondText)
                .setMessage(message)
                .setFirstBtnClickListener(firstClick)
                .setSecondBtnClickListener(secondClick);
        if (center) {
            view.setMessageGravity(Gravity.CENTER);
        }
        if (closeClick != null) {
            view.setCloseBtnClickListener(closeClick);
        }
        view.show();
        return view;
    }

    @Deprecated
    public static KGLocalPrivacyPopView showPrivacyView(String title, CharSequence message, String alwaysGone, boolean center,
                                                        String firstText, String secondText, JSONArray privacys,
                                                        OnKGClickListener<KGHintView> firstClick,
                                                        OnKGClickListener<KGHintView> secondClick) {

        // Unlike the other overload, no window type is set and no close listener is ever attached.
        KGLocalPrivacyPopView view = new KGLocalPrivacyPopView();
        view.setWindowGroupId(KGPrivacy.class.getName())
                .setWindowId(KGLocalPrivacyPopView.class.getName())
                .setTitleText(title)
                .setFirstBtnBackground("android_asset://kg-common-view/sdk__pop_btn_3.png")
                .setFirstBtnText(firstText)
                .setSecondBtnBackground("android_asset://kg-common-view/sdk__pop_btn_2.png")
                .setSecondBtnText(secondText)
                .setMessage(message)
                .setFirstBtnClickListener(firstClick)
                .setSecondBtnClickListener(secondClick);
        if (center) {
            view.setMessageGravity(Gravity.CENTER);
        }
        view.show();
        return view;
    }

    /**
     * 显示国际服隐私协议弹窗
     */
    public static GlobalPrivacyPopView showGlobalView(String title, CharSequence message, boolean center,
                                                      String firstText, String secondText,
                                                      OnKGClickListener<KGHintView> firstClick,
                                                      OnKGClickListener<KGHintView> secondClick) {

        // Neither a window type nor a close listener is set for the global pop-up.
        GlobalPrivacyPopView view = new GlobalPrivacyPopView();

        view.setWindowGroupId(KGPrivacy.class.getName())
                .setWindowId(GlobalPrivacyPopView.class.getName())
                .setTitleText(title)
                .setFirstBtnBackground("android_asset://kg-common-view/sdk__pop_btn_3.png")
                .setFirstBtnText(firstText)
                .setSecondBtnBackground("android_asset://kg-common-view/sdk__pop_btn_2.png")
                .setSecondBtnText(secondText)
                .setMessage(message)
                .setFirstBtnClickListener(firstClick)
                .setSecondBtnClickListener(secondClick);
        if (center) {
            view.setMessageGravity(Gravity.CENTER);
        }
        view.show();
        return view;
    }

    public static KRPrivacyPopView showKrPrivacyView(String title, CharSequence message, String alwaysGone, boolean center,
                                                     String firstText, String secondText, JSONArray privacys,
                                                     OnKGClickListener<KGHintView> firstClick,
                                                     OnKGClickListener<KGHintView> secondClick,
                                                     OnKGClickListener<KGHintView> closeClick) {

        // The first button uses the pop_btn_1 asset, whereas the other builders use pop_btn_3.
        KRPrivacyPopView view = new KRPrivacyPopView();
        view.setWindowGroupId(KGPrivacy.class.getName())
                .setWindowId(KRPrivacyPopView.class.getName())
                .setTitleText(title)
                .setFirstBtnBackground("android_asset://kg-common-view/sdk__pop_btn_1.png")
                .setFirstBtnText(firstText)
                .setSecondBtnBackground("android_asset://kg-common-view/sdk__pop_btn_2.png")
                .setSecondBtnText(secondText)
                .setMessage(message)
                .setFirstBtnClickListener(firstClick)
                .setSecondBtnClickListener(secondClick);
        if (center) {
            view.setMessageGravity(Gravity.CENTER);
        }
        // The list and the close listener are set together and only for a non-empty array; with
        // null or an empty array, closeClick is ignored.
        if (privacys != null && privacys.length() > 0) {
            view.setPrivacyList(privacys);
            view.setCloseBtnClickListener(closeClick);
        }
        // Shown after the optional list, so the list is present when the window appears.
        view.show();
        return view;
    }
}
