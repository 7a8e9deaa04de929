/*
 * Opens a URL in a full-screen dialog, with a WebView below a close control. It returns the dialog
 * so that callers such as KGAccountDeleteInternal can react when it closes.
 */
package com.lorlabex.privacy.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PrivacyWebUtils {

    /** Shows the page in a dialog with a close control (id closeButton) above it. */
    public static Dialog showPrivacyWeb(Activity activity, String url) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView close = new TextView(activity);
        close.setId(android.R.id.closeButton);
        close.setText("×");
        close.setTextSize(22);
        close.setOnClickListener(v -> dialog.dismiss());
        root.addView(close);
        WebView webView = new WebView(activity);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to a browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        // A height of 0 with weight 1 gives the WebView all the height below the close control.
        root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        dialog.setContentView(root);
        dialog.show();
        // Sized once it is shown, so the dialog fills the screen.
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        return dialog;
    }
}
