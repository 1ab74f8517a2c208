/*
 * Adapts a SpacerDetailsDAO to the shared report helper interface for SpacerReport. Every call is
 * passed unchanged to the DAO held in mDAO, which comes from either the constructor or setDAO.
 */
package com.soltador.spacershaft.persistence.helper;

import com.soltador.common.helper.ReportDBHelperInterface;
import com.soltador.persistence.dao.AbstractDetailsDAO;
import com.soltador.spacershaft.objects.SpacerReport;
import com.soltador.spacershaft.persistence.dao.SpacerDetailsDAO;

public class ReportDBHelper implements ReportDBHelperInterface<SpacerReport> {
    private SpacerDetailsDAO mDAO;

    public ReportDBHelper(SpacerDetailsDAO dao) {
        mDAO = dao;
    }

    @Override
    public void updateThumbnail(SpacerReport newReport) {
        mDAO.updateThumbnail(newReport);
    }

    @Override
    public AbstractDetailsDAO getDAO() {
        return mDAO;
    }

    /**
     * The parameter has the general DAO type but is cast. Anything other than a SpacerDetailsDAO
     * throws ClassCastException, and the previous DAO stays in place.
     */
    @Override
    public void setDAO(AbstractDetailsDAO dao) {
        this.mDAO = (SpacerDetailsDAO) dao;
    }

    @Override
    public long insert(SpacerReport report) {
        return mDAO.insert(report);
    }

    @Override
    public void delete(long id) {
        mDAO.delete(id);
    }

    @Override
    public void update(SpacerReport report) {
        mDAO.update(report);
    }

    @Override
    public void markReportRead(long id) {
        mDAO.markReportRead(id);
    }
}
