/*
 * Checked exception the getVideoUrl methods declare; carries a message only.
 */
package info.quatevel.zalrotix.servers;

public class ServerException extends Exception {

	public ServerException(String msg) {
		super(msg);
		
	}

}
