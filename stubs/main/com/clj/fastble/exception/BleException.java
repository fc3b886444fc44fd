package com.clj.fastble.exception;

// Stands in for FastBle (com.clj.fastble, not served by any registry): why an operation failed.

public class BleException {

    private String description;

    public BleException(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return "BleException{description='" + description + "'}";
    }
}
