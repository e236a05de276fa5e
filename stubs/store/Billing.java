package store;

/**
 * Stand-in for the store's in-app billing service, which is not rebuilt here. Every purchase
 * is answered unpaid; only a test's own call to answerPaid makes it answer paid.
 */
public final class Billing {
	private static boolean paid = false;

	public static void answerPaid ( boolean a_paid ) {
		paid = a_paid;
	}

	/**
	 * Returns true when the product was paid for.
	 */
	public static boolean purchase ( String a_productId ) {
		return paid;
	}
}
