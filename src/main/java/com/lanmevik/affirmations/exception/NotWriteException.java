package com.lanmevik.affirmations.exception;

/**
 * Checked failure that the callers handle by falling back, not by reporting.
 */
public class NotWriteException extends Exception {

    public NotWriteException(String message) {
        super(message);
    }
}
