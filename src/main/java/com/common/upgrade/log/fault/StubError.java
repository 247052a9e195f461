/*
 * Error whose value() throws NullPointerException and whose rethrow() throws this instance.
 */
package com.common.upgrade.log.fault;

public class StubError extends IllegalAccessError {
    public int value() {
        throw null;
    }

    public void rethrow() {
        throw this;
    }
}
