/**
 * One part of a Monster group: its position, speed, acceleration, lifetime and frame.
 * accelXFlipped, accelYFlipped and frame start at zero.
 */
public class StatRecord {
	public int life;
	public int speedY;
	public int accelX;
	public int accelY;
	public int x;
	public byte ticksPerFrame;
	public byte accelXFlipped=0;
	public byte accelYFlipped=0;
	
	public int index;
	public int speedX;
        public int frame=0;
	public int y;
		
}
