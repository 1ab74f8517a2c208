package com.soltador.common.helper;

import com.soltador.objects.CommonReport;
import com.soltador.persistence.dao.AbstractDetailsDAO;

/**
 * Persistence operations for one report type, backed by the DAO set through setDAO.
 */
public interface ReportDBHelperInterface<T extends CommonReport>
{

	AbstractDetailsDAO getDAO();

	void setDAO(AbstractDetailsDAO dao);

	/**
	 * Insert a record with the given values for the given report.
	 * 
	 * @param report
	 *            Report used to create the record.
	 * 
	 * @return ID of the new record.
	 */
	long insert(T report);

	/**
	 * Update an existing record for the given report.
	 * 
	 * @param report
	 *            Report as basis for update of the record.
	 */
	void update(T report);

	/**
	 * Removes the record with the given report ID.
	 */
	void delete(long reportId);

	/**
	 * Update the stored thumbnail of the given report.
	 * 
	 * @param report
	 *            Report whose thumbnail will be updated.
	 */
	void updateThumbnail(T report);

	/**
	 * Flags the record with the given report ID as read.
	 */
	void markReportRead(long reportId);

}
