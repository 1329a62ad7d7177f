/*
 * Holds one page of orders with its page number and more-pages flag, all stored as received.
 */
package com.belleto.youcab.api.model;

import java.util.ArrayList;

/** One page of the order record list. */
public class OrderListResult {
    private String status;
    private int pageNum;
    private int hasMore;
    private ArrayList<Order> orders;

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Returns status under the name getCode, still as a string.
     */
    public String getCode() {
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
     * Returns hasMore as the raw int; it is not turned into a boolean, so callers compare it
     * themselves.
     */
    public int getMoreFlag() {
        return hasMore;
    }

    public void setOrders(ArrayList<Order> orders) {
        this.orders = orders;
    }

    public ArrayList<Order> getOrders() {
        return orders;
    }
}
