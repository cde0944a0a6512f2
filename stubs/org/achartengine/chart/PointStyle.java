// Stand-in for AChartEngine's PointStyle (org.achartengine, which no registry here serves).
package org.achartengine.chart;

public enum PointStyle {
    POINT
}
