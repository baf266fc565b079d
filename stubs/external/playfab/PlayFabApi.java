// Stand-in for the PlayFab client API (placeholder package external.playfab): the PlayFab servers
// are not reachable, so every call answers with the connection error a device with no network gets.
package external.playfab;

public class PlayFabApi {

    public static ApiResult<String> loginWithAndroidDeviceId(String androidDeviceId) {
        return connectionError();
    }

    public static ApiResult<TitleDataResult> getTitleData(TitleDataRequest request) {
        return connectionError();
    }

    public static ApiResult<ValidationResult> validatePurchase(ValidationRequest request) {
        return connectionError();
    }

    private static <T> ApiResult<T> connectionError() {
        ApiResult<T> result = new ApiResult<T>();
        result.error = new ApiError("ConnectionError", "Failed to connect to PlayFab server", 0);
        return result;
    }
}
