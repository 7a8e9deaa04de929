/*
 * Builds a notice dialog entirely in code: a header row with the title and a close control, a
 * message with tappable links, an empty vertical area for subclasses, and a row of two equal-width
 * buttons that stay hidden until they get text. Each setter returns this so callers can chain
 * them, and each one only changes a view or stores a listener. Showing the dialog is left to the
 * caller. Click handlers receive the window itself, so a handler can close it with
 * closeCurrentWindow.
 */
package com.lorlabex.common.view;

import android.graphics.drawable.Drawable;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlabex.common.view.interfaces.OnKGClickListener;
import com.lorlabex.tools.KGLog;

import java.io.InputStream;

/**
 * A notice with a title, a close control, a message whose ClickableSpans respond, and up to two
 * buttons (a button shows once it has text). The views carry the framework ids title,
 * closeButton, message, list (the place for extra content), button1 and button2.
 */
public class KGHintView extends KGWindow {

    /**
     * This 16-character prefix is cut off by loadAsset, and the rest is opened as a path inside
     * the app's assets.
     */
    private static final String ASSET_SCHEME = "android_asset://";

    private final TextView titleView;
    private final TextView messageView;
    private final Button firstBtn;
    private final Button secondBtn;
    /**
     * Protected so that subclasses such as KRPrivacyPopView can add their own rows between the
     * message and the buttons.
     */
    protected final LinearLayout contentLayout;
    private int windowType;
    private OnKGClickListener<KGHintView> firstClick;
    private OnKGClickListener<KGHintView> secondClick;
    private OnKGClickListener<KGHintView> closeClick;

    /**
     * KGTools.init must have run first, because getContext comes from the Dialog built on
     * KGTools.getActivity. The padding values are raw pixels.
     */
    public KGHintView() {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(32, 24, 32, 24);

        LinearLayout header = new LinearLayout(getContext());
        titleView = new TextView(getContext());
        titleView.setId(android.R.id.title);
        titleView.setTextSize(18);
        // A width of 0 with weight 1 lets the title take all the space the close control leaves.
        header.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        TextView closeView = new TextView(getContext());
        closeView.setId(android.R.id.closeButton);
        closeView.setText("×");
        closeView.setTextSize(22);
        // A close listener replaces the default dismiss entirely, so a listener that wants the
        // window gone must close it itself.
        closeView.setOnClickListener(v -> {
            if (closeClick != null) {
                closeClick.onClick(this, v);
            } else {
                closeCurrentWindow();
            }
        });
        header.addView(closeView);
        root.addView(header);

        messageView = new TextView(getContext());
        messageView.setId(android.R.id.message);
        // Without this movement method the ClickableSpans in the message would not receive taps,
        // and KGMessagePrivacyPopViewImp's links need them.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        root.addView(messageView);

        contentLayout = new LinearLayout(getContext());
        contentLayout.setId(android.R.id.list);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        root.addView(contentLayout);

        LinearLayout buttons = new LinearLayout(getContext());
        // With no listener set, a click does nothing and the window stays open.
        firstBtn = addButton(buttons, android.R.id.button1, v -> {
            if (firstClick != null) {
                firstClick.onClick(this, v);
            }
        });
        secondBtn = addButton(buttons, android.R.id.button2, v -> {
            if (secondClick != null) {
                secondClick.onClick(this, v);
            }
        });
        root.addView(buttons);
        setContentView(root);
    }

    private Button addButton(LinearLayout row, int id, View.OnClickListener listener) {
        Button button = new Button(getContext());
        button.setId(id);
        // Starts hidden, so a notice given only one button text shows that single button with
        // weight 1, filling the whole row.
        button.setVisibility(View.GONE);
        button.setOnClickListener(listener);
        row.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    public KGHintView setWindowGroupId(String group) {
        setWindowGroup(group);
        return this;
    }

    public KGHintView setWindowId(String id) {
        setWindowIdentifier(id);
        return this;
    }

    public KGHintView setWindowType(int type) {
        this.windowType = type;
        return this;
    }

    public KGHintView setTitleText(String title) {
        titleView.setText(title);
        return this;
    }

    public KGHintView setMessage(CharSequence message) {
        messageView.setText(message);
        return this;
    }

    public KGHintView setMessageGravity(int gravity) {
        messageView.setGravity(gravity);
        return this;
    }

    public KGHintView setFirstBtnText(String text) {
        // Any text, even an empty string, makes the button visible.
        firstBtn.setText(text);
        firstBtn.setVisibility(View.VISIBLE);
        return this;
    }

    public KGHintView setSecondBtnText(String text) {
        secondBtn.setText(text);
        secondBtn.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * If the asset fails to load, the drawable is null, which removes the button's default
     * background.
     */
    public KGHintView setFirstBtnBackground(String assetPath) {
        firstBtn.setBackground(loadAsset(assetPath));
        return this;
    }

    public KGHintView setSecondBtnBackground(String assetPath) {
        secondBtn.setBackground(loadAsset(assetPath));
        return this;
    }

    public KGHintView setFirstBtnClickListener(OnKGClickListener<KGHintView> listener) {
        this.firstClick = listener;
        return this;
    }

    public KGHintView setSecondBtnClickListener(OnKGClickListener<KGHintView> listener) {
        this.secondClick = listener;
        return this;
    }

    public KGHintView setCloseBtnClickListener(OnKGClickListener<KGHintView> listener) {
        this.closeClick = listener;
        return this;
    }

    /**
     * KGWindow.dismiss also removes the window from KGWindowManager.
     */
    public void closeCurrentWindow() {
        dismiss();
    }

    /** Reads an android_asset://DIR/FILE.png path from the app's assets. */
    private Drawable loadAsset(String path) {
        try (InputStream in = getContext().getAssets().open(path.substring(ASSET_SCHEME.length()))) {
            return Drawable.createFromStream(in, path);
        } catch (Exception e) {
            // The failure is logged with its stack trace, and the caller gets null.
            KGLog.w("[sdk-log-view]", "[KGHintView|loadAsset]==> ", path, e);
            return null;
        }
    }
}
