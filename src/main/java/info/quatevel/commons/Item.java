/*
 * Holds one listed entry (channel, action, title, url, artwork, plot, server, extra, folder flag
 * and full title) and converts it to and from two formats: an eleven-slot string array and a small
 * XML document. Core writes toXML output to disk and rebuilds items with the XML constructor. Core
 * also copies items through toStringArray and the array constructor, whose index orders must stay
 * in step. The constructors leave different fields unset, so a field can be null or empty
 * depending on how the item was built.
 */
package info.quatevel.commons;

public class Item {
	/**
	 * Título del elemento
	 */
	public String fullTitle = "";
	public String channel;
	public String title;
	public String url;
	public String thumbnail;
	public String plot;
	public String action;
	public String fanart;
	public String extra;
	public boolean folder;
	public String server;

	/**
	 * Constructor vacio
	 */
	public Item() {
		// server is not set here and stays null; fullTitle is already empty from its initializer.
		this.channel="";
		this.title="";
		this.url="";
		this.thumbnail="";;
		this.plot="";
		this.action="";
		this.fanart="";
		this.extra = "";
		this.folder=true;
	}
	/**
	 * Each tag is searched on its own, so the order of tags in the text does not matter. Tags
	 * matched with [^<]+ need at least one character and no '<'; title, fullTitle, plot and extra
	 * use a lazy pattern that stops at the first matching closing tag. folder is true only for the
	 * exact text true.
	 */
	public Item(String xml) {
		this.fullTitle=PluginTools.find_single_match(xml, "<fullTitle>(.*?)</fullTitle>");
		this.title=PluginTools.find_single_match(xml, "<title>(.*?)</title>");
		this.url=PluginTools.find_single_match(xml, "<url>([^<]+)</url>");
		this.thumbnail=PluginTools.find_single_match(xml, "<thumbnail>([^<]+)</thumbnail>");
		this.plot=PluginTools.find_single_match(xml, "<plot>(.*?)</plot>");;
		this.fanart=PluginTools.find_single_match(xml, "<fanart>([^<]+)</fanart>");
		this.folder="true".equals(PluginTools.find_single_match(xml, "<folder>([^<]+)</folder>"));
		this.server=PluginTools.find_single_match(xml, "<server>([^<]+)</server>");
		this.extra=PluginTools.find_single_match(xml, "<extra>(.*?)</extra>");
		this.channel=PluginTools.find_single_match(xml, "<channel>([^<]+)</channel>");
		this.action=PluginTools.find_single_match(xml, "<action>([^<]+)</action>");
		
	}

	/**
	 * Only title, thumbnail, extra and folder are set here, and fullTitle starts empty; the other
	 * strings stay null and appear as null in toString and toXML.
	 */
	public Item(String title, String thumbnail) {
		this.title=title;
		this.thumbnail=thumbnail;
		this.extra = "";
		this.folder=true;
	}
	/**
	 * server is left null here, as in the five- and seven-argument forms below.
	 */
	public Item(String channel, String action, String title, String url) {
		this.channel=channel;
		this.title=title;
		this.url=url;
		this.thumbnail="";
		this.plot="";
		this.action=action;
		this.fanart="";
		this.extra = "";
		this.folder=true;
		this.fullTitle = "";
	}
	public Item(String channel, String action, String title, String url, String thumbnail) {
		this.channel=channel;
		this.title=title;
		this.url=url;
		this.thumbnail=thumbnail;
		this.plot="";
		this.action=action;
		this.fanart="";
		this.extra = "";
		this.folder=true;
		this.fullTitle = "";
	}
	public Item(String channel, String action, String title, String url, String thumbnail, String plot, String fanart) {
		this.channel=channel;
		this.title=title;
		this.url=url;
		this.thumbnail=thumbnail;
		this.plot=plot;
		this.action=action;
		this.fanart=fanart;
		this.extra = "";
		this.folder = true;
		this.fullTitle = "";
	}
	/**
	 * The only field-by-field constructor that also sets server, to an empty string.
	 */
	public Item(String channel, String action, String title, String url, String thumbnail, String plot, String fanart, boolean folder) {
		this.channel=channel;
		this.title=title;
		this.url=url;
		this.thumbnail=thumbnail;
		this.plot=plot;
		this.action=action;
		this.fanart=fanart;
		this.folder = folder;
		this.extra = "";
		this.server = "";
		this.fullTitle = "";
	}

	/**
	 * Expects at least eleven entries, in the order toStringArray produces; a shorter array throws
	 * ArrayIndexOutOfBoundsException. A null at index 9 throws NullPointerException, and folder is
	 * true only for the exact string true.
	 */
	public Item(String[] itemsArray) {
		this.channel=itemsArray[0];
		this.action=itemsArray[1];
		this.title=itemsArray[2];
		this.url=itemsArray[3];
		this.thumbnail=itemsArray[4];
		this.plot=itemsArray[5];
		this.fanart=itemsArray[6];
		this.server=itemsArray[7];
		this.extra    = itemsArray[8];
		this.folder=itemsArray[9].equals("true");
		this.fullTitle=itemsArray[10];
		
		
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getPlot() {
		return plot;
	}

	public void setPlot(String plot) {
		this.plot = plot;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getFanart() {
		return fanart;
	}

	public void setFanart(String fanart) {
		this.fanart = fanart;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}
	
	public boolean isFolder() {
		return folder;
	}
	public void setFolder(boolean folder) {
		this.folder = folder;
	}
	public String getServer() {
		return server;
	}
	public void setServer(String server) {
		this.server = server;
	}
	public String getExtra() {
		return extra;
	}
	public void setExtra(String extra) {
		this.extra = extra;
	}
	
	
	public String getFullTitle() {
		return fullTitle;
	}
	public void setFullTitle(String fullTitle) {
		this.fullTitle = fullTitle;
	}
	@Override
	public String toString() {
		return "Item [channel=" + channel + ", action=" + action + ", title="
				+ title + ", url=" + url + ", thumbnail=" + thumbnail
				+ ", plot=" + plot + ", fanart=" + fanart + ", folder="
				+ folder + ", server=" + server + ", extra=" + extra
				+ ", fullTitle=" + fullTitle + "]";
	}
	
	/**
	 * Index order: 0 channel, 1 action, 2 title, 3 url, 4 thumbnail, 5 plot, 6 fanart, 7 server, 8
	 * extra, 9 folder as true or false, 10 fullTitle.
	 */
	public String[] toStringArray() {
		String[] dev = new String[11];
		

		dev[0] = channel;
		dev[1] = action;
		dev[2] = title;
		dev[3] = url;
		dev[4] = thumbnail;
		dev[5] = plot;
		dev[6] = fanart;
		dev[7] = server;
		dev[8] = extra;
		dev[9] = folder ? "true" : "false";
		dev[10] = fullTitle;

		return dev;
	}
	
	/**
	 * Builds the document by string concatenation, one tag per line, with the values inserted as
	 * they are; a null field is written as the text null.
	 */
	public String toXML() {
		
		String devuelve = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n";
		devuelve+="<item>\n";
		devuelve+="  <fullTitle>"+fullTitle+"</fullTitle>\n";
		devuelve+="  <title>"+title+"</title>\n";
		devuelve+="  <url>"+url+"</url>\n";
		devuelve+="  <thumbnail>"+thumbnail+"</thumbnail>\n";
		devuelve+="  <plot>"+plot+"</plot>\n";
		devuelve+="  <fanart>"+fanart+"</fanart>\n";
		devuelve+="  <folder>"+(folder?"true":"false")+"</folder>\n";
		devuelve+="  <server>"+server+"</server>\n";
		devuelve+="  <extra>"+extra+"</extra>\n";
		devuelve+="  <channel>"+channel+"</channel>\n";
		devuelve+="  <action>"+action+"</action>\n";
		devuelve+="</item>\n";

		return devuelve;
	}
	
	
}
