/*
 * Unchecked exception that carries only a message, so callers need no throws clause.
 */
package com.wellatec.exception;

public class APlusException extends RuntimeException {
    public APlusException(String msg) {
        super(msg);
    }
}
