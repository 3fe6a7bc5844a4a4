/*
 * Checked exception carrying a message about a data type that has no serializer.
 */
package fabrica.ge.messenger;

/** No serializer was found for the data type the user is trying to send */
public class MessageNotFoundException extends Exception {
	private static final long serialVersionUID = 1L;

	public MessageNotFoundException( String message ) {
		super( message );
	}
}
