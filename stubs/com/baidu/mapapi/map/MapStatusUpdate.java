// Stand-in for Baidu map SDK's MapStatusUpdate: the camera change handed to animateMapStatus.
package com.baidu.mapapi.map;

public class MapStatusUpdate {
    final MapStatus status;

    MapStatusUpdate(MapStatus status) { this.status = status; }
}
