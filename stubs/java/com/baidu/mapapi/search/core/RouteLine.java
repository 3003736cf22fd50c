// Stand-in of the Baidu map SDK: a route line type; the code only declares a field of it.
package com.baidu.mapapi.search.core;

public class RouteLine {
}
