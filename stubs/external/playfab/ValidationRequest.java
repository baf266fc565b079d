// Stand-in for the PlayFab client SDK's Google Play receipt validation request (placeholder package
// external.playfab).
package external.playfab;

public class ValidationRequest {
    public String catalogVersion;
    public String currencyCode;
    public long purchasePrice;
    public String receiptJson;
}
