package com.priralor.finance.entity;

/**
 * A trading app the trade screen offers: its title, description, download page, package and icon.
 */
public class TradeApp {
	public String Title;
	public String Desc;
	public String WebSite;
	public String PackageName;
	public int AppIcon;
}
