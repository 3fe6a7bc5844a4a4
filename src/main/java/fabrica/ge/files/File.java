package fabrica.ge.files;

import java.io.InputStream;
import java.io.OutputStream;

/** Abstract file as defined by the backend, see {@link Files} */
public interface File {
	/** Delete file
	 * @return true if file was deleted
	 */
	boolean delete();

	/** @return true if file exists */
	boolean exists();

	/** @return the file last modification time */
	long lastModified();

	/** @return a read file stream */
	InputStream read();

	/** @return a write file stream
	 * @param append false to delete current content and write from the beginning
	 */
	OutputStream write( boolean append );
}
