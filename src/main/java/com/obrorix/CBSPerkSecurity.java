/*
 * Runs device-integrity checks for the SDK: emulator detection from build properties, root
 * detection by looking for an su binary, and an asynchronous probe for ad blocking. detectVM and
 * detectJailBreak answer synchronously. detectAdBlock and adUnblock store the context and callback
 * in static fields, then start an AsyncTask on the shared thread pool whose onPostExecute reports
 * back on the main thread. Because those fields are shared, a second call made before the first
 * task finishes replaces the callback that the first task will invoke. The ad-block probe fetches
 * the given domain, classifies the status code, headers and body, and checks live connectivity
 * through isNetworkConnected before it reports a failed request as blocked.
 */
package com.obrorix;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class CBSPerkSecurity
{
	/**
	 * Returns true when any fingerprint, model, brand, manufacturer or kernel hint matches a known
	 * emulator or virtual machine pattern.
	 */
	protected static boolean detectVM(Context context)
	{
		boolean result= false;
		// Stores the context in the shared field; isNetworkConnected reads it later during the
		// ad-block probe.
		mContext = context;
		try
		{
			String strFingerPrint=Build.FINGERPRINT.toLowerCase(Locale.getDefault());
			String strModel=Build.MODEL.toLowerCase(Locale.getDefault());
			
			String strBrand=Build.BRAND.toLowerCase(Locale.getDefault());
			String strManufacturer=Build.MANUFACTURER.toLowerCase(Locale.getDefault());
			String kernelVersion="";
			boolean bBlueStacks=false;
			try
			{
				// Prefixing with an empty string turns a null property into the text "null", so
				// the lowercasing below never sees null.
				kernelVersion = "" + System.getProperty("os.version");
				Log.w(TAG,"kernelVersion->"+kernelVersion);
				if(kernelVersion.toLowerCase(Locale.getDefault()).contains("uhd"))
				{
					bBlueStacks = true;
				}
			}catch(Exception e){ }
			
			String strMsg="strFingerPrint->"+strFingerPrint+" strModel->"+strModel+" strBrand->"+strBrand+" strManufacturer->"+strManufacturer+" kernelVersion->"+kernelVersion;
			Log.w(TAG,strMsg);
			
			// Each string was lowercased above, so each pattern here is written in lowercase. Any
			// single match is enough to flag a virtual device.
			if(
				strFingerPrint.startsWith("generic")||
				bBlueStacks||
				isBluestacks()||
				strModel.contains("bluestacks")||
				strModel.contains("emulator")||
				
				strModel.contains("virtualbox")||
				strModel.equalsIgnoreCase("virtualbox")||
				strModel.equalsIgnoreCase("virtual box")||
				strModel.equalsIgnoreCase("virtual")||
				
				strBrand.contains("android-x86")||
				strManufacturer.contains("vmware")||
				strManufacturer.contains("bluestacks")||
				strManufacturer.contains("innotek gmbh")||
				
				strModel.contains("droid4x")
			)
				result= true;
			
			// This fallback reads the raw Build values without lowercasing, so only a lowercase
			// "generic" prefix on both brand and device matches.
			if(!result)
				result|= (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
		} catch (Exception e) {e.printStackTrace();}	
		// If an exception is thrown before the big test, the result is still false and the device
		// is treated as real.
		return result;
	}
	
	/**
	 * A device counts as rooted when a file named su exists in any of the directories searched by
	 * findBinary.
	 */
	protected static boolean detectJailBreak()
	{
		return findBinary("su");
	}
	
	/**
	 * The handler is called on the main thread, with true when blocking is detected and false
	 * otherwise, including when the probe itself throws.
	 */
	protected static void detectAdBlock(Context context,String adDomain,PerkSecurityCallback handler)
	{
		mContext = context;
		mHandler = handler;
		new detectAdBlockAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,adDomain);
	}
	
	/**
	 * The task's background step returns false and onPostExecute calls the handler with no
	 * arguments, so the caller only learns that the task finished.
	 */
	protected static void adUnblock(Context context,PerkSecurityUnblockCallback unblockHandler)
	{
		mContext = context;
		mUnblockHandler = unblockHandler;
		new AdUnblockingTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	private static boolean isBluestacks()
	{
		return false;
	}
	
	protected static boolean findBinary(String binaryName)
	{
		boolean found = false;
		if (!found)
		{
			// Only existence is tested, not whether the file can be executed; the loop stops at
			// the first directory that holds the binary.
			String[] places = { "/sbin/","/system/bin/", "/system/xbin/", "/data/local/xbin/","/data/local/bin/","/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/" };
			for (String where : places)
			{
				if (new File(where + binaryName).exists()){
					found = true;
					break;
				}
			}
		}
		return found;
	}
	
	/**
	 * These static fields are shared by every call; the most recent detectVM, detectAdBlock or
	 * adUnblock call decides which context and handlers the background tasks use.
	 */
	static Context mContext;
	static PerkSecurityCallback mHandler;
	static PerkSecurityUnblockCallback mUnblockHandler;
	protected interface PerkSecurityCallback 
    {
		void completionHandler(boolean result);
    }

	protected interface PerkSecurityUnblockCallback
	{
		void completionHandler();
	}

	private static class AdUnblockingTask extends AsyncTask<String, String, Boolean>
	{
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean revertResult = false;
			return revertResult;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (mUnblockHandler != null)
				mUnblockHandler.completionHandler();
		}
	}
	
	private static class detectAdBlockAsync extends AsyncTask<String, Void, Boolean>
	{
		@Override
		protected Boolean doInBackground(String... args)
		{
			 Log.w(TAG,"13");
			try 
			{
				 Log.w(TAG,"14");
	            String urlString = args[0];
	            Log.w(TAG,urlString);
				if(!urlString.toLowerCase(Locale.getDefault()).contains("http://") && !urlString.toLowerCase(Locale.getDefault()).contains("https://"))
	            	urlString = "http://"+urlString;
	            Log.w(TAG,urlString);
	            Log.w(TAG,"15");
	            return checkAdBlock(urlString);
			}
			catch (Exception e) {e.printStackTrace();}
			// Any exception while preparing the URL reports "not blocked".
			return false;
		}
		@Override
		protected void onPostExecute(Boolean result)
		{
			try 
			{
				Log.w(TAG,"16"+result);
				// Exceptions thrown here, including one from a handler that was never set, are
				// swallowed, so the caller then gets no result.
				mHandler.completionHandler(result);
			}
			catch (Exception e) {}
		}	
	}
	
	/**
	 * Method that receive a URL and return the adBlock status
	 * True is AdBlock is Detected.
	 */
	private final static boolean checkAdBlock(String urlString)
	{
		boolean bResult = false;
		HttpURLConnection urlConnection=null;
		 Log.w(TAG,"17");		 		 
		try 
		{			 
			URL url = new URL(urlString);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			 Log.w(TAG,"18");
            // Throws on connection or DNS failure, which jumps to the catch below; it returns -1
            // when the reply is not valid HTTP.
            int nHttpStatusCode = urlConnection.getResponseCode();
            Log.w(TAG,"nHttpStatusCode->"+nHttpStatusCode);
            
            
            //read server response
            InputStream inStream = null;
			try
			{
				// getInputStream throws for 4xx and 5xx replies; the error stream then holds the
				// body instead.
				inStream = urlConnection.getInputStream();
			}
			catch(Exception e)
			{
				inStream = urlConnection.getErrorStream();
			}
			// An error without a body has no stream to read
			if (inStream == null)
				inStream = new ByteArrayInputStream(new byte[0]);
			
            Log.w(TAG,"19");
			BufferedReader inReader = new BufferedReader(new InputStreamReader(inStream));
			Log.w(TAG,"19_1");
            StringBuffer sb = new StringBuffer("");
            Log.w(TAG,"19_2");
            Log.w(TAG,"19_3");
            String NL = System.getProperty("line.separator");
            Log.w(TAG,"19_4");
             
            String line;
            while((line = inReader.readLine()) != null)
                sb.append(line+NL);
            
            Log.w(TAG,"20");
            inReader.close();
            String responseString = sb.toString();
            Log.w(TAG,responseString);
            Log.w(TAG,"21");
            
            // A 2xx reply means the ad domain was reached, so no blocking is reported.
            if ((nHttpStatusCode >= 200 && nHttpStatusCode < 300))
            {
            	Log.w(TAG,"22");
            	bResult = false;//success code means adblock is not enabled
            	
            } else {
            	Log.w(TAG,"23");
            		
            	if (responseString != null){	            		
            		Log.w(TAG,"24");
            		// A reply that is not 2xx and carries no headers, or whose body mentions
            		// "black list", counts as a block page.
            		if (urlConnection.getHeaderFields().size() <=0){
            			Log.w(TAG,"25");
            			bResult = true;//no headers means adblocker is enabled
            		}
            		else if (responseString.toLowerCase(Locale.getDefault()).contains("black list")){
            			Log.w(TAG,"26");
            			bResult = true;//block page
            		}
            		
            		Log.w(TAG,"27");
                }
            	// status 0 or 403
            	if(nHttpStatusCode == 0 || nHttpStatusCode == 403){
            		Log.w(TAG,"28");
            		if(isNetworkConnected()){
	            		Log.w(TAG,"32");
	        			bResult = true;//request blocked while network is available
            		}
            	}


            }
            Log.w(TAG,"Code->"+nHttpStatusCode+"Result->"+responseString+"size->"+urlConnection.getHeaderFields().size());
            Log.w(TAG,"29");
        }catch(Exception e)
        {
        	Log.w(TAG,"30");
        	Log.w(TAG, ""+e.toString());
        	// The message of Android's UnknownHostException contains "Unable to resolve host"; a
        	// DNS failure on a working network is read as a blocked domain.
        	if(e.toString().toLowerCase(Locale.getDefault()).contains("unable to resolve host"))
        	{
        		Log.w(TAG,"31");
        		//check if network available
        		if(isNetworkConnected()){
        			Log.w(TAG,"32_1");
        			bResult = true;//host not resolved
        		}
        		
        	}
        }
        finally
        {
        	try
        	{
	        	Log.w(TAG,"35");
	        	// Disconnecting here runs on every path and releases the connection.
	        	if(urlConnection != null)
	        		urlConnection.disconnect();
        	}
        	catch(Exception e)
        	{
        		Log.w(TAG,"36");
        		Log.w(TAG, e.toString());
        		Log.w(TAG,"37");
        	}
        }
		Log.w(TAG,"38");
		return bResult;
	}
	
	/**
	 * Requires mContext to be set. Returns true only when an active network reports connected and
	 * an HTTP request to google.com answers exactly 200; any other status or exception gives
	 * false.
	 */
	private static boolean isNetworkConnected()
	{
		Log.w(TAG,"39");
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    if (netInfo != null && netInfo.isConnected())
	    {
	    	try
	    	{
	    		// check whether the URL can be reached
	        	Log.w(TAG,"39_1");
	            URL url = new URL("http://google.com");
	            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
	            // Only the connect step is limited, to 10 seconds; reading the response has no
	            // timeout set here.
	            connection.setConnectTimeout(10 * 1000);          // 10 s.
	            connection.connect();
	            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) 
	            {
	                Log.w(TAG, "Success !");
	                return true;
	            } else 
	            {
	            	Log.w(TAG,"39_4");
	                return false;
	            }
	    	}
	    	catch(Exception e)
	    	{
	    		Log.w(TAG,"39_3");
	    		return false;
	    	}
	    } 
	    else 
	    {
	    	Log.w(TAG,"39_5");
	    	return false;
	    }
	}

	static String TAG = "Perk Security";
}
