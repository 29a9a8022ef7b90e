package com.utils;

import java.io.File;
import java.util.ArrayList;

public class FileCache {
    private File cacheDir;

    public FileCache(File d) {
        this.cacheDir = d;
    }
    public File getFile(String url){
    	// Numeric names are used as they are; anything else becomes its hashCode, possibly
    	// negative, e.g. "-1234". So "42" and a URL hashing to 42 share one file.
    	String filename =!isHashCode(url)? String.valueOf(url.hashCode()) : url;
        return new File(cacheDir, filename);
    }
    // a numeric name is taken as an already hashed cache key
    private boolean isHashCode(String word) {
		boolean hash=false;
		try {
			Integer.parseInt(word);
			hash=true;
		} catch (NumberFormatException e) {
		}
		return hash;
	}	
    
    /**lista todos los archivo guardados en cache
     */
    public ArrayList<String> getFiles(){
    	 File[] files=cacheDir.listFiles();  
    	 ArrayList<String> arrayFiles=new ArrayList<String>();
    	// Null, not an empty list, when the directory is missing or unreadable.
    	if(files==null) arrayFiles= null;else
    	 for(File file:files)
         {  
    		arrayFiles.add(file.getName());
         }
		return arrayFiles;  
    }
   
    /**borra un archivo de cache
     */
    public boolean deleteFile(String key){
    	boolean delete=false;
    	// The key is not hashed; pass a stored file name.
    	File file=new File(cacheDir,key);
    	try {
    		if(file.exists()){
        		// Returns true whenever the file existed, whatever delete() returns.
        		file.delete();
        		delete=true;
        	}
		} catch (Exception e) {
		}
    	
		return delete;
    }
}
