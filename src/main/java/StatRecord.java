/**
 * Plain public data holder. mode, flags and count start at zero.
 */
public class StatRecord {
	public int width;
	public int depth;
	public int start;
	public int length;
	public int limit;
	public byte kind;
	public byte mode=0;
	public byte flags=0;
	
	public int index;
	public int offset;
        public int count=0;
	public int extra;
		
}
