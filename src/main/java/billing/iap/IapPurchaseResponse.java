/*
 * Bundles one in-app purchase result, its server verification response and a response code into
 * public mutable fields, with toString printing all four.
 */
package billing.iap;

import billing.model.Purchase;
import billing.model.ServerVerificationResponse;

public class IapPurchaseResponse {
    public Purchase purchase;
    public ServerVerificationResponse serverVerificationResponse;
    public int responseCode;
    /**
     * Starts at -1 because the constructor does not take this value; a caller has to assign the
     * field afterward.
     */
    public int secondaryResponseCode = -1;

    public IapPurchaseResponse(Purchase purchase, int responseCode, ServerVerificationResponse serverVerificationResponse) {
        this.purchase = purchase;
        this.responseCode = responseCode;
        this.serverVerificationResponse = serverVerificationResponse;
    }

    @Override
    public String toString() {
        return "IAPPurchaseResponse{" +
                "purchase=" + purchase +
                ", serverVerificationResponse=" + serverVerificationResponse +
                ", responseCode=" + responseCode +
                ", secondaryResponseCode=" + secondaryResponseCode +
                '}';
    }
}
