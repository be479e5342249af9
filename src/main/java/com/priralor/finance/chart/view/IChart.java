package com.priralor.finance.chart.view;

/**
 * 图表接口
 */
public interface IChart {
}
