package fabrica.ge.files;

/** Provides access to files by path */
public interface Files {
	/** @return file associated with the given external path */
	File external( String path );

	/** @return file associated with the given internal path */
	File internal( String path );
}
