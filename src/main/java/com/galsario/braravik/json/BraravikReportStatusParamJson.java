package com.galsario.braravik.json;

/**
 * Body of a status report.
 */
public class BraravikReportStatusParamJson {
}
