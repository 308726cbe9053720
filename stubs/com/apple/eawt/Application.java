/*
 * Stand-in for Apple's com.apple.eawt.Application (the macOS application
 * menu), which these machines lack.  It only keeps the About handler that the
 * program registers; nothing here shows a menu or calls the handler.
 */
package com.apple.eawt;

public class Application {

    private static final Application application = new Application();

    private AboutHandler aboutHandler;

    public static Application getApplication() {
        return application;
    }

    public void setAboutHandler(AboutHandler handler) {
        aboutHandler = handler;
    }
}
