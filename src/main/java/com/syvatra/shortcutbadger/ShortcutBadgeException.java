package com.syvatra.shortcutbadger;

/**
 * Unable to start service to handle badge
 * This exception is no longer thrown.
 */
@Deprecated
public class ShortcutBadgeException extends Exception {

    /**
     * Kept only for compatibility; the message is passed to Exception unchanged.
     */
    public ShortcutBadgeException(String message) {
        super(message);
    }
}
