// Stand-in of the Baidu map SDK: the route search type; the code only declares a field of it.
package com.baidu.mapapi.search.route;

public class RoutePlanSearch {
}
