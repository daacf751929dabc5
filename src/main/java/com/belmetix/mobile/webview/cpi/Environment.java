/*
 * Lists five deployment stages, from development to production, as enum constants.
 */
package com.belmetix.mobile.webview.cpi;

public enum Environment {
	DevelopmentEnvironment, BuildtestEnvironment, StagingEnvironment, PreproductionEnvironment, ProductionEnvironment
}
