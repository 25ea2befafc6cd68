package com.tms.shivaproject.coop;

/**
 * One tier of the co-op tournament in its config: the progress it takes and the reward it gives.
 */
public class Tires {

	private String Quantity;
	private String Reward;

	@Override
	public String toString() {
		return "Tires [Quantity=" + Quantity + ", Reward=" + Reward + "]";
	}
}
