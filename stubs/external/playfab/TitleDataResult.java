// Stand-in for the PlayFab client SDK's title data result (placeholder package external.playfab).
package external.playfab;

import java.util.Map;

public class TitleDataResult {
    public Map<String, String> data;
}
