/* Stand-in for the Baidu map SDK (com.baidu.mapapi), which can't be had: the members the app calls, nothing more. */
package com.baidu.mapapi;

public interface MKGeneralListener {
}
