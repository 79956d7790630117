package com.rallerio.globaltalk;

public class Consts {

	/**
	 * The store's purchase states, in the order of their numbers: 0 purchased, 1 canceled,
	 * 2 refunded.
	 */
	public enum PurchaseState {
		PURCHASED,
		CANCELED,
		REFUNDED;

		/** A number the store does not define counts as canceled. */
		public static PurchaseState valueOf(int index) {
			PurchaseState[] values = PurchaseState.values();
			if (index < 0 || index >= values.length) {
				return CANCELED;
			}
			return values[index];
		}
	}
}
