// Stand-in for the AMap search SDK's answer to a bus route search: the app only names the type
// (as a listener parameter) and never asks for bus routes.
package com.amap.api.services.route;

/**
 * A bus route answer (never produced here).
 */
public class BusRouteResult {
}
