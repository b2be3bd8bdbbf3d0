// Stand-in for the Hyphenate chat SDK: the error a chat call throws, with its code.
package com.hyphenate.exceptions;

public class HyphenateException extends Exception {

    public HyphenateException(String message) {
        super(message);
    }
}
