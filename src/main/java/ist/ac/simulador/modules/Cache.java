/*
 * Caches data values per address in a Hashtable and never holds an address inside the inclusive IO
 * zone range, which defaults to 0xFFF0 to 0xFFFF. contains reports false for any IO zone address,
 * so lookups there always miss; reset discards every entry.
 */
package ist.ac.simulador.modules;

import java.util.Hashtable;

public class Cache {

	protected int IOZONEStart = 0xFFF0;
	protected int IOZONEEnd = 0xFFFF;
	private Hashtable cache;

	
	
	// this cache never caches the IO zone
	
	public Cache(int _IOZONEStart)
	{
		IOZONEStart = _IOZONEStart;
		reset();
	}
	
	public Cache(int _IOZONEStart, int _IOZONEEnd)
	{
		IOZONEStart = _IOZONEStart;
		IOZONEEnd = _IOZONEEnd;
		reset();
	}
	
	public void reset()
	{		
		cache = new Hashtable();
	}
	
	public void set(int address, int data)
	{
		if(address < IOZONEStart || address > IOZONEEnd) 
		{
			cache.put(new Integer(address), new Integer(data));			
		}
	}
	
	/**
	 * Expects a cached address: for an absent one the lookup yields null, and intValue then throws
	 * NullPointerException.
	 */
	public int get(int address)
	{
		return ((Integer) cache.get(new Integer(address))).intValue();
	}
	
	public boolean contains(int address)
	{
		if(address >= IOZONEStart && address <= IOZONEEnd)
			return false;
		
		return cache.containsKey(new Integer(address));
	}
	
}
