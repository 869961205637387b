/*
 * Turns the outcome of a Twilio chat call into user feedback: success shows the stored ok text as
 * a toast, and failure passes the stored error text with the ErrorInfo to the app controller's
 * error display.
 */
package com.renvotec.raven.chat;

import com.renvotec.raven.app.AppController;
import com.twilio.chat.ErrorInfo;
import com.twilio.chat.StatusListener;

class ToastStatusListener extends StatusListener {

    private final String okText;
    private final String errorText;

    ToastStatusListener(String okText, String errorText) {
        this.okText = okText;
        this.errorText = errorText;
    }

    @Override
    public void onSuccess() {
        AppController.get().showToast(okText);
    }

    @Override
    public void onError(ErrorInfo errorInfo) {
        AppController.get().showError(errorText, errorInfo);
    }
}
