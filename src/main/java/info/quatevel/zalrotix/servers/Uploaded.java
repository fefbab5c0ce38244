package info.quatevel.zalrotix.servers;

import android.util.Log;

import info.quatevel.zalrotix.commons.Item;
import info.quatevel.zalrotix.commons.Itemlist;
import info.quatevel.zalrotix.commons.PluginTools;

import java.util.ArrayList;
import java.util.HashSet;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class Uploaded {
	/**
	 * Class-wide state shared by every call. Until setAccount passes true, getVideoUrl ends with
	 * the premium-account error.
	 */
	static boolean account = false;
    static String user = "";
    static String password = "";

    public static void setAccount(boolean hasAccount,String accountUsername,String accountPassword) {
        // Logs the flag and username but not the password.
        Log.d("Uploaded.setAccount", "hasAccount="+hasAccount+", accountUsername="+accountUsername);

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

    public static Itemlist getVideoUrl( String pageUrl ) throws ServerException
    {
        Log.i("Uploaded.getVideoUrl","pageUrl="+pageUrl);

        //******* login

		String login_url="https://uploaded.net/io/login";
        // The login post runs before the account check, so it is sent even without an account,
        // with whatever user and password are stored, empty by default.
        String post = "id="+user+"&pw="+password;

        ArrayList<Header> headers= new ArrayList<Header>();
		headers.add(new BasicHeader("User-Agent","Mozilla/5.0 (Macintosh; Intel Mac OS X 10.6; rv:10.0.1) Gecko/20100101 Firefox/10.0.1"));
        headers.add(new BasicHeader("Content-Type","application/x-www-form-urlencoded"));
		headers.add(new BasicHeader("X-Requested-With","XMLHttpRequest"));
		headers.add(new BasicHeader("X-Prototype-Version","1.6.1"));
		headers.add(new BasicHeader("Referer","http://uploaded.to/"));

        String setcookie = PluginTools.getHeaderFromResponse(login_url,post,headers,"Set-Cookie");
        Log.i("Uploaded.getVideoUrl","Cabecera set-cookie="+setcookie);

        //******* extract media url
        String location = PluginTools.getHeaderFromResponse(pageUrl, null, null, "location");
        Log.i("Uploaded.getVideoUrl","location="+location);

        // An exact string comparison; any other value, including none, goes on to the account
        // check.
        if ("http://uploaded.net/404".equals(location))
            throw new ServerException("El vídeo ha sido borrado del servidor");

		if (!account)
            throw new ServerException("Necesitas una cuenta premium en Uploaded.net para ver estos vídeos");

		// This request reuses the login headers, including the form Content-Type, and reads the
		// quoted filename from content-disposition.
		String filename = PluginTools.find_single_match(PluginTools.getHeaderFromResponse(location,null,headers,"content-disposition"), "filename=\"([^\"]+)\"");

		String extension = "";
		// The last four characters serve as the extension label, so "movie.mkv" gives ".mkv"; a
		// name of four characters or fewer leaves it empty.
		if(filename.length() > 4) extension = filename.substring(filename.length() - 4, filename.length());

        Itemlist videoUrls = new Itemlist();
        // The playable URL is the redirect target, not pageUrl.
        videoUrls.add( new Item("navigation","playable",extension+" (Premium) [uploaded]",location,"","","",false));

        for (Item item : videoUrls.getArrayList())
            Log.d("Uploaded.getVideoUrl", "item=" + item);

        return videoUrls;
    }

    public static Itemlist findVideos(String body)
    {
        Log.i("Uploaded.findVideos",".");

        Itemlist devuelve = new Itemlist();
        HashSet<String> encontrados = new HashSet<String>();

        String patronvideos  = "uploaded.[a-z]+(/file/[a-zA-Z0-9]+)";
        Log.d("Uploaded.findVideos","patron=#"+patronvideos+"#");

        for (String[] match : PluginTools.find_multiple_matches(body, patronvideos)) {
            String url = "http://uploaded.net"+match[0];
            if (!encontrados.contains(url)) {
                encontrados.add(url);
                devuelve.add(buildItem(url));
            }
        }

        patronvideos  = "ul.to(/file/[a-zA-Z0-9]+)";
        Log.d("Uploaded.findVideos","patron=#"+patronvideos+"#");

        for (String[] match : PluginTools.find_multiple_matches(body, patronvideos)) {
            String url = "http://uploaded.net"+match[0];
            if (!encontrados.contains(url)) {
                encontrados.add(url);
                devuelve.add(buildItem(url));
            }
        }

        // The short ul.to/<id> form gets "/file" inserted; the "/file" of ul.to/file links, found
        // by the pass above, is skipped.
        patronvideos  = "ul.to(/[a-zA-Z0-9]+)";
        Log.d("Uploaded.findVideos","patron=#"+patronvideos+"#");

        for (String[] match : PluginTools.find_multiple_matches(body, patronvideos)) {
            // Because all three passes build the same URL form, ul.to/Ab12 and
            // uploaded.to/file/Ab12 collapse to one item.
            String url = "http://uploaded.net/file"+match[0];
            if (!encontrados.contains(url) && !"/file".equals(match[0])) {
                encontrados.add(url);
                devuelve.add(buildItem(url));
            }
        }

        return devuelve;
    }
}
