package ru.syleno.wrappers;

/**
 * Thrown by the native wrappers when an object is built on a null or wrong native address, or
 * used before it is initialised.
 */
public class WrongPointerException extends Exception {
    public WrongPointerException(String message) {
        super(message);
    }
}
