// Stand-in for Play Age Signals' AgeSignalsResult: every field may be null.
package com.google.android.play.agesignals;

import java.util.Date;

public class AgeSignalsResult {
    private final Integer userStatus;
    private final Integer ageLower;
    private final Integer ageUpper;
    private final String installId;
    private final Date mostRecentApprovalDate;

    private AgeSignalsResult(Builder builder) {
        userStatus = builder.userStatus;
        ageLower = builder.ageLower;
        ageUpper = builder.ageUpper;
        installId = builder.installId;
        mostRecentApprovalDate = builder.mostRecentApprovalDate;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Integer userStatus() { return userStatus; }
    public Integer ageLower() { return ageLower; }
    public Integer ageUpper() { return ageUpper; }
    public String installId() { return installId; }
    public Date mostRecentApprovalDate() { return mostRecentApprovalDate; }

    public static class Builder {
        private Integer userStatus;
        private Integer ageLower;
        private Integer ageUpper;
        private String installId;
        private Date mostRecentApprovalDate;

        public Builder setUserStatus(Integer userStatus) { this.userStatus = userStatus; return this; }
        public Builder setAgeLower(Integer ageLower) { this.ageLower = ageLower; return this; }
        public Builder setAgeUpper(Integer ageUpper) { this.ageUpper = ageUpper; return this; }
        public Builder setInstallId(String installId) { this.installId = installId; return this; }
        public Builder setMostRecentApprovalDate(Date date) { this.mostRecentApprovalDate = date; return this; }

        public AgeSignalsResult build() {
            return new AgeSignalsResult(this);
        }
    }
}
