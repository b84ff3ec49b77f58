// Stand-in for the host SDK, which no registry serves: prints each message with its level and class.
package com.clarisite.mobile.logging;

public class Logger {

    private final String owner;

    Logger(Class<?> owner) {
        this.owner = owner.getSimpleName();
    }

    public void log(char level, String message) {
        System.out.println(level + " " + owner + ": " + message);
    }
}
