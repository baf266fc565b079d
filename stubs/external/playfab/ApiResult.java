// Stand-in for the PlayFab client SDK's call result (placeholder package external.playfab): either a
// result or an error.
package external.playfab;

public class ApiResult<T> {
    public T result;
    public ApiError error;
}
