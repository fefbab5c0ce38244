/*
 * Holds one list entry as public string fields that default to empty, with folder true, page 0 and
 * hasContentDetails false. An item is built through the convenience constructors or chained
 * setters, copied from a parent, or rebuilt from one of two serialized forms. toXML writes tagged
 * text that the String constructor reads back field by field with find_single_match regexes.
 * toStringArray writes a 24-entry array that the String[] constructor reads back by position. The
 * content* fields form a group that passes from a parent item to its children through the copy
 * constructor or setParentContent.
 */
package info.quatevel.zalrotix.commons;

/**
 * An item is the minimal data unit used in zalrotix
 *
 */
public class Item {

    // Content types
    public static String CONTENT_TYPE_MOVIE = "movie";
    /**
     * contentType is a free string: no method here compares it with these constants, and the XML
     * and array constructors store whatever text they read.
     */
    public static String CONTENT_TYPE_SERIE = "serie";
    public static String CONTENT_TYPE_OTHER = "other";

    /**
     * Defaults to true, and every convenience constructor except the last sets it to true. The XML
     * constructor instead sets it to false unless the folder tag holds exactly "true".
     */
    public boolean folder = true;
    // channel code: el codigo del canal al que se debe atribuir la ejecucion de la action. Por defecto, el canal actual
    public String channel = "";
    // action to execute
    public String action = "";
    // extra parameter used for extra functionality
    public String extra = "";

    /**
     * Both parsing constructors fall back to 0 when the stored text is not a plain integer.
     */
    public int page = 0;
    // item title
    public String title = "";
    // item description
    public String plot = "";
    // item thumbnail url
    public String thumbnail = "";
    // item fan art
    public String fanart = "";
    /**
     * Set only by its setter and the two parsing constructors; no convenience constructor takes
     * it.
     */
    public String fanartBackground = "";
    // duration of the video contained in this item
    public String duration = "";
    // url to play or to access
    public String url = "";
    // url of the web page containing the video item
    public String pageUrl = "";
    // typically used when the url item is hosted
    public String server = "";

    // content info
    public String contentChannel = "";
    /**
     * When the XML constructor reads an empty contentTitle, it fills this from a fullTitle tag
     * instead.
     */
    public String contentTitle = "";
    public String contentThumbnail = "";
    public String contentPlot = "";
    /**
     * toString prints this flag under the label contentIsSerie.
     */
    public boolean hasContentDetails = false;
    public String contentType = "";
    public String contentSerieName = "";
    public String contentSeason = "";
    public String contentEpisodeNumber = "";
    public String contentEpisodeTitle = "";

    /**
     * Leaves every field at its declared default.
     */
    public Item()
    {
    }

    /**
     * Copies channel and the ten content fields from parent. Action, title, url and the other
     * display fields stay at their defaults, so a child shares the parent's channel and content
     * until the caller sets its own action and title. parent must not be null.
     */
    public Item(Item parent)
    {
        this.channel = parent.channel;
        this.contentChannel = parent.contentChannel;
        this.contentTitle = parent.contentTitle;
        this.contentThumbnail = parent.contentThumbnail;
        this.contentPlot = parent.contentPlot;
        this.hasContentDetails = parent.hasContentDetails;
        this.contentType = parent.contentType;
        this.contentSerieName = parent.contentSerieName;
        this.contentSeason = parent.contentSeason;
        this.contentEpisodeNumber = parent.contentEpisodeNumber;
        this.contentEpisodeTitle = parent.contentEpisodeTitle;
    }

    /**
     * Reads each field with its own regex over the raw text rather than with an XML parser, so tag
     * order does not matter and surrounding text is ignored. Tags matched with ([^<]+) need at
     * least one character and no '<'. An empty tag, such as the <url></url> that toXML writes for
     * an empty url, therefore does not match, and the field gets find_single_match's no-match
     * result.
     */
    public Item(String xml)
    {
        // Only the exact text "true" gives true; "True", "1" or a missing tag give false, unlike
        // the no-argument constructor's default.
        this.folder = "true".equals(PluginTools.find_single_match(xml, "<folder>([^<]+)</folder>"));
        this.channel = PluginTools.find_single_match(xml, "<channel>([^<]+)</channel>");
        this.action = PluginTools.find_single_match(xml, "<action>([^<]+)</action>");
        // Tags matched with (.*?) accept an empty value. They stop at the first closing tag and
        // may span a line break, as find_single_match matches across lines.
        this.extra = PluginTools.find_single_match(xml, "<extra>(.*?)</extra>");

        try{
            // parseInt does not trim, so <page>2</page> gives 2, while <page> 2</page> or an empty
            // tag throws NumberFormatException and lands on 0. Catching Exception covers any other
            // failure in this step as well.
            this.page = Integer.parseInt(PluginTools.find_single_match(xml, "<page>(.*?)</page>"));
        }
        catch(Exception e){
            this.page = 0;
        }

        this.title = PluginTools.find_single_match(xml, "<title>(.*?)</title>");
        this.thumbnail = PluginTools.find_single_match(xml, "<thumbnail>([^<]+)</thumbnail>");
        this.plot = PluginTools.find_single_match(xml, "<plot>(.*?)</plot>");
        this.fanart = PluginTools.find_single_match(xml, "<fanart>([^<]+)</fanart>");
        this.fanartBackground = PluginTools.find_single_match(xml, "<fanartBackground>([^<]+)</fanartBackground>");
        this.duration = PluginTools.find_single_match(xml, "<duration>([^<]+)</duration>");
        this.url = PluginTools.find_single_match(xml, "<url>([^<]+)</url>");
        this.pageUrl = PluginTools.find_single_match(xml, "<pageUrl>([^<]+)</pageUrl>");
        this.server = PluginTools.find_single_match(xml, "<server>([^<]+)</server>");


        this.contentChannel = PluginTools.find_single_match(xml, "<contentChannel>(.*?)</contentChannel>");
        this.contentTitle = PluginTools.find_single_match(xml, "<contentTitle>(.*?)</contentTitle>");
        this.contentThumbnail = PluginTools.find_single_match(xml, "<contentThumbnail>([^<]+)</contentThumbnail>");
        this.contentPlot = PluginTools.find_single_match(xml, "<contentPlot>(.*?)</contentPlot>");
        this.hasContentDetails =
                "true".equals(PluginTools.find_single_match(xml, "<hasContentDetails>([^<]+)</hasContentDetails>"));
        this.contentType = PluginTools.find_single_match(xml, "<contentType>(.*?)</contentType>");
        this.contentSerieName = PluginTools.find_single_match(xml, "<contentSerieName>(.*?)</contentSerieName>");
        this.contentSeason = PluginTools.find_single_match(xml, "<contentSeason>([^<]+)</contentSeason>");
        this.contentEpisodeNumber = PluginTools.find_single_match(xml, "<contentEpisodeNumber>([^<]+)</contentEpisodeNumber>");
        this.contentEpisodeTitle = PluginTools.find_single_match(xml, "<contentEpisodeTitle>(.*?)</contentEpisodeTitle>");

        // Fallback for text whose contentTitle is empty:
        // <contentTitle></contentTitle><fullTitle>Dune</fullTitle> gives contentTitle Dune. toXML
        // writes no fullTitle tag.
        if(this.contentTitle.equals(""))
            this.contentTitle = PluginTools.find_single_match(xml, "<fullTitle>(.*?)</fullTitle>");

    }

    /**
     * Only title and thumbnail are set; channel, action and url stay empty.
     */
    public Item(String title, String thumbnail)
    {
        this.title = title;
        this.thumbnail = thumbnail;
        this.folder = true;
    }

    /**
     * Arguments run channel, action, title, url, even though the body assigns them in another
     * order. This overload and the next two each add parameters and force folder to true.
     */
    public Item(String channel, String action, String title, String url)
    {
        this.channel = channel;
        this.title = title;
        this.url = url;
        this.action = action;
        this.folder = true;
    }

    public Item(String channel, String action, String title, String url,String thumbnail)
    {
        this.channel = channel;
        this.title = title;
        this.url = url;
        this.thumbnail = thumbnail;
        this.action = action;
        this.folder = true;
    }

    public Item(String channel, String action, String title, String url,String thumbnail, String plot, String fanart)
    {
        this.channel = channel;
        this.title = title;
        this.url = url;
        this.thumbnail = thumbnail;
        this.plot = plot;
        this.action = action;
        this.fanart = fanart;
        this.folder = true;
    }


    /**
     * The only convenience constructor that takes folder, and so the only one that can build a
     * non-folder item.
     */
    public Item(String channel, String action, String title, String url,String thumbnail, String plot, String fanart, boolean folder)
    {
        this.channel = channel;
        this.title = title;
        this.url = url;
        this.thumbnail = thumbnail;
        this.plot = plot;
        this.action = action;
        this.fanart = fanart;
        this.folder = folder;
    }

    /**
     * Reads 24 entries by position, in exactly the order toStringArray writes them, so
     * toStringArray followed by this constructor reproduces every field, empty ones included. A
     * shorter array throws ArrayIndexOutOfBoundsException and extra entries are ignored. A null at
     * position 0 or 18 throws NullPointerException from equals.
     */
    public Item(String[] stringArray)
    {
        int i = 0;
        this.folder = stringArray[i++].equals("true");
        this.channel = stringArray[i++];
        this.action = stringArray[i++];
        this.extra = stringArray[i++];

        try{
            // stringArray[i++] is evaluated before parseInt runs. If parsing fails, i has already
            // moved to 5, so title still reads the right entry.
            this.page = Integer.parseInt(stringArray[i++]);
        }
        catch(Exception e){
            this.page = 0;
        }

        this.title = stringArray[i++];
        this.thumbnail = stringArray[i++];
        this.plot = stringArray[i++];
        this.fanart = stringArray[i++];
        this.fanartBackground = stringArray[i++];
        this.duration = stringArray[i++];
        this.url = stringArray[i++];
        this.pageUrl = stringArray[i++];
        this.server = stringArray[i++];

        this.contentChannel = stringArray[i++];
        this.contentTitle = stringArray[i++];
        this.contentThumbnail = stringArray[i++];
        this.contentPlot = stringArray[i++];
        this.hasContentDetails = stringArray[i++].equals("true");
        this.contentType = stringArray[i++];
        this.contentSerieName = stringArray[i++];
        this.contentSeason = stringArray[i++];
        this.contentEpisodeNumber = stringArray[i++];
        this.contentEpisodeTitle = stringArray[i++];
    }

    /**
     * The entry order here is the contract with the String[] constructor: a new field has to go at
     * the same position in both, or every later field shifts. Booleans become "true" or "false",
     * and page goes through String.valueOf, so 3 round-trips as "3".
     */
    public String[] toStringArray()
    {
        return new String[]{this.folder?"true":"false",this.channel,this.action,this.extra,String.valueOf(this.page),this.title,this.thumbnail,this.plot,this.fanart,this.fanartBackground,this.duration,this.url,this.pageUrl,this.server,this.contentChannel,this.contentTitle,this.contentThumbnail,this.contentPlot,this.hasContentDetails?"true":"false",this.contentType,this.contentSerieName,this.contentSeason,this.contentEpisodeNumber,this.contentEpisodeTitle};
    }

    /**
     *
     * @return the xml atribute for the item
     */
    public String toXML(){
        // Values are concatenated as they are, with no escaping, and a null field is written as
        // the text "null". The result is well-formed XML only when no value contains '<' or '&'. A
        // value with '<' is not read back by the String constructor's ([^<]+) patterns, and fields
        // read with (.*?) come back cut at the first matching closing tag.
        String devuelve = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n";
        devuelve += "<item>\n";
        devuelve += "  <folder>" + (folder?"true":"false") + "</folder>\n";
        devuelve += "  <channel>" + channel + "</channel>\n";
        devuelve += "  <action>" + action + "</action>\n";
        devuelve += "  <extra>" + extra + "</extra>\n";
        devuelve += "  <page>" + page + "</page>\n";
        devuelve += "  <title>" + title + "</title>\n";
        devuelve += "  <thumbnail>" + thumbnail + "</thumbnail>\n";
        devuelve += "  <plot>" + plot + "</plot>\n";
        devuelve += "  <fanart>" + fanart + "</fanart>\n";
        devuelve += "  <fanartBackground>" + fanartBackground + "</fanartBackground>\n";
        devuelve += "  <duration>" + duration + "</duration>\n";
        devuelve += "  <url>" + url + "</url>\n";
        devuelve += "  <pageUrl>" + pageUrl + "</pageUrl>\n";
        devuelve += "  <server>" + server + "</server>\n";
        devuelve += "  <contentChannel>" + contentChannel + "</contentChannel>\n";
        devuelve += "  <contentTitle>" + contentTitle + "</contentTitle>\n";
        devuelve += "  <contentThumbnail>" + contentThumbnail + "</contentThumbnail>\n";
        devuelve += "  <contentPlot>" + contentPlot + "</contentPlot>\n";
        devuelve += "  <hasContentDetails>" + (hasContentDetails?"true":"false") + "</hasContentDetails>\n";
        devuelve += "  <contentType>" + contentType + "</contentType>\n";
        devuelve += "  <contentSerieName>" + contentSerieName + "</contentSerieName>\n";
        devuelve += "  <contentSeason>" + contentSeason + "</contentSeason>\n";
        devuelve += "  <contentEpisodeNumber>" + contentEpisodeNumber + "</contentEpisodeNumber>\n";
        devuelve += "  <contentEpisodeTitle>" + contentEpisodeTitle + "</contentEpisodeTitle>\n";
        devuelve += "</item>\n";
        return devuelve;
    }

    @Override
    public String toString() {
        // Lists plot before thumbnail, unlike toXML, and labels hasContentDetails as
        // contentIsSerie.
        return "Item [folder=" + folder + ", channel=" + channel
                + ", action=" + action + ", extra=" + extra + ", page="
                + page + ", title=" + title + ", plot=" + plot
                + ", thumbnail=" + thumbnail + ", fanart=" + fanart
                + ", fanartBackground=" + fanartBackground + ", duration="
                + duration + ", url=" + url + ", pageUrl=" + pageUrl
                + ", server=" + server
                + ", contentChannel=" + contentChannel + ", contentTitle="
                + contentTitle + ", contentThumbnail=" + contentThumbnail
                + ", contentPlot=" + contentPlot + ", contentIsSerie="
                + hasContentDetails + ", contentType=" + contentType
                + ", contentSerieName=" + contentSerieName + ", contentSeason="
                + contentSeason + ", contentEpisodeNumber="
                + contentEpisodeNumber + ", contentEpisodeTitle="
                + contentEpisodeTitle + "]";
    }

    public boolean isFolder() {
        return folder;
    }

    public String getChannel() {
        return channel;
    }

    public String getAction() {
        return action;
    }

    public String getExtra() {
        return extra;
    }

    public int getPage() {
        return page;
    }

    public String getTitle() {
        return title;
    }

    public String getPlot() {
        return plot;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getFanart() {
        return fanart;
    }

    public String getFanartBackground() {
        return fanartBackground;
    }

    public String getDuration() {
        return duration;
    }

    public String getUrl() {
        return url;
    }

    public String getPageUrl() { return pageUrl; }

    public String getServer() { return server; }

    public String getContentTitle() {
        return contentTitle;
    }

    public String getContentChannel() {
        return contentChannel;
    }

    public String getContentThumbnail() { return contentThumbnail; }

    public String getContentPlot() {
        return contentPlot;
    }

    public boolean hasContentDetails() {
        return hasContentDetails;
    }

    public String getContentType() {
        return contentType;
    }

    public String getContentSerieName() {
        return contentSerieName;
    }

    public String getContentSeason() {
        return contentSeason;
    }

    public String getContentEpisodeNumber() {
        return contentEpisodeNumber;
    }

    public String getContentEpisodeTitle() {
        return contentEpisodeTitle;
    }

    /**
     * Each setter stores its argument without checks and returns this, so calls chain, e.g. new
     * Item().setChannel(c).setAction(a).setTitle(t). A null stored this way reaches toXML as
     * "null" and toStringArray as null.
     */
    public Item setFolder(boolean folder) {
        this.folder = folder;
        return this;
    }

    public Item setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public Item setAction(String action) {
        this.action = action;
        return this;
    }

    public Item setExtra(String extra) {
        this.extra = extra;
        return this;
    }

    public Item setPage(int page) {
        this.page = page;
        return this;
    }

    public Item setTitle(String title) {
        this.title = title;
        return this;
    }

    public Item setPlot(String plot) {
        this.plot = plot;
        return this;
    }

    public Item setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
        return this;
    }

    public Item setFanart(String fanart) {
        this.fanart = fanart;
        return this;
    }

    public Item setFanartBackground(String fanartBackground) {
        this.fanartBackground = fanartBackground;
        return this;
    }

    public Item setDuration(String duration) {
        this.duration = duration;
        return this;
    }

    public Item setUrl(String url) {
        this.url = url;
        return this;
    }

    public Item setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
        return this;
    }

    public Item setServer(String server) {
        this.server = server;
        return this;
    }

    public Item setContentChannel(String contentChannel) {
        this.contentChannel = contentChannel;
        return this;
    }

    public Item setContentTitle(String contentTitle) {
        this.contentTitle = contentTitle;
        return this;
    }

    public Item setContentThumbnail(String contentThumbnail) {
        this.contentThumbnail = contentThumbnail;
        return this;
    }

    public Item setContentPlot(String contentPlot) {
        this.contentPlot = contentPlot;
        return this;
    }

    public Item setHasContentDetails(boolean contentDetails) {
        this.hasContentDetails = contentDetails;
        return this;
    }

    public Item setContentType(String contentType) {
        this.contentType = contentType;
        return this;
    }

    public Item setContentSerieName(String contentSerieName) {
        this.contentSerieName = contentSerieName;
        return this;
    }

    public Item setContentSeason(String contentSeason) {
        this.contentSeason = contentSeason;
        return this;
    }

    public Item setContentEpisodeNumber(String contentEpisodeNumber) {
        this.contentEpisodeNumber = contentEpisodeNumber;
        return this;
    }

    public Item setContentEpisodeTitle(String contentEpisodeTitle) {
        this.contentEpisodeTitle = contentEpisodeTitle;
        return this;
    }

    /**
     * Copies the same ten content fields as the copy constructor onto an existing item. Channel,
     * action, title and the item's other own fields stay untouched. It returns this for chaining,
     * and parentContent must not be null.
     */
    public Item setParentContent(Item parentContent) {
        this.contentChannel = parentContent.contentChannel;
        this.contentTitle = parentContent.contentTitle;
        this.contentThumbnail = parentContent.contentThumbnail;
        this.contentPlot = parentContent.contentPlot;
        this.hasContentDetails = parentContent.hasContentDetails;
        this.contentType = parentContent.contentType;
        this.contentSerieName = parentContent.contentSerieName;
        this.contentSeason = parentContent.contentSeason;
        this.contentEpisodeNumber = parentContent.contentEpisodeNumber;
        this.contentEpisodeTitle = parentContent.contentEpisodeTitle;
        return this;
    }

}
