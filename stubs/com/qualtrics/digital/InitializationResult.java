// Stand-in for the Qualtrics survey SDK (not served by the registry): the result of starting a project.
package com.qualtrics.digital;

public class InitializationResult {

    private final boolean passed;
    private final String message;

    public InitializationResult(boolean passed, String message) {
        this.passed = passed;
        this.message = message;
    }

    public boolean passed() {
        return passed;
    }

    public String getMessage() {
        return message;
    }
}
