// Stand-in for the AMap search SDK's answer to a cycling route search: the app only names the type
// (as a listener parameter) and never asks for cycling routes.
package com.amap.api.services.route;

/**
 * A cycling route answer (never produced here).
 */
public class RideRouteResult {
}
