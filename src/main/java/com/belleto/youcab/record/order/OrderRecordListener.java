/*
 * Callbacks reporting one page of order records with a has-more flag, or that page's error code.
 */
package com.belleto.youcab.record.order;

import com.belleto.youcab.api.model.Order;

import java.util.ArrayList;

public interface OrderRecordListener {
    void onQueryOrderRecordSuccess(int pageNum, ArrayList<Order> infos, boolean hasMore);

    void onQueryOrderRecordFail(int pageNum, String errorCode);
}
