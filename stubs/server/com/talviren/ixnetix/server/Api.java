/*
 * Part of the small working stand-in for the app's backend (the real one cannot be had): the shapes
 * an endpoint is written with. A handler reads a Req and returns a Reply (data + the user-visible
 * report) or throws Fail (a non-zero code + report); BackendServer wraps either in the app's
 * envelope {code, message, report, data}.
 */
package com.talviren.ixnetix.server;

final class Api {
    private Api() {
    }

    /** One endpoint. Runs under the state lock, so it may read and change State freely. */
    interface Handler {
        Reply handle(Req req);
    }

    /** A success (code 0): data may be null; report is shown by the app on several screens. */
    record Reply(Object data, String report) {
    }

    static Reply ok(Object data, String report) {
        return new Reply(data, report);
    }

    /** A refusal: code 1 for a plain failure, 10 for a missing or unknown token, others as the app reads them. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        final String report;

        Fail(int code, String report, String message) {
            super(message);
            this.code = code;
            this.report = report;
        }
    }

    static Fail fail(String report, String message) {
        return new Fail(1, report, message);
    }

    static final int TOKEN_INVALID = 10;
}
