// Stand-in for the PlayFab client SDK's receipt validation result (placeholder package
// external.playfab).
package external.playfab;

import java.util.List;

public class ValidationResult {
    public List<Object> items;
}
