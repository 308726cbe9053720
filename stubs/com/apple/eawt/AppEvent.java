/*
 * Stand-in for Apple's com.apple.eawt.AppEvent: only the About event type
 * that AboutHandler takes.
 */
package com.apple.eawt;

public class AppEvent {

    public static final class AboutEvent extends AppEvent {
    }
}
