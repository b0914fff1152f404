/*
 * Sends the page's JavaScript console output to the app log at a matching level, and answers two
 * browser requests. Alerts are logged and then confirmed without a dialog unless
 * setJsAlertsEnabled turns dialogs on. Every database quota request is granted.
 */
package com.rennovan.informes.android.sf.web;

import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;

/**
 * DPS implementation of WebChromeClient.
 *
 */
public class DpsWebChromeClient extends WebChromeClient {
    /**
     * False by default, so alerts are confirmed silently until a caller opts in.
     */
    private boolean _jsAlertsEnabled = false;

    @Override
    public boolean onConsoleMessage(ConsoleMessage message) {
        if (ConsoleMessage.MessageLevel.ERROR.equals(message.messageLevel())) {
            DpsLog.e(DpsLogCategory.WEBVIEW, "%s\n    at %s:%s", message.message(), message.sourceId(), message.lineNumber());
        } else if (ConsoleMessage.MessageLevel.LOG.equals(message.messageLevel())) {
            DpsLog.i(DpsLogCategory.WEBVIEW, "%s\n    at %s:%s", message.message(), message.sourceId(), message.lineNumber());
        } else if (ConsoleMessage.MessageLevel.WARNING.equals(message.messageLevel())) {
            DpsLog.w(DpsLogCategory.WEBVIEW, "%s\n    at %s:%s", message.message(), message.sourceId(), message.lineNumber());
        } else {
            // Any level other than error, log or warning, such as tip or debug, goes to the debug
            // log.
            DpsLog.d(DpsLogCategory.WEBVIEW, "%s\n    at %s:%s", message.message(), message.sourceId(), message.lineNumber());
        }

        // Returning true tells the WebView the message was handled, so it does not log the message
        // itself as well.
        return true;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        DpsLog.i(DpsLogCategory.JS_BRIDGE, "Message from JS: \"%s\"", message);
        // With alerts disabled, the alert is confirmed here and true is returned, so no dialog
        // appears. With alerts enabled, false lets the WebView show its default dialog.
        boolean handled = !_jsAlertsEnabled;

        if (handled) {
            result.confirm();
        }

        return handled;
    }

    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota,
                                     long estimatedSize, long totalUsedQuota,
                                     WebStorage.QuotaUpdater quotaUpdater) {
        // Grants twice the page's estimate and ignores the current quota; for example, an estimate
        // of 5 MB yields a 10 MB quota.
        quotaUpdater.updateQuota(estimatedSize * 2);
    }

    public void setJsAlertsEnabled(boolean enableAlerts) {
        _jsAlertsEnabled = enableAlerts;
    }
}
