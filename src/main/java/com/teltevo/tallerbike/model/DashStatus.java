/*
 * Holds two integer status codes, one for the company and one for the version. Both are 0 when the
 * no-argument constructor is used, and toString prints both.
 */
package com.teltevo.tallerbike.model;

public class DashStatus {

    private int company_status;
    private int version_status;

    public DashStatus(int company_status, int version_status) {
        this.company_status = company_status;
        this.version_status = version_status;
    }

    public DashStatus() {
        this.version_status = 0;
        this.company_status = 0;
    }

    public int getCompany_status() {
        return company_status;
    }

    public void setCompany_status(int company_status) {
        this.company_status = company_status;
    }

    public int getVersion_status() {
        return version_status;
    }

    public void setVersion_status(int version_status) {
        this.version_status = version_status;
    }

    @Override
    public String toString() {
        // Output looks like DashStatus{company_status=1, version_status=0}.
        return "DashStatus{" +
                "company_status=" + company_status +
                ", version_status=" + version_status +
                '}';
    }
}
