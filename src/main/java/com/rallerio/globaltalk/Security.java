package com.rallerio.globaltalk;

public class Security {

	/**
	 * An order that the server has verified, with the values WebAPI.getVerifyOrder reads for it.
	 */
	public static class VerifiedPurchase {
		public Consts.PurchaseState purchaseState;
		public String notificationId;
		public String productId;
		public String orderId;
		public long purchaseTime;
		public String developerPayload;
		public String productType;
		public Double rechargeAmount;
		public Double balance;
		public String DIDnumber;

		public VerifiedPurchase(Consts.PurchaseState purchaseState, String notificationId,
				String productId, String orderId, long purchaseTime, String developerPayload,
				String productType, Double rechargeAmount, Double balance, String DIDnumber) {
			this.purchaseState = purchaseState;
			this.notificationId = notificationId;
			this.productId = productId;
			this.orderId = orderId;
			this.purchaseTime = purchaseTime;
			this.developerPayload = developerPayload;
			this.productType = productType;
			this.rechargeAmount = rechargeAmount;
			this.balance = balance;
			this.DIDnumber = DIDnumber;
		}
	}
}
