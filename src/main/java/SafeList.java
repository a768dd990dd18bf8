/**
 * A list which will throw a simple exception instead of crashing if the index
 * is out of bounds or the item is null.
 */
public class SafeList {
	
	private Object[] items;
	private int size;
	
	public SafeList() {
		this(4);
	}
	
	public SafeList(int startCapacity) {
		// A capacity of zero or less than zero is not checked here; a negative value throws at
		// array creation.
		items = new Object[startCapacity];
		size = 0;
	}
	
	/**
	 * Returns the specified item if the index is within range of the size of
	 * this list. Throws an exception otherwise.
	 * 
	 * @param		i			Index of the object to get.
	 * 
	 * @return					The object.
	 * 
	 * @throws		IndexOutOfBoundsException
	 * 							Thrown when i < 0 or i >= <size>.
	 * @throws		NullPointerException
	 * 							list[i] == null.
	 */
	public final Object get(int i) throws IndexOutOfBoundsException, NullPointerException {
		// Is index is within bounds?...
		if ((i < 0) || (i >= size)) {
			// The bound is size, not capacity, so slots past size always throw even when the array
			// has room.
			throw new IndexOutOfBoundsException("list[" + i + "]\tis out of bounds (max " + size + ")");
		} else if (items[i] == null) {
			// A stored null is reported as an exception rather than returned, so callers never
			// receive null from get.
			throw new NullPointerException("list[" + i + "] is null");
		} else {
			return items[i];
		}
	}
	
}
