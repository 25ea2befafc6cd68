/*
 * Stand-in for the generated API clients' exception (com.wordnik.swagger): an API call the server
 * refused, with its HTTP code.
 */
package com.wordnik.swagger;

public class ApiException extends Exception {

    private final int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
