/*
 * Holds the name of one report, shown as a list row, with a getter and a setter.
 */
package np.com.softwel.suswa_csm.models;

public class ReportListviewModel {
    public String report_name;

    public String getReport_name() {
        return report_name;
    }

    public void setReport_name(String report_name) {
        this.report_name = report_name;
    }
}
