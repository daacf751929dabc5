/*
 * Maps an Environment value to the stats server base URL that ReferrerTracker.getBaseUrl adds
 * event paths to; a new instance starts at the production URL and setEnvironment replaces it.
 */
package com.belmetix.mobile.webview.cpi;

public class EndpointConfig {
	
	public static String developmentUrl = "http://10.0.2.2:4567/stats";
	public static String buildtestUrl = "http://10.0.2.2:4567/stats";
	public static String stagingUrl = "https://stats.stage.acme.example";
	public static String preproductionUrl = "https://stats.preprod.acme.example";
	public static String productionUrl = "https://stats.acme.example";
	
	
	/**
	 * This default stays when setEnvironment is never called or is given an Environment with no
	 * matching case.
	 */
	private  String url = productionUrl ;


	public String getUrl() {
		return url;
	}

	public void setEnvironment(Environment env) {
		switch(env) {
			case DevelopmentEnvironment:
				setUrl(developmentUrl);
				break;
			case BuildtestEnvironment:
				setUrl(buildtestUrl);
				break;
			case StagingEnvironment:
				setUrl(stagingUrl);
				break;
			case PreproductionEnvironment:
				setUrl(preproductionUrl);
				break;
			case ProductionEnvironment:
				setUrl(productionUrl);
				break;
		}
	}
	protected void setUrl(String url) {
		this.url = url;
	}


}
