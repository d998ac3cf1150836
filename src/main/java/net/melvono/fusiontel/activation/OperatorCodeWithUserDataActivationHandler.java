/*
 * Sends the parent's display-name data under the kind "operator_code_user_data".
 */
package net.melvono.fusiontel.activation;

/**
 * An operator's code sent with the user's data.
 */
public class OperatorCodeWithUserDataActivationHandler extends CodeWithUserDataActivationHandler {
    public OperatorCodeWithUserDataActivationHandler() {
        super("operator_code_user_data");
    }
}
