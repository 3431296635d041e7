/*
 * Shows a web page whose JavaScript alerts appear as a native dialog, and closes the screen both
 * on Back and when that dialog's OK button is pressed.
 */
package com.dorlania.mobile3.academic.web;

import android.content.DialogInterface;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.ui.WebViewActivity;

public class TeacherHomepageActivity extends WebViewActivity {

    @Override
    public final void configureWebView(WebView webView) {
        super.configureWebView(webView);
        webView.setWebChromeClient(new JsAlertChromeClient());
    }

    @Override
    public void onBackPressed() {
        // Finishes directly instead of going through the base class's Back handling.
        super.finish();
    }

    final class JsAlertChromeClient extends ChromeClient {
        @Override
        public final boolean onJsAlert(WebView view, String url, String
                message, JsResult result) {
            new android.support.v7.app.AlertDialog.Builder(TeacherHomepageActivity.this)
                    .setTitle("提示")
                    .setMessage(message)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int
                                which) {
                            TeacherHomepageActivity.this.onBackPressed();
                        }
                    })
                    .create()
                    .show();
            // The alert is confirmed at once, so the page's script continues without waiting for
            // the dialog. Returning true tells the WebView the alert was handled, so it does not
            // show its own.
            result.confirm();
            return true;
        }
    }
}
