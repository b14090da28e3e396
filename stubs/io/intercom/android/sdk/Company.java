// Stand-in for the Intercom SDK's company attributes (see Intercom.java).
package io.intercom.android.sdk;

public class Company {
    private final String companyId;

    private Company(String companyId) {
        this.companyId = companyId;
    }

    public static class Builder {
        private String companyId;

        public Builder withCompanyId(String companyId) {
            this.companyId = companyId;
            return this;
        }

        public Company build() {
            return new Company(companyId);
        }
    }
}
