// Stand-in for the PlayFab client SDK's API error (placeholder package external.playfab).
package external.playfab;

public class ApiError {
    public String errorType;
    public String message;
    public int code;

    public ApiError(String errorType, String message, int code) {
        this.errorType = errorType;
        this.message = message;
        this.code = code;
    }
}
