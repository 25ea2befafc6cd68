/*
 * Lists the five orb-pack store SKUs; each constant carries its SKU string and returns it from
 * toString, so billing calls pass prod.toString().
 */
package com.tms.shivaproject.gplay;

import java.util.ArrayList;
import java.util.List;

public enum GPlayProducts {
	SKU_MAN_001 ("sku_orb_pack1"),
	SKU_MAN_002 ("sku_orb_pack2"),
	SKU_MAN_003 ("sku_orb_pack3"),
	SKU_MAN_004 ("sku_orb_pack4"),
	SKU_MAN_005 ("sku_orb_pack5");
	
	private String name;
	
	private GPlayProducts(String name) {
		this.name = name;
	}
	
	/**
	 * Returns the SKU, not the constant name, so valueOf must still be given names like
	 * SKU_MAN_001.
	 */
	@Override
	public String toString() {
		return name;
	}
	
	public static List<String> getAllProducts() {
		List<String> products = new ArrayList<String>();
		for (GPlayProducts prod: GPlayProducts.values()) {
			products.add(prod.toString());
		}
		return products;
	}
	
	public static void main(String[] args) {		
		for (GPlayProducts prod: GPlayProducts.values()) {
			System.out.println(prod.toString());
		}
	}
}
