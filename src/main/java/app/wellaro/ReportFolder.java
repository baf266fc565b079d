package app.wellaro;

import com.taltavik.newgameproject.AssetsBundleManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the report entries together with the zip file name and the save path.
 */
public class ReportFolder {
    /**
     * The zip file name
     */
    public String zipName = "Folder.zip";
    /**
     * The path where it is to be saved
     */
    public String reportPath = "D:\\Reports";

    /**
     * Raw list, so entries of any type are accepted.
     */
    public List entries = new ArrayList();

    public ReportFolder(String reportPath, String zipName) {
        this.reportPath = reportPath;
        this.zipName = zipName;
    }
    
    // True when the name contains one of the extra bundle names.
    public static boolean isExcluded(String name){
    	
        if (AssetsBundleManager.extraBundles == null){
            return false;
        }
        
        for (int i = 0; i < AssetsBundleManager.extraBundles.size(); i++) {
            // Backslashes in name become forward slashes before the substring check.
            if (name.replace("\\", "/").contains(AssetsBundleManager.extraBundles.get(i).replace("\\", "/").replace("//", "/"))){
                return true;
            }
        }
        
        return false;
    }
}
