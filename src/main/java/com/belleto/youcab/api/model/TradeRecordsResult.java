/*
 * Holds one page of trade records with its page number and more-pages flag, in the same shape as
 * OrderListResult.
 */
package com.belleto.youcab.api.model;

import java.util.ArrayList;

/** One page of the trade record list. */
public class TradeRecordsResult {
    private String status;
    private int pageNum;
    private int hasMore;
    private ArrayList<TradeRecord> tradeRecords;

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Returns status as a string.
     */
    public String getStatus() {
        return status;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setHasMore(int hasMore) {
        this.hasMore = hasMore;
    }

    /**
     * Returns hasMore as the raw int; callers decide which value means more pages follow.
     */
    public int getHasMore() {
        return hasMore;
    }

    public void setTradeRecords(ArrayList<TradeRecord> tradeRecords) {
        this.tradeRecords = tradeRecords;
    }

    public ArrayList<TradeRecord> getTradeRecords() {
        return tradeRecords;
    }
}
