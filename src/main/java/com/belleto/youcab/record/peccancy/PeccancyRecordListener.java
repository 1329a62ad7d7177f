/*
 * Callbacks for the one-shot offence-record query: the full record list, or an error code.
 */
package com.belleto.youcab.record.peccancy;

import com.belleto.youcab.api.model.OffenceRecord;

import java.util.ArrayList;

public interface PeccancyRecordListener {
    void onQueryPeccancySuccess(ArrayList<OffenceRecord> records);
    void onQueryPeccancyFail(String errorCode);
}
