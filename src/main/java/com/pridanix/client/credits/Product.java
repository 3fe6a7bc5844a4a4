/*
 * Plain data record for one credit pack and the way it is sold.
 */
package com.pridanix.client.credits;

public class Product {

	public String description;
	public int credits;

	public String id;
	public String price;
	public String title;
	public Type type;

	public enum Type {
		PREMIUM,
		IAP,
		CHARTBOOST;
	}

}
