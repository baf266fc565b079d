/*
 * Copies every file under Configs/ into one combined text file, then reads that file back into
 * per-file key/value tables and prints them. The constructor first empties CombinedCSV.csv.
 * scanCsvPath then walks the folder and appends each file as a section framed by start and end
 * markers with a Path line. parseCombinedCsv splits the result into csvTables keyed by each
 * section's path, and logTables prints a table for each recorded file. The steps must run in this
 * order, because parsing reads the file the scan has just written.
 */
package com.taltavik.newgameproject.views;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.LoadResources;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import java.io.IOException;

public class ViewCSVCombiner extends GameView {

    /**
     * Paths of the files written as sections, in scan order; logTables iterates over them.
     */
    public ArrayList<String> filePaths;

    public FileHandle outputFile;
    public String combinedFileName;

    /**
     * One table per section: the outer key is the path from the section's Path line, and the inner
     * map holds the first two ";"-separated fields of each data row.
     */
    public DictionaryKeyValue<String,DictionaryKeyValue<String,String>> csvTables;

    public ViewCSVCombiner(){

        viewId = 521;
        filePaths = new ArrayList<>();

        combinedFileName = "CombinedCSV.csv";
        csvTables = new DictionaryKeyValue<>();


        // Writing an empty string without append truncates any output from an earlier run; every
        // later write appends.
        outputFile = new FileHandle(combinedFileName);
        outputFile.writeString("",false);

        scanConfigs("Configs/");

        parseCombinedCsv();

        logTables();
    }



    /**
     * Section layout is start marker, a "Path;<path>" line, the raw file text and end marker,
     * which is exactly what parseCombinedCsv expects.
     */
    public final void writeCsvSection(FileHandle csvFile) {
        //Write seperators
        outputFile.writeString("=====###=====\n",true);
        outputFile.writeString("Path;"+csvFile.path()+"\n",true);
        outputFile.writeString(csvFile.readString()+"\n",true);
        outputFile.writeString("=====***=====\n",true);
    }

    public final void parseCombinedCsv() {
        String fileStr;
        try {
            fileStr = LoadResources.readFile(combinedFileName);
        } catch (IOException e) {
            if(Game.isDebugLogging)e.printStackTrace();
            fileStr = null;
        }
        // Removing carriage returns keeps a trailing "\r" off keys and values when files use CRLF
        // line endings.
        fileStr = fileStr.replace("\r","").trim();
        String[] lines = Utility.splitByDelimiter(fileStr,"\n");
        for (int i = 0; i < lines.length; i++) {
            if(lines[i].contains("=====###=====")){
                // The line after a start marker must be the "Path;..." line; its second field
                // becomes the table name.
                i++;
                String tableName = Utility.splitString(lines[i],";")[1];
                DictionaryKeyValue<String, String> dictionaryKeyValue = new DictionaryKeyValue<>();
                // The pre-increment moves to the next line before each test, so rows are read
                // until the end marker; lines starting with "//" are skipped.
                while(!(lines[++i].contains("=====***====="))) {
                    if(lines[i].startsWith("//"))continue; //commented
                    String[] rec = Utility.splitString(lines[i],";");
                    // Rows with fewer than two fields or an empty key are dropped, and any fields
                    // after the second are ignored.
                    if(rec.length > 1 && !rec[0].equals("")) {
                        String key = rec[0];
                        String val = rec[1];
                        // A trailing comment is cut from the value, so "speed;12 // px" stores key
                        // "speed" with value "12".
                        if(val.contains("//")) {
                            val = Utility.splitString(val,"//")[0].trim();
                        }
                        dictionaryKeyValue.put(key, val);
                    }
                }
                csvTables.put(tableName,dictionaryKeyValue);
            }
        }
    }

    /**
     * Directory paths are expanded. Any other path is written as a section and recorded.
     */
    public final void scanCsvPath(String path) {
        FileHandle csvFile = new FileHandle(path);
        if(csvFile.isDirectory()){
            String[] files = LoadResources.listFiles(path);
            for (int i = 0; i < files.length; i++) {
                // A name containing a dot is treated as a file and any other name as a directory,
                // which gets a trailing slash so the next level concatenates correctly: "Configs/"
                // + "Enemies" gives "Configs/Enemies/", then "Configs/Enemies/boss.csv".
                if(files[i].contains(".")){//file
                    files[i] = path + files[i];
                }else{//directory
                    files[i] = path + files[i]+"/";
                }
                scanCsvPath(files[i]);
            }
        }else{
            writeCsvSection(csvFile);
            filePaths.add(path);
        }
    }

    public final void scanConfigs(String folder) {
        scanCsvPath(folder);
    }

    public final DictionaryKeyValue<String,String> getTable(String val){

        return csvTables.get(val);

    }

    public final void logTables() {
        for (int i = 0; i < filePaths.size(); i++) {
            String node = filePaths.get(i);

            // The printed label runs from after the last slash to the first dot in the whole path,
            // so "Configs/Enemies/boss.csv" prints as "boss".
            node = node.substring(node.lastIndexOf('/')+1,node.indexOf('.'));
            Debug.print(node + " ->" + getTable(filePaths.get(i)));
        }
    }

    public boolean disposed =  false;

    @Override
    public void clearSubViews(){
        // Guards against re-entry; the flag is reset at the end so a later call clears again.
        if (disposed) {
            return;
        }else{
            disposed = true;
        }

        if(filePaths!=null)
            filePaths.clear();
        filePaths = null;

        outputFile = null;

        csvTables = null;

        disposed = false;
    }

    @Override
    public void unload()  {   }
    @Override
    public void render(PolygonSpriteBatch graphicsContext, float v) {  }
    @Override
    public void handleInput(ShapeRenderer ShapeRenderer) {   }
    @Override
    public void renderOverlay(PolygonSpriteBatch graphicsContext) {   }
    @Override
    public void onStart() {  }
    @Override
    public void onPointerDown(int i, int i1, int i2)   {    }
    @Override
    public void onPointerUp(int i, int i1, int i2) {    }
    @Override
    public void onPointerMove(int i, int i1, int i2) {    }
    @Override
    public void onResume()   {  }
    @Override
    public void loadContent() {  }
    @Override
    public void onEvent(int i, String s)   {}
    @Override
    public void onCommand(int i, int i1, String[] strings)  {}
    @Override
    public void onKeyDown(int i, int i1)   {}
    @Override
    public void onKeyUp(int i, int i1)  {}
    @Override
    public void onKeyPress(int i, int i1)   {}
    @Override
    public void deallocate() { clearSubViews();  DeallocateStatic.deallocateAll(); }
}
