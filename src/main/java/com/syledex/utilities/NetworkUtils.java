/*
 * Carries every HTTP exchange with the security system and the app's network-state checks. The
 * request methods build a URL from the saved address and port, add form fields, POST them through
 * downloadBinaryData, and optionally strip wrapper markup from the reply. Timeouts, port, address
 * and install ID come from Persistence keys at each call, so a saved setting takes effect on the
 * next request. useLocal chains the Wi-Fi, SSID, external-IP and ping-resolution checks to pick
 * the local or remote route. Failures are mostly swallowed and reported as null or false.
 */
package com.syledex.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Base64;

import com.syledex.objects.SecuritySystemAddress;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

/**
 * This class handles the various network communications that go on between the
 * application and the security system.
 *
 */
public class NetworkUtils {
	// Address type 
	public final int LOCAL = 1;
	public final int REMOTE = 2;
	/**
	 * Selectors for the type argument of getExternalIp; IP_ANY accepts either a valid IPv4 or a
	 * valid IPv6 reply.
	 */
	public static int IP_V4 = 1;
	public static int IP_V6 = 2;
	public static int IP_ANY = 0;
	// Debug output flag
	private boolean debug = false;
	
	/**
	 * Checks whether the domain resolves to this network's external IP address.
	 * @param String domain name
	 * @param context used to read the saved settings.
	 * @return boolean
	 */
	public boolean addressResolvesLocal(String DDNSDomain, Context context) {
		// A null resolution gives false; an empty string from a failed ping also never equals a
		// valid IP or a null external IP.
		String resolvedIP = resolveAddress(DDNSDomain);
		String internalIP = getExternalIp(context);
		return (resolvedIP != null && resolvedIP.equals(internalIP));
	}
	
	public String downloadArduinoData(String data, Context context) {
		return downloadArduinoData(data, context,null);
	}
	
	public String downloadArduinoData(String data, Context context, HashMap<String,String> dataToSend) {
		return downloadArduinoData(data, context,dataToSend,null);
	}
	
	public String downloadArduinoData(String data, Context context, HashMap<String,String> dataToSend, String delimiterAfterEachLine) {
		String returnData = null;
		
		try {
			String port = Integer.toString(getPort(context));
			SecuritySystemAddress addressInfo = getAddressInfo(context);
			URL url = new URL("http://"+addressInfo.getDomain()+":"+port+data);
			// When the caller passes a map, that same map receives "iid" here and "enc" in
			// downloadBinaryData, so the caller sees both keys afterwards.
			HashMap<String,String> defaultData = (dataToSend != null ? dataToSend : new HashMap<String,String>());
			defaultData.put("iid", getInstallID(context));
			returnData = downloadData(url, context, defaultData, true,delimiterAfterEachLine);
		} catch(Exception z) {}	
		
		return returnData;
	}
	
	public String downloadData(URL path, Context context) {
		return downloadData(path, context, null);
	}
	
	public String downloadData(URL path, Context context, boolean includeTimestamp) {
		return downloadData(path, context, null, includeTimestamp);
	}
	
	public String downloadData(URL path, Context context, HashMap<String,String> dataToSend) {
		return downloadData(path, context, dataToSend, false);
	}
	
	public String downloadData(URL path, Context context, HashMap<String,String> dataToSend, boolean includeTimestamp) {
		return downloadData(path, context, dataToSend, includeTimestamp,null);
	}
	
	public String downloadData(URL path, Context context, HashMap<String,String> dataToSend, boolean includeTimestamp, String delimiterAfterEachLine) {

		byte[] returnData = downloadBinaryData(path, context, dataToSend, includeTimestamp,delimiterAfterEachLine);
		
		if(returnData != null) {
			// Removes the HTML, XML declaration and service string wrappers so callers get only
			// the payload text; matching is case-sensitive and exact, so other spellings of these
			// tags stay in the result.
			return new String(returnData).replace("<HTML>","").replace("</HTML>","").replace("<BODY>","").replace("</BODY>","").replace("<HEAD>","").replace("</HEAD>","").replace("<string>","").replace("</string>","").replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", "").replace("<string xmlns=\"http://www.services.example/syledex/Services/\">", "").replace("<string xmlns=\"https://www.services.example/syledex/Services/\">", "").replace("<string xmlns=\"http://www.services.example/syledex/Services/\" />", "").replace("<string xmlns=\"https://www.services.example/syledex/Services/\" />", "").trim();
		}
		
		return null;
	}
	
	public byte[] downloadBinaryData(URL path, Context context, HashMap<String,String> dataToSend, boolean includeTimestamp) {
		return downloadBinaryData(path, context, dataToSend, includeTimestamp,null);
	}
	
	/**
	 * Returns null on any exception or on a status other than 200. Text-like replies are read line
	 * by line and re-encoded as UTF-8; any other content type is read as raw bytes.
	 */
	public byte[] downloadBinaryData(URL path, Context context, HashMap<String,String> dataToSend, boolean includeTimestamp, String delimiterAfterEachLine) {
		byte[] returnData = null;
		BufferedReader    reader = null;
		InputStream 	  is = null;
		HttpURLConnection conn = null;
		
		try {
			SecuritySystemAddress addressInfo = getAddressInfo(context);
			/* disable HTTP keep-alive so each request uses a fresh connection */
			System.setProperty("http.keepAlive", "false");
			// The keep-alive property above is process-wide, so it applies to every
			// HttpURLConnection opened afterwards, not only this one.
			if(path.toString().startsWith("https://")) {
				conn = (HttpsURLConnection) path.openConnection();
			} else {
				conn = (HttpURLConnection) path.openConnection();
			}
			conn.setUseCaches(false);
			// Timeouts are chosen by the saved connection type, so a LOCAL address uses the local
			// keys and anything else uses the remote keys.
			conn.setReadTimeout(getHttpReadTimeout(context, (addressInfo.getConnectionType() == LOCAL)));
			conn.setConnectTimeout(getHttpConnectionTimeout(context, (addressInfo.getConnectionType() == LOCAL)));
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);

			if(dataToSend == null) dataToSend = new HashMap<String, String>();
			// The timestamp travels as the form field "enc", alongside any caller fields.
			if(includeTimestamp == true) dataToSend.put("enc", getEncryptedTimestamp());
			
			if(debug) {
				String postData = getPostDataString(dataToSend, false);
				System.err.println("dev "+path.toString()+((postData != null && postData.length() > 0) ? "?"+postData : ""));
			}
			
			OutputStream os = conn.getOutputStream();
			BufferedWriter writer = new BufferedWriter(
					new OutputStreamWriter(os, "UTF-8"));

			// Keys and values are written unencoded, so a value containing & or = changes how the
			// server splits the fields.
			writer.write(getPostDataString(dataToSend, false));

			writer.flush();
			writer.close();
			os.close();

			// Response code 200 means all is well
			if (conn.getResponseCode() == 200) {
				String contentType = conn.getContentType();
				
				// A delimiter forces the text path even for binary content types; a missing
				// content type is also treated as text.
				if(delimiterAfterEachLine != null || contentType == null || (contentType != null && (contentType.contains("text/html") || contentType.contains("text/xml")))) {
					String line     = "";
					String response = "";
					reader          = new BufferedReader(new InputStreamReader(conn.getInputStream()));
					
					while((line = reader.readLine()) != null) {
						// readLine drops line terminators, so without a delimiter the lines are
						// joined directly: a reply of "a" and "b" on two lines becomes "ab", while
						// delimiter "\n" gives "a\nb\n".
						response += line + ((delimiterAfterEachLine != null) ? delimiterAfterEachLine : "");
					}

					returnData = response.getBytes("UTF-8");
				} else {
					@SuppressWarnings("unused")
					String headerField = conn.getHeaderField("Content-Disposition"); 
					int contentLength = conn.getContentLength();
					// getContentLength returns -1 when the length is unknown, so the read buffer
					// falls back to 4096 bytes; the output buffer grows as needed either way.
					byte data[] = new byte[contentLength > 0 ? contentLength : 4096];
					is = conn.getInputStream();
					ByteArrayOutputStream buffer = new ByteArrayOutputStream();
					int read;
					
					while ((read = is.read(data, 0, data.length)) != -1) {
						buffer.write(data, 0, read);
					}
					
					buffer.flush();
					returnData = buffer.toByteArray();
					is.close();
				}
			}
		} catch(Exception z) {
			// Any partial data is discarded on error, so callers only see null or a complete
			// reply.
			returnData = null;
		} finally {
			if(reader != null) {
				try {
					reader.close();
				} catch(Exception e) {}
			}
			if(is != null) {
				try {
					is.close();
				} catch(Exception e) {}
			}
			if(conn != null) {
				conn.disconnect();
			}
		}

		return returnData;
	}
	
	/**
	 * Produces the Base64 form of the whole minutes elapsed since a fixed reference instant; for
	 * example 60 minutes gives "60", which encodes to "NjA=".
	 */
	public String getEncryptedTimestamp() {
		Calendar currentDate = GregorianCalendar.getInstance();
		currentDate.setTimeInMillis(System.currentTimeMillis());

		// Reference date the minutes are counted from
		Calendar date = new GregorianCalendar(2010, 0, 1, 0, 0, 0);
		date.setTimeZone(TimeZone.getTimeZone("UTC"));

		// The difference is in milliseconds; MINUTES.convert truncates, so 119999 ms counts as 1
		// minute.
		long diff = currentDate.getTime().getTime()
				- date.getTime().getTime();

		String minutes = Long.toString(TimeUnit.MINUTES.convert(diff,
				TimeUnit.MILLISECONDS));

		String encodedMins = "";
		try {
			encodedMins = Base64.encodeToString(
					(minutes).getBytes("UTF-8"), Base64.DEFAULT);
		} catch (Exception e) {
		}

		// Base64.DEFAULT appends a line break, which trim removes; if encoding fails the result is
		// empty.
		return encodedMins.trim();
	}
	
	/**
	 * Return the external IP address.
	 * 
	 * @param Context
	 *            context
	 * @return String
	 */
	public String getExternalIp(Context context) {
		return getExternalIp(context,IP_ANY);
	}
	
	/**
	 * Return the external IP address.
	 * 
	 * @param Context
	 *            context
	 * @param int type
	 * @return String
	 */
	public String getExternalIp(Context context, int type) {
		// Fetches this network's public address as plain text from an external lookup service,
		// using the remote timeouts. Exceptions are printed and give null.
		URL                       path   = null;
		BufferedReader            reader = null;
		HttpURLConnection         conn   = null;
		String returnVal = null;

		try {
			path = new URL("http://icanhazip.com");

			System.setProperty("http.keepAlive", "false");

			conn = (HttpURLConnection) path.openConnection();
			conn.setUseCaches(false);
			conn.setReadTimeout(getHttpReadTimeout(context, false));
			conn.setConnectTimeout(getHttpConnectionTimeout(context, false));
			conn.setRequestMethod("GET");
			conn.setDoOutput(true);

			OutputStream os = conn.getOutputStream();
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
					os, "UTF-8"));
			writer.flush();
			writer.close();
			os.close();

			if (conn.getResponseCode() == 200) {
				String line     = "";
				String response = "";
				reader          = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				
				while((line = reader.readLine()) != null) {
					response += line + "\n";
				}
				
				returnVal = response.trim();

				// The reply is kept only if it matches the requested family. With IP_V4 and an
				// IPv6 reply, both conditions hold and the result becomes null; with IP_ANY either
				// valid family is kept.
				if((type != IP_ANY && type != IP_V4) || !isValidIpV4Address(returnVal)) {
					if((type != IP_ANY && type != IP_V6) || !isValidIpV6Address(returnVal)) {
						returnVal = null;
					}
				}
			}
		} catch (Exception z) {z.printStackTrace();}
		finally {
			if(reader != null) {
				try {
					reader.close();	
				} catch(Exception z) {}
			}
			if(conn != null) {
				conn.disconnect();
			}
		} 
		
		return returnVal;
	}

	/**
	 * Return total connection timeout value.
	 * 
	 * @param Context context
	 * @param boolean isLocal
	 * @return int
	 */
	public int getHttpConnectionTimeout(Context context, boolean isLocal) {
		// Reads both saved timeouts and returns the one for the requested side. A saved "5000"
		// under connectTimeoutLocal gives 5000 for local calls; an empty value gives the 3000 ms
		// default.
		int                result                    = 0;
		final int          TIMEOUT_DEFAULT_LOCAL     = 3000;
		final int          TIMEOUT_DEFAULT_REMOTE    = 3000;
		final String       TAG_TIMEOUT_LOCAL         = "connectTimeoutLocal";
		final String       TAG_TIMEOUT_REMOTE        = "connectTimeoutRemote";
		final String       keyLocal                  = TAG_TIMEOUT_LOCAL;
		final String       keyRemote                 = TAG_TIMEOUT_REMOTE;
		String             savedValue                = null;
		Persistence        persistence               = new Persistence();
		Integer            localDefault              = new Integer(TIMEOUT_DEFAULT_LOCAL) ;
		Integer            remoteDefault             = new Integer(TIMEOUT_DEFAULT_REMOTE);
		Integer            connectTimeoutLocal       = localDefault;
		Integer            connectTimeoutRemote      = remoteDefault;
		
		savedValue         = persistence.getSavedValue(keyLocal, context);
		// Persistence returns an empty string for a missing key, which the length check maps to
		// the default; a non-numeric saved value throws NumberFormatException.
		connectTimeoutLocal   = (savedValue != null && savedValue.length() > 0 ? Integer.parseInt(savedValue) : localDefault);
		
		savedValue         = persistence.getSavedValue(keyRemote, context);
		connectTimeoutRemote  = (savedValue != null && savedValue.length() > 0 ? Integer.parseInt(savedValue) : remoteDefault);
		
		result = (isLocal ? connectTimeoutLocal : connectTimeoutRemote);
		
		return result;
	}
	
	/**
	 * get the timeout for reading form an http request
	 * 
	 * @param Context context
	 * @param boolean isLocal
	 * @return int
	 */
	private int getHttpReadTimeout(Context context, boolean isLocal) {
		// Same scheme as the connect timeout, with keys readTimeoutLocal and readTimeoutRemote and
		// a 6000 ms default for both sides.
		int                result                 = 0;
		final int          TIMEOUT_DEFAULT_LOCAL  = 6000;
		final int          TIMEOUT_DEFAULT_REMOTE = 6000;
		final String       TAG_TIMEOUT_LOCAL      = "readTimeoutLocal";
		final String       TAG_TIMEOUT_REMOTE     = "readTimeoutRemote";
		final String       keyLocal               = TAG_TIMEOUT_LOCAL;
		final String       keyRemote              = TAG_TIMEOUT_REMOTE;
		String             savedValue             = null;
		Persistence        persistence            = new Persistence();
		Integer            localDefault           = new Integer(TIMEOUT_DEFAULT_LOCAL) ;
		Integer            remoteDefault          = new Integer(TIMEOUT_DEFAULT_REMOTE);
		Integer            readTimeoutLocal       = localDefault;
		Integer            readTimeoutRemote      = remoteDefault;
		
		savedValue        = persistence.getSavedValue(keyLocal, context);
		readTimeoutLocal   = (savedValue != null && savedValue.length() > 0 ? Integer.parseInt(savedValue) : localDefault);
		
		savedValue        = persistence.getSavedValue(keyRemote, context);
		readTimeoutRemote  = (savedValue != null && savedValue.length() > 0 ? Integer.parseInt(savedValue) : remoteDefault);
		
		result = (isLocal ? readTimeoutLocal : readTimeoutRemote);
		
		return result;
	}
	
	/**
	 * Identify network status detailed.
	 * 
	 * @param Context context
	 * @return boolean
	 */
	public boolean isInternetConnected(Context context) {
		ConnectivityManager connectivtyManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo active  = connectivtyManager.getActiveNetworkInfo();
		// A network that is still connecting counts as connected here, unlike isNetworkConnected.
		return(active != null && active.isConnectedOrConnecting());
	}
	
	/**
	 * Identify network status.
	 * 
	 * @param Context context
	 * @return boolean
	 */
	public boolean isNetworkConnected(Context context) {
		boolean result = false;
		
		// A null context gives false instead of throwing.
		if(context != null) {
			ConnectivityManager connectivtyManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo active  = connectivtyManager.getActiveNetworkInfo();
			if(active != null) {
				result  = active.isConnected();
			}
		}
		
		return result;
	}
	
	/**
	 * Return the status of the IP address provided in param.
	 * @param String ipAddress
	 * @return boolean
	 */
	public boolean isValidIpV4Address(String ipAddress) {
		String ipAddressRegex = "^(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d\\d?|2[0-4]\\d|25[0-5])$";
		Pattern pattern = Pattern.compile(ipAddressRegex);
		
		return ipAddress != null && pattern.matcher(ipAddress).matches();
	}
	
	/**
	 * Return the status of the IP address provided in param.
	 * @param String ipAddress
	 * @return boolean
	 */
	public boolean isValidIpV6Address(String ipAddress) {
		// Only the full eight-group form matches, so compressed forms such as "::1" are rejected.
		Pattern pattern = Pattern.compile("([0-9a-f]{1,4}:){7}([0-9a-f]){1,4}", Pattern.CASE_INSENSITIVE);		
		return pattern.matcher(ipAddress).matches();
	}
	
	/**
	 * Identify mobile network status.
	 * 
	 * @param Context context
	 * @return boolean
	 */
	public boolean isMobileConnected(Context c) {
		ConnectivityManager connectivtyManager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo active = connectivtyManager.getActiveNetworkInfo();
		return(active != null && active.isConnected() && active.getType() == ConnectivityManager.TYPE_MOBILE);
	}
	
	/**
	 * Identify WiFi status.
	 * 
	 * @param Context context
	 * @return boolean
	 */
	public boolean isWifiConnected(Context context) {
		boolean wifiAvail = false;

		try {
			ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo        ni   = mgr.getActiveNetworkInfo();

			// Wi-Fi, Ethernet and dummy connections all count as Wi-Fi here, checked in that order
			// against the active network.
			wifiAvail = (ni != null && ni.isConnected() && ni.getType() == ConnectivityManager.TYPE_WIFI);
			
			if(wifiAvail == false) {
				ni = mgr.getActiveNetworkInfo();
				wifiAvail = (ni != null && ni.isConnected() && ni.getType() == ConnectivityManager.TYPE_ETHERNET);
			}
			if(wifiAvail == false) {
				ni = mgr.getActiveNetworkInfo();
				wifiAvail = (ni != null && ni.isConnected() && ni.getType() == ConnectivityManager.TYPE_DUMMY);
			}
			// Special case: check if this is loaded into an emulator
			if(wifiAvail == false && Build.MODEL.equals("sdk")){
				// An emulator reporting the model "sdk" is treated as on Wi-Fi; any exception
				// leaves the result false.
				wifiAvail = true;
			}
		} catch (Exception e) {
		}
		
		return wifiAvail;
	}
	

	/**
	 * Return security system address object.
	 * 
	 * @param Context context
	 * @return SecuritySystemAddress object
	 */	
	public SecuritySystemAddress getAddressInfo(Context context) {
		String             ip                 = null;
		String             emulatePortIP      = null;
		SecuritySystemAddress addr                  = null;
		Persistence        persistence        = new Persistence();
		Integer            numericalPortTemp  = null;
		
		// emulated domain and port, when both are set, override the saved address
		emulatePortIP = persistence.getSavedValue("emulate_ddns", context);
		// The emulated port must be numeric when set, or parseInt throws out of this method.
		numericalPortTemp = (persistence.getSavedValue("emulate_port", context).length() > 0) ? Integer.parseInt(persistence.getSavedValue("emulate_port", context)) : null;
				
		// Emulation applies only when both the emulated domain and port are set, and then the
		// address is always REMOTE.
		if(emulatePortIP  != null && emulatePortIP.length() > 0 && numericalPortTemp != null) {
			addr = new SecuritySystemAddress(emulatePortIP, REMOTE);
		} else {
			ip = persistence.getSavedValue("ipAddress", context);
			emulatePortIP = persistence.getSavedValue("dns", context);
			// A saved local login picks the LAN address under "ipAddress"; otherwise the domain
			// under "dns" is used remotely.
			addr    = (lastReportedConnection(context) == LOCAL) ? new SecuritySystemAddress(ip, LOCAL): new SecuritySystemAddress(emulatePortIP, REMOTE);
		}
		
		return addr;
	}
	
	/**
	 * Return the installation id
	 * 
	 * @param Context context
	 * @return String
	 */	
	public String getInstallID(Context context) {
		String      result     = null;
		Persistence savedValue = new Persistence();
		// A non-empty "emulate_iid" overrides the value from Installation.id.
		result                 = (savedValue.getSavedValue("emulate_iid", context).length() > 0) ? savedValue.getSavedValue("emulate_iid", context) : Installation.id(context);
		
		return result;
	}
	
	/**
	 * Return port.
	 * 
	 * @param Context context
	 * @return Integer
	 */	
	public Integer getPort(Context context) {
		Integer     result         = null;
		Persistence persistence    = new Persistence();
		String      port          = null;
		
		// The emulated port wins over the saved "port"; when neither is set the result is null.
		if(persistence.getSavedValue("emulate_port", context).length() > 0) {
			result = Integer.parseInt(persistence.getSavedValue("emulate_port", context));
		} else {
			port          = persistence.getSavedValue("port", context);
			result        = (port != null && port.trim().length() > 0 ? Integer.parseInt(persistence.getSavedValue("port", context)) : null);
		}
		
		return result;
	}
	
	/**
	 * Return the full string of data that needs to POSTed to the server.
	 * @return String
	 */
	private String getPostDataString(HashMap<String, String> params, boolean encode) throws UnsupportedEncodingException{
		// Joins entries as key=value pairs separated by &, in the map's iteration order, e.g.
		// {iid=a, enc=b} may give "iid=a&enc=b"; an empty map gives an empty string.
		StringBuilder result = new StringBuilder();
		boolean first = true;

		for (Map.Entry<String, String> entry : params.entrySet()){
			if (first){
				first = false;
			} else {
				result.append("&");
			}
			
			if(encode == false) {
				result.append(entry.getKey());
				result.append("=");
				result.append(entry.getValue());
			} else {
				result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
				result.append("=");
				result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		}

		return result.toString();
	}
	
	/**
	 * get The connected wireless LAN name
	 * 
	 * @param Context context
	 * @return String
	 */
	public String getSSID(Context context) {
		String wifiSSID = "";
		
		// Returns the SSID exactly as WifiInfo reports it; useLocal compares it case-insensitively
		// after trimming.
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo    wifiInfo    = wifiManager.getConnectionInfo();
		wifiSSID                = wifiInfo.getSSID();
		
		return wifiSSID;
	}
	
	/**
	 * Return the last reported connection type.
	 * 
	 * @param Context context
	 * @return int indicating type of connection
	 */
	private int lastReportedConnection(Context  context) {
		int         connectionType = REMOTE;
		Persistence persistence    = new Persistence();
		
		// Only the exact value "Y" selects LOCAL; any other saved value means REMOTE.
		if(persistence.getSavedValue("isLocalAuthenticated", context) != null && persistence.getSavedValue("isLocalAuthenticated", context).equals("Y")) {
			connectionType = LOCAL;
		}
		
		return connectionType;
	}
	
	/**
	 * run system ping command
	 */
	public String resolveAddress(String DDNSDomain) {
		BufferedReader  reader        = null;
		String          output        = "";
		String         resolvedDomain = null;
		Process         proc          = null;
		
		try {
			// A single ping is used only to learn which address the name resolves to.
			proc = Runtime.getRuntime().exec(new String[] {"/system/bin/ping", "-c", "1", String.valueOf(DDNSDomain)});
			
			reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));

			char[] buffer = new char[4096];
			StringBuilder output2 = new StringBuilder();
			int read;
			
			while ((read = reader.read(buffer)) > 0) {
				output2.append(buffer, 0, read);
			}
			reader.close();
			output = output2.toString();
			
			if(output != null && output.trim().length() != 0 && output.startsWith("PING " + DDNSDomain + " (")) {
				output = output.substring((DDNSDomain.length() + ")".length() + 6));
				resolvedDomain = output.substring(0, output.indexOf(")")).trim();
			}
		} catch (IOException e) {
			e.printStackTrace();
			resolvedDomain = "";
		} finally {
			if(proc != null) {
				proc.destroy();
			}
		}
		
		return resolvedDomain;
	}
	
	/**
	 * Sets a preference value.
	 */
	public void setHttpConnectionTimeout(Context context, int timeInMS, int connectionType) {
		Persistence dbConn = new Persistence();
		
		// The key matches the one read by getHttpConnectionTimeout: LOCAL writes
		// connectTimeoutLocal and any other type writes connectTimeoutRemote.
		dbConn.save("connectTimeout"+((connectionType == LOCAL) ? "Local" : "Remote"), Integer.toString(timeInMS), context);
	}
	
	/**
	 * Sets a preference value.
	 */
	public void setHttpReadTimeout(Context context, int timeInMS, int connectionType) {
		Persistence dbConn = new Persistence();
		
		// Writes readTimeoutLocal or readTimeoutRemote, the keys getHttpReadTimeout reads.
		dbConn.save("readTimeout"+((connectionType == LOCAL) ? "Local" : "Remote"), Integer.toString(timeInMS), context);
	}
	
	/**
	 * Decide whether you should use local address or remote address.
	 * @param String Wireless LAN
	 * @param String DDNS account 
	 * @param Context context
	 * @return boolean
	 */
	public boolean useLocal(String SSID, String DDNSDomain, Context context) {
		// With no domain the local address is always used.
		boolean doUseLocal = true;
		
		if(DDNSDomain != null) {
			// Without a given SSID or without Wi-Fi, the remote route is chosen.
			if(SSID != null && isWifiConnected(context)) {
				Persistence dbConn     = new Persistence();
				String      knownSSID  = dbConn.getSavedValue("MySSID", context);
				boolean     matches    = false;
				
				if(knownSSID != null && knownSSID.length() > 0 && getSSID(context).toLowerCase(Locale.ENGLISH).trim().equals(knownSSID.toLowerCase(Locale.ENGLISH).trim())) {
					matches = true;
				}
				// Local stays selected on a matching saved SSID, without internet, or when the
				// domain resolves to this network's external IP; only when all three fail does it
				// switch to remote.
				if(matches == false && isInternetConnected(context) && addressResolvesLocal(DDNSDomain, context) == false) {
					doUseLocal = false;
				}
			} else {
				doUseLocal = false;
			}
		}
		
		return doUseLocal;
	}
}
