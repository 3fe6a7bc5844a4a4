/*
 * One discovered server: its broadcast level text, its host address used as DiscoveryClient's key,
 * and when it was last heard.
 */
package fabrica.ge.discovery;

/** {@link DiscoveryServer} information (address and level) */
public class ServerInfo {
	public long lastPing;
	public String level;
	public String address;


	public ServerInfo() {
	}


	public ServerInfo( String level, String address ) {
		this.level = level;
		this.address = address;
	}

}
