package com.taltavik.riextensions.playfab.Economy;

import com.android.billingclient.api.Purchase;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPProduct;
import com.taltavik.riextensions.playfab.PlayFabManager;
import com.taltavik.riextensions.ui.dialogbox.DialogboxManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;

import external.playfab.ApiResult;
import external.playfab.PlayFabApi;
import external.playfab.ValidationRequest;
import external.playfab.ValidationResult;

/**
 * <p>This class is responsible for IAP purchase validation through PlayFab
 * receipt validation.</p>
 * <p>To validate purchase:<p/>
 * <p>call
 * {@code PlayFabIapValidator.validatePurchase(purchase);}
 * <p/>
 * <p>If there is no internet connection, an error dialog is shown and the validation fails.<p/>
 */
public class PlayFabIapValidator {

	/**
	 * Log ReceiptRequest details.
	 *
	 * @param receiptRequest
	 */
	public static void logValidationRequest(ValidationRequest receiptRequest) {
		log("|---- validationRequest - receiptRequest.CatalogVersion: " + receiptRequest.catalogVersion);
		log("|---- validationRequest - receiptRequest.CurrencyCode: " + receiptRequest.currencyCode);
		log("|---- validationRequest - receiptRequest.PurchasePrice: " + receiptRequest.purchasePrice);
		log("|---- validationRequest - receiptRequest.ReceiptJson: " + receiptRequest.receiptJson);
		log("|---- validationRequest - receiptRequest.CatalogVersion: " + receiptRequest.catalogVersion);
	}

	/**
	 * Find the IAPProduct with matching product ID.
	 *
	 * @param productId
	 * @return <b>IAPProduct</b> object if ProductId matches else returns <b>null</b>
	 */
	public static IAPProduct findProductById(String productId) {
		IAPProduct[] skuDetailsList = IAP.getProductInfo(new String[]{productId});
		if (skuDetailsList != null && skuDetailsList.length > 0) {
			for (IAPProduct skuDetails : skuDetailsList) {

				if (skuDetails.productId.equals(productId)) {
					return skuDetails;
				}
			}
		}
		return null;
	}

	/**
	 * <b>productPrice</b> is parsed, its symbol and other alphabets removed, and converted to cents.
	 *
	 * @param productPrice
	 * @return price in cents
	 */
	public static long parsePrice(String productPrice) {
		String regexExp = "[^\\d,.]+";//allowed characters

		String parsedPrice = productPrice.replaceAll(regexExp, "").trim();
		log("Parsing productPrice: " + parsedPrice);

		if (parsedPrice.contains(","))
			parsedPrice = parsedPrice.replace(",", ".");

		return (int) (Float.parseFloat(parsedPrice) * 100);
	}

	public static void log(String msg) {
		Debug.log("<<PlayFab - PlayFabIapValidator>> " + msg);
	}

	/**
	 * <p>Validates the passed purchase ID with PlayFab Server.</p>
	 * Checks product details on PlayFab server with help of {@linkplain Purchase Purchase's} productID.
	 * <ul>
	 * <li>returns <code>true</code>: if PlayFab is not logged in, or if the validation result contains items.
	 * <li>returns <code>false</code>: if purchase validation failed or the product was not found. Without internet connection it also displays an error dialog.
	 * <li>If any error occurs during validation process, this method returns <code>false</code>
	 * </ul>
	 *
	 * @param purchase
	 * @return boolean
	 */
	public static boolean validatePurchase(final Purchase purchase) {
		log("Validation started for product: " + purchase.getProducts().get(0));
		try {
			if (!PlayFabManager.isLoggedIn()) {
				log("Validation failed for product: " + purchase.getProducts().get(0) + ", Reason: PlayFab not logged in");
				return true;
			}

			IAPProduct iapProduct = findProductById((String) purchase.getProducts().get(0));
			if (!Utility.isNetworkConnected()) {
				DialogboxManager.showDialog(-1, "Error", "Please check your internet connection", new String[]{"OK"}, null, null);
				log("Validation failed for product: " + purchase.getProducts().get(0) + ", Reason: Internet not connected");
				return false;
			}
			if (iapProduct != null) {
				ValidationRequest receiptRequest = new ValidationRequest();
				receiptRequest.catalogVersion = null;
				receiptRequest.currencyCode = iapProduct.currencyCode;
				receiptRequest.purchasePrice = parsePrice(iapProduct.price);
				receiptRequest.receiptJson = purchase.getOriginalJson();

				final String signature = purchase.getSignature();

				logValidationRequest(receiptRequest);


				ApiResult<ValidationResult> result = PlayFabApi.validatePurchase(receiptRequest);
				if (result.error == null) {
					if (result.result != null) {
						if (result.result.items != null) {
							if (result.result.items.size() > 0){
								return true;
							}
						}
					}
				}
				log("Validation Failed for product: " + purchase.getProducts().get(0) + ", Reason: " + (result.error != null ? result.error.message : result.error.code));
				return false;

			}
			return false;
		} catch (Exception e) {
			log("Validation failed for product: " + purchase.getProducts().get(0) + ", Reason: Exception - " + e.getMessage());
			return false;
		}
	}
}
