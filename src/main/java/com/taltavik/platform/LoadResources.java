/*
 * Reads text assets through AssetsBundleManager and libGDX file handles. readFile streams a file
 * in chunks via readChunk, and loadKeyValueFile parses that text into a key-value dictionary.
 * listFiles lists an internal directory and fileExists checks a bundle file; each strips a leading
 * slash from the path first.
 */
package com.taltavik.platform;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.AssetsBundleManager;
import com.taltavik.newgameproject.Game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class LoadResources {
	
	/**
	 * Cache checked by loadKeyValueFile before parsing; a hit returns the stored dictionary
	 * itself.
	 */
	public static DictionaryKeyValue<String,DictionaryKeyValue<String,String>> _map;
	
	public LoadResources(){
	}
	
	public static String[] listFiles(String path){
		if(path.startsWith("/"))
			path = path.substring(1);

		if(!path.endsWith("/"))
			path += "/";
		FileHandle[] files = Gdx.files.internal(path).list();
		String[] _files = new String[files.length];
		for(int index=0; index< files.length; index++){
			// Only names are returned, without the directory path.
			_files[index] = files[index].name();
		}

		return _files;
	}
	
	public static boolean fileExists(String filePath) {
		if(filePath.startsWith("/"))
			filePath = filePath.substring(1);

		FileHandle ti = AssetsBundleManager.getBundleFile(filePath);

		return ti.exists();
	}
	
	public static DictionaryKeyValue<String,String> loadKeyValueFile(String filePath){
		if(_map != null )
			if(_map.get(filePath) != null)
				return _map.get(filePath);

		DictionaryKeyValue<String,String> out = new DictionaryKeyValue<String,String>();
		String file = "";
		try{
			file = readFile(filePath);
		}catch(IOException e){
			Debug.print("Crash on searching for "+filePath);
			if(Game.isDebugLogging)
				e.printStackTrace();
			file = "";
		}
		
		// CR is removed so CRLF files split cleanly on \n. A file readFile cannot find (null) reads as empty.
		file = file == null ? "" : file.replace("\r", "");
		String[] rawArray = Utility.splitByDelimiter(file.trim(), "\n");
		
		// Example: the line "speed; 12 // per frame" yields key speed and value 12. Lines without
		// a semicolon are skipped, only the first two fields are used, and a later duplicate key
		// replaces an earlier one.
		for(int i=0; i<rawArray.length; i++){
			if(rawArray[i].startsWith("//")) continue;

			String[] keyVal = Utility.splitString(rawArray[i], ";");
			if(keyVal.length > 1){
				String key = keyVal[0].trim();
				String val = keyVal[1].trim();
				if(val.contains("//")){
					val = Utility.splitString(val, "//")[0].trim();
				}
				out.put(key, val);
			}
		}
		return out;
	}
	
	public static String readFile(String filePath) throws IOException{
		if(filePath.startsWith("/"))
			filePath = filePath.substring(1);

		// When ensureBundleLoaded returns true the method returns null without reading, and
		// loadKeyValueFile treats that as an empty file.
		if(AssetsBundleManager.ensureBundleLoaded(filePath))
			return null;

		FileHandle f1 = AssetsBundleManager.getBundleFile(filePath);

		Debug.printWithLevel("Loading..."+filePath,(short) 64);
		InputStream fr = f1.read();

		ByteArrayOutputStream out = new ByteArrayOutputStream();

		try{
			while(true){
				// Reads 1000-byte chunks until end of stream. All bytes are decoded once at the end
				// with the default charset.
				byte[] data = readChunk(fr);
				if(data==null)
					break;
				else
					out.write(data, 0, data.length);

			}
		}finally{
			fr.close();
		}
		return new String(out.toByteArray());
	}
	
	public static byte[] readChunk(InputStream fr) throws IOException{
		byte[] out = new byte[1000];
		int bytesRead = fr.read(out, 0, 1000);
		// A count of 0 also ends reading. Example: a 2500-byte file gives chunks of 1000, 1000 and
		// 500, then a read of -1 returns null.
		if(bytesRead == 0 || bytesRead==-1) return null;

		byte[] _out = new byte[bytesRead];
		System.arraycopy(out, 0, _out, 0, bytesRead);
		return _out;
	}
}
