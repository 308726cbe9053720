/*
 * Stand-in for Apple's com.apple.eawt.AboutHandler: the handler the macOS
 * application menu calls for its About item.
 */
package com.apple.eawt;

public interface AboutHandler {

    void handleAbout(AppEvent.AboutEvent event);
}
