package info.quatevel.zalrotix.activity;

/**
 * The list of channels, hosted as every other listing.
 */
public class ActivityChannels extends ActivityListings {
}
