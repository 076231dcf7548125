package com.belrazo.binder.model.entity;

/**
 * The organization's SSO options: the identity provider for employees (role ROLE_TYPE_NORMAL) and the one for
 * clients (role ROLE_TYPE_LOCAL). A field is null when no provider has that role.
 */
public class Profile {
    /**
     * Public fields; either of a provider's name and id may be null.
     */
    public String employeeIdpName;
    public String employeeIdpId;
    public String clientIdpName;
    public String clientIdpId;

    public Profile() {
    }

    public Profile(String employeeIdpName, String employeeIdpId, String clientIdpName, String clientIdpId) {
        this.employeeIdpName = employeeIdpName;
        this.employeeIdpId = employeeIdpId;
        this.clientIdpName = clientIdpName;
        this.clientIdpId = clientIdpId;
    }

    @Override
    public String toString() {
        // E.g. "Profile{employee=Corp/1, client=null/null}" when there is no client provider.
        return "Profile{employee=" + employeeIdpName + "/" + employeeIdpId + ", client=" + clientIdpName + "/"
                + clientIdpId + "}";
    }
}
