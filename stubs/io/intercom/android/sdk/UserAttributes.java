// Stand-in for the Intercom SDK's user attributes (see Intercom.java).
package io.intercom.android.sdk;

public class UserAttributes {
    private final Company company;
    private final String name;

    private UserAttributes(Company company, String name) {
        this.company = company;
        this.name = name;
    }

    public static class Builder {
        private Company company;
        private String name;

        public Builder withCompany(Company company) {
            this.company = company;
            return this;
        }

        public Builder withName(String name) {
            this.name = name;
            return this;
        }

        public UserAttributes build() {
            return new UserAttributes(company, name);
        }
    }
}
