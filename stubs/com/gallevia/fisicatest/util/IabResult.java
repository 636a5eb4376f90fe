// Stand-in for the in-app billing helper: the outcome of a billing call and its message.
package com.gallevia.fisicatest.util;

public class IabResult {

    private final boolean success;
    private final String message;

    IabResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isFailure() {
        return !success;
    }

    @Override
    public String toString() {
        return message;
    }
}
