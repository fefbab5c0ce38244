/*
 * Resolves Uploaded.net links for a premium account and finds such links in text. setAccount
 * stores the account flag and credentials in static fields read by every later call. getVideoUrl
 * logs in, reads where the page redirects, and returns that redirect target as the playable
 * address, titled by the file's extension. findVideos maps three link forms to one canonical file
 * URL.
 */
package info.zalrotix.servers;

import android.util.Log;

import info.zalrotix.commons.Item;
import info.zalrotix.commons.Itemlist;
import info.zalrotix.commons.PluginTools;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class Uploaded {
	
	/**
	 * These are static, so one account applies to every caller until setAccount is called again;
	 * the defaults mean no account and empty credentials.
	 */
	static boolean account = false;
	static String user = "";
	static String password = "";
	
	public static void setAccount(boolean hasAccount, String accountUsername, String accountPassword) {
		// The password is left out of this log line.
		Log.d("Uploaded.setAccount","hasAccount="+hasAccount+", accountUsername="+accountUsername);
		account = hasAccount;
		user = accountUsername;
		password = accountPassword;
	}

	public static Item buildItem(String url) {
		Item item = new Item();
		item.channel = "navigation";
		item.server = "uploaded";
		item.action = "play";
		item.title = "Enlace encontrado en Uploaded";
		item.url = url;
		item.thumbnail = "server_uploaded";
		item.folder = false;
		return item;
	}

    /**
     * Metodo para extraer la url del video
     * @param pageUrl
     * @return
     * @throws ServerException 
     */
    public static Itemlist getVideoUrl(String pageUrl) throws ServerException {
    	Log.i("Uploaded.getVideoUrl","pageUrl="+pageUrl);
    	
    	// Log in
        String login_url = "https://uploaded.net/io/login";
        // Credentials are form-encoded, and the login is sent even with the default empty user and
        // password because it happens before the account check below.
        String post = "id="+formEncode(user)+"&pw="+formEncode(password);
        ArrayList<Header> headers = new ArrayList<Header>();
		headers.add(new BasicHeader("User-Agent","Mozilla/5.0 (Macintosh; Intel Mac OS X 10.6; rv:10.0.1) Gecko/20100101 Firefox/10.0.1"));
		headers.add(new BasicHeader("Content-Type","application/x-www-form-urlencoded"));
		headers.add(new BasicHeader("X-Requested-With","XMLHttpRequest"));
		headers.add(new BasicHeader("X-Prototype-Version","1.6.1"));
		headers.add(new BasicHeader("Referer","http://uploaded.to/"));
		// The Set-Cookie value is only logged; it is not passed to the later requests in this
		// method.
		String setcookie = PluginTools.getHeaderFromResponse(login_url, post, headers, "Set-Cookie");
		Log.i("Uploaded.getVideoUrl","Cabecera set-cookie="+setcookie);
	
        // Location
        String location = PluginTools.getHeaderFromResponse(pageUrl, null, null, "location");
        Log.i("Uploaded.getVideoUrl","location="+location);
        
    	// Si redirige a la página 404, el vídeo ya no existe
        if (!"http://uploaded.net/404".equals(location)) {
	        // A redirect to the 404 page is reported as deleted before the account is checked,
	        // whatever the account flag says. A null location is not equal to that address, so it
	        // also reaches this check.
	        if (!account) throw new ServerException("Necesitas una cuenta premium en Uploaded.net para ver estos vídeos");
	        
	        // Content-Disposition
			String content_disposition = PluginTools.getHeaderFromResponse(location, null, headers, "content-disposition");	        
	        // The header request just before this line reuses the login header list, so it also
	        // carries the form Content-Type and the Ajax headers.
	        String filename = PluginTools.find_single_match(content_disposition,"filename=\"([^\"]+)\"");
	        String extension = "";
	        // The extension is the last four characters: 'show.avi' gives '.avi', while a name of
	        // four characters or fewer, or no filename match, leaves it empty.
	        if (filename.length()>4) extension = filename.substring(filename.length()-4,filename.length());
	        
	        Itemlist videoUrls = new Itemlist();
	        videoUrls.add( new Item("navigation","playable",extension + " (Premium) [uploaded]",location,"","","",false));
	        for (Item item : videoUrls.getArrayList())
	        	Log.d("Uploaded.getVideoUrl", "item=" + item);
	        return videoUrls;
        }
        else throw new ServerException("El vídeo ha sido borrado del servidor");
    }    

    private static String formEncode(String value) {
        // Example: 'a b&c' becomes 'a+b%26c'; null becomes an empty string, and the raw value is
        // returned if UTF-8 is reported unsupported.
        if (value == null) return "";
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
    
    /**
     * Metodo para encontrar videos en una url
     * @param body
     * @return
     */
    public static Itemlist findVideos(String body) {
    	Log.i("Uploaded.findVideos",".");

    	Itemlist devuelve = new Itemlist();
        
		// http://uploaded.net/file/8xkjp7s/the.vampire.diaries.5x01.hdtv.xvid5
        String patronvideos  = "uploaded.[a-z]+(/file/[a-zA-Z0-9]+)";
        Log.d("Uploaded.findVideos", "patron=#"+patronvideos+"#");
        HashSet<String> encontrados = new HashSet<String>();
        ArrayList<String[]> matchvideos = PluginTools.find_multiple_matches(body,patronvideos);
        for (String[] match : matchvideos) {
        	// Every form is rewritten to the uploaded.net file URL, so the one set catches
        	// duplicates across all three passes.
        	String url = "http://uploaded.net"+match[0];
        	if (!encontrados.contains(url)) {
	            encontrados.add(url);
	            devuelve.add(buildItem(url));
	        }
        }

        // http://ul.to/file/EtCfoq4
        patronvideos  = "ul.to(/file/[a-zA-Z0-9]+)";
        Log.d("Uploaded.findVideos", "patron=#"+patronvideos+"#");
        matchvideos = PluginTools.find_multiple_matches(body,patronvideos);
        for (String[] match : matchvideos) {
        	String url = "http://uploaded.net"+match[0];
        	if (!encontrados.contains(url)) {
	            encontrados.add(url);
	            devuelve.add(buildItem(url));
	        }
        }

        // http://ul.to/EtCfoq4
        patronvideos  = "ul.to(/[a-zA-Z0-9]+)";
        Log.d("Uploaded.findVideos", "patron=#"+patronvideos+"#");
        matchvideos = PluginTools.find_multiple_matches(body,patronvideos);
        for (String[] match : matchvideos) {
        	String url = "http://uploaded.net/file"+match[0];
        	// This pattern also matches the 'ul.to/file' of the previous link form, giving
        	// '/file', which is skipped.
        	if (!encontrados.contains(url) && !"/file".equals(match[0])) {
	            encontrados.add(url);
	            devuelve.add(buildItem(url));
	        }
        }
        
        return devuelve;
    }
}
