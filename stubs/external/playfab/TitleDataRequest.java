// Stand-in for the PlayFab client SDK's title data request (placeholder package external.playfab).
package external.playfab;

public class TitleDataRequest {
}
