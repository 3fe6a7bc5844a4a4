/*
 * Plain mutable record of one entry, written field by field by EntrySerializer.
 */
package records;

public class Entry {

	public long timestamp;

	public float delta;
	public float x,y;

	public String name;

	public byte version = 1;

}
