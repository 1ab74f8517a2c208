/*
 * Column names for newer contracts: BaseColumns' _ID plus created_at, updated_at and deleted_at.
 */
package com.soltador.persistence.contract;

import android.provider.BaseColumns;

public interface SkfBaseColumns extends BaseColumns {
    String COLUMN_NAME_CREATED_AT = "created_at";
    String COLUMN_NAME_UPDATED_AT = "updated_at";
    String COLUMN_NAME_DELETED_AT = "deleted_at";
}
