/*
 * Small stand-in for the CC component bus library (com.billy.cc.core.component), written from the app's calls.
 * Only the members the app uses, under the library's names.
 */
package com.billy.cc.core.component;

/** Receives the result of {@link CC#callAsync(IComponentCallback)}, on the main thread. */
public interface IComponentCallback {

    void onResult(CC cc, CCResult result);
}
