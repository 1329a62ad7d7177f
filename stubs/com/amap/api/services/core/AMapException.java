// Stand-in for the AMap search SDK's error type; here only its success code is used.
package com.amap.api.services.core;

/**
 * A search error; {@link #CODE_AMAP_SUCCESS} is the code a listener gets for a search that worked.
 */
public class AMapException extends Exception {
    public static final int CODE_AMAP_SUCCESS = 1000;
}
