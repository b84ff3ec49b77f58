// Stand-in for the host SDK, which no registry serves: hands out the host's Logger.
package com.clarisite.mobile.logging;

public final class LogFactory {

    private LogFactory() {
    }

    public static Logger getLogger(Class<?> owner) {
        return new Logger(owner);
    }
}
