/*
 * Receives a fetched token, or the exception that stopped the fetch.
 */
package it.dorronix.foody;

public interface TokenCallback {
    void onSuccess(String token);
    void onError  (Exception exception);
}
