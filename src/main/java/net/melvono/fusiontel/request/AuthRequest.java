/*
 * Holds an operator request's name together with its parameter and credential arrays. RequestType
 * keeps shared instances only for their names, and NamedRequest fills a fresh instance for each
 * task.
 */
package net.melvono.fusiontel.request;

/**
 * One operator web request, by name: its parameters, and the user and password it is made with.
 */
public class AuthRequest {
    private final String name;
    /**
     * Both arrays start empty rather than null. The setters keep the array passed in, not a copy.
     */
    private String[] parameters = new String[0];
    private String[] authParameters = new String[0];

    public AuthRequest(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String[] getParameters() {
        return parameters;
    }

    public void setParameters(String[] parameters) {
        this.parameters = parameters;
    }

    public String[] getAuthParameters() {
        return authParameters;
    }

    public void setAuthParameters(String[] authParameters) {
        this.authParameters = authParameters;
    }
}
