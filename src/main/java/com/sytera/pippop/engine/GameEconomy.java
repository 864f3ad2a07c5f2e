/*
 * Price tables: each amount array pairs by index with the cost array below it, so 11 drops cost 66
 * and 11 capsules cost 99.
 */
package com.sytera.pippop.engine;

public class GameEconomy {
	
	public static int[] dropPurchaseAmount = { 1, 2, 11, 36, 88 };
	public static int[] dropPurchaseCost = { 8, 14, 66, 180, 360 };
	
	public static int[] capsulePurchaseAmount = { 1, 2, 11, 36, 88 };
	public static int[] capsulePurchaseCost = { 12, 21, 99, 270, 540 };
    public static int[] boosterCost = {2, 3, 3, 4, 4, 5, 5, 6, 6, 8};
}
