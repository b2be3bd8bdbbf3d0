/*
 * Small stand-in for the CC component bus library (com.billy.cc.core.component), written from the app's calls.
 * Only the members the app uses, under the library's names.
 */
package com.billy.cc.core.component;

/** A component reachable on the bus under {@link #getName()}; registered with {@link CC#registerComponent}. */
public interface IComponent {

    String getName();

    /**
     * Handles one call. The component answers with {@link CC#sendCCResult(String, CCResult)}; it returns true
     * when that answer is sent later (possibly from another thread), false when it has been sent already (or
     * never will be, which the caller sees as an error result).
     */
    boolean onCall(CC cc);
}
