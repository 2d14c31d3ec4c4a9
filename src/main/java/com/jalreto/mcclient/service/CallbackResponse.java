package com.jalreto.mcclient.service;

/**
 * The outcome of reading a callback server's answer with {@link ContentParser}.
 */
final class CallbackResponse {

    private final boolean success;

    CallbackResponse(boolean success) {
        this.success = success;
    }

    /** @return true when the server answered 200 with a non-empty body */
    final boolean isSuccess() {
        return success;
    }
}
