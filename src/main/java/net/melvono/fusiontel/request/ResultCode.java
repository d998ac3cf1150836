/*
 * Callers of the operator requests branch on these three constants.
 */
package net.melvono.fusiontel.request;

/**
 * The result of an operator web request: done, refused credentials, or failed (no answer).
 */
public enum ResultCode {
    OK, AUTH_FAIL, FAIL
}
