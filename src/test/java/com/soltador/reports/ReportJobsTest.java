package com.soltador.reports;

import static com.soltador.reports.ReportScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.soltador.activity.ReportActivity;
import com.soltador.spacershaft.GridActivity;
import com.soltador.spacershaft.objects.SpacerReport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The report jobs, each from the app's start: the home grid, a saved report's tile, its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportJobsTest {

    private static final int PAGE_1 = com.soltador.spacershaft.R.id.report_page_1;
    private static final int PAGE_2 = com.soltador.spacershaft.R.id.report_page_2;

    @Before
    public void setUp() {
        ReportScreens.forgetFileProviderRoots();
    }

    @Test
    public void savedReportOpensFromTheHomeGridAndShowsItsPages() {
        SpacerReport saved = ReportScreens.saveReport("Pump 7");

        GridActivity grid = ReportScreens.startApp();
        ReportActivity report = ReportScreens.openReport(grid, saved.getId());

        assertEquals("Pump 7", ((TextView) report.findViewById(com.soltador.common.R.id.title)).getText().toString());
        assertEquals("Pump 7", text(report, PAGE_1, com.soltador.common.R.id.report_name));
        assertEquals("P-101", text(report, PAGE_1, com.soltador.common.R.id.machine_id));
        assertEquals("Foo company", text(report, PAGE_1, com.soltador.common.R.id.company));
        assertEquals("Jane Doe", text(report, PAGE_1, com.soltador.common.R.id.operator));
        assertEquals("Test notes for third report.", text(report, PAGE_2, com.soltador.common.R.id.notes));
        assertEquals("10075", text(report, PAGE_2, com.soltador.common.R.id.serial_no_unit_s));
        assertTrue(text(report, PAGE_2, com.soltador.spacershaft.R.id.v_front_feet_as_found).length() > 0);
    }
}
