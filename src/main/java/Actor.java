/*
 * Actor loads its stats and animation frames from one fixed-width record in MainCanvas.spriteData
 * and then runs a small timed state machine. setState starts a state only while idle, and update
 * ends it once timer reaches duration. paint draws a shadow, a brief health bar and a
 * direction-picked frame, shifted by the push offset that setAttackAction stores. move and step
 * shift the shared MainCanvas view and player coordinates, not posX and posY. isInAttackBox and
 * isInBody answer hit tests against the shadow and frame rectangles.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class Actor {
	int spawnDelay = 500;

	int health;
	int maxHealth;
	int range=100;
	int attackCooldown=100;
	int armor=100;
	int energy=100;
	
	/**
	 * Set to 1 by setState and back to 0 by update. paint applies the push offset only while it is
	 * 1.
	 */
	public int attacking=0;
	/**
	 * 0 means idle. setState accepts a new state only from 0, and update returns to 0 when the
	 * duration has run out.
	 */
	public byte state = 0;
	
	int damage;
	int bodyHeight;
	int stepSize;
	int mode;
	int level;
	int timer;
	int duration;
	int frameWidth;
	int frameHeight;
	int spriteFlag;
	int frameCount;
	int animState;
	int posX;
	int posY;
	int frameIndex;
	byte action;
	int offsetX;
	int offsetY;
	int shadowWidth;
	int shadowHeight;
	String iconPath;
	public boolean hasFlag;
	int moveSpeed = 70;
	int counter;
	/**
	 * Filled by setAttackAction, and added to the drawn position during the first paints of an
	 * attack.
	 */
	byte pushX;
	byte pushY;
	/**
	 * Starts at 2000, past the 0..999 window paint checks, so no bar shows until showHealthBar.
	 */
	int healthBarTime=2000;
	int attackStun=0;
	int pauseDelay=0;
	Image[] frames;
	boolean active;
	boolean collidable; 
	/**
	 * Two directions (1 up, 2 right, 3 down, 4 left) that setAttackPattern fills only for the
	 * diagonal types 5 to 8.
	 */
	byte[] directions; 
	int index;
	String dataPath;
	String secondaryPath;
	int projectilePattern;
	int typeId;
	/**
	 * Read cursor into MainCanvas.spriteData, moved forward by readByte, readShort and readPath.
	 */
	int readPos;
	/**
	 * Position at the previous paint. A change since then makes paint alternate the walk column.
	 */
	int lastX;
	int lastY;
	byte lastAction=0;
	byte lastFrame=0;
	byte lastDirection=0;
	int frameIdx;
        /**
         * Counts paints since the last setState. It sets the push window and the walk column
         * parity.
         */
        long tick;
	boolean enabled = true;
	boolean dirty = false;
	
	int cooldown=0;
        
        /**
         * Reads one fixed-width record from MainCanvas.spriteData. id picks the record, and index
         * is the actor's place in MainCanvas.actors.
         */
        public Actor(int id, int index) {
		directions = new byte[2];
		this.index = index;
		typeId = id;
		// Records follow a 2-byte header and are spriteRecordSize bytes each. For example, id 3
		// with size 70 starts at byte 212.
		readPos = 2 + id * MainCanvas.spriteRecordSize;

		// first byte of the record is skipped
		readByte();
		// paint draws only when this is 0.
		animState = readByte();
		// Shorts are big-endian and unsigned, so 0..65535.
		health = readShort();
		maxHealth = readShort();
		damage = readShort();
		bodyHeight = readShort();
		// Single bytes are signed, so any stored value above 127 comes back negative.
		frameWidth = readByte();
		frameHeight = readByte();
		spriteFlag = readByte();
		frameCount = readByte();
		stepSize = readByte();
		byte flagByte = readByte();
		if (flagByte == 1) hasFlag = true;
		offsetX = readByte();
		offsetY = readByte();
		shadowWidth = readByte();
		shadowHeight = readByte();
		// The three 8-byte paths bring the record to 44 bytes. A spriteRecordSize below 44 would
		// make records overlap.
		dataPath = readPath();
		secondaryPath = readPath();
		iconPath = readPath();

		DataPak pack = MainCanvas.commonPack;

		// Frames come from the map pack if its index lists dataPath, otherwise from the common
		// pack.
		if (MainCanvas.mapPack.indexOf(dataPath) >= 0) pack = MainCanvas.mapPack;

		frames = MainCanvas.loadCachedImages(pack, dataPath, frameWidth, frameHeight);
		reset();
	}

        /**
         * Returns the byte at readPos and moves past it.
         */
        private byte readByte()
	{
		byte bVal = MainCanvas.spriteData[this.readPos];
		this.readPos++;
		return bVal;
	}

	private int readShort()
	{
		byte bMSB = MainCanvas.spriteData[this.readPos];
		this.readPos++;
		byte bLSB = MainCanvas.spriteData[this.readPos];
		this.readPos++;
		// The first byte is the high one. For example, bytes 0x01 and 0x2C give 256 + 44 = 300.
		return (bMSB & 0xFF) << 8 | bLSB & 0xFF;
	}

	private String readPath()
	{
		// Takes 8 bytes as a string in the default encoding and trims them. A blank field gives
		// null, and "d1.i" gives "/d1.i".
		String sValue = new String(MainCanvas.spriteData, this.readPos, 8);
		this.readPos += 8;
		sValue = sValue.trim();
		if (sValue.length() > 0)
		{
			sValue = new StringBuffer().append("/").append(sValue).toString();
			return sValue;
		}
		return null;
	}

    public void reset()
    {
    	this.attackStun = 0;
    	this.pauseDelay = 0;
        this.posY = 0;
        this.posX = 0;
        // Action 7 makes paint use frame row 1 without mirroring.
        this.action = 7;
        this.collidable = true;
        this.active = true;
    }
    
    public void showHealthBar()
    {
    	// paint shows the health bar while healthBarTime is in 0..999, so zero here shows it until
    	// update has added 1000.
    	this.healthBarTime = 0;
    }
    
    public void setState(byte newState, int newDuration)
    {
        // A request is dropped unless idle and the last duration has fully elapsed.
        if (this.state == 0 && this.timer >= this.duration)
        {
            this.state = newState;
            this.duration = newDuration;
            this.timer = 0;
            this.attacking = 1;
            // Resetting tick reopens the short push window that paint uses.
            this.tick = 0L;

            // Only state 3 acts. projectilePattern is picked by sprite file and keeps its old value
            // in mode 1 or for an unlisted file.
            switch (this.state)
            {
                case 3:
                    if (this.mode != 1) {
                        if ((this.dataPath.compareTo("/d1.i") == 0) || (this.dataPath.compareTo("/d3.i") == 0))
                        {
                            this.projectilePattern = -2;
                        }
                        else if (this.dataPath.compareTo("/d2.i") == 0)
                        {
                            this.projectilePattern = 0;
                        }
                        else if (this.dataPath.compareTo("/d4.i") == 0)
                        {
                            this.projectilePattern = -1;
                        }
                        else if (this.dataPath.compareTo("/boss1.i") == 0)
                        {
                            this.projectilePattern = -3;
                        }
                        else if (this.dataPath.compareTo("/boss2.i") == 0)
                        {
                            this.projectilePattern = 4;
                        }
                    }

                    // Reached for every state 3 request, with whatever pattern is current.
                    GameMidlet.canvas.spawnEffect(this, this.posX, this.posY, this.projectilePattern);
                    break;
            }
        }
    }
    
    public void update()
    {
        // Both timers advance by the canvas frame delay on each call.
        timer += MainCanvas.frameDelay;
        healthBarTime += MainCanvas.frameDelay;

        if (state != 0 && timer >= duration) {
            state = 0;
            attacking=0;
        }
    }
    
    public void paint(Graphics graphics, int camX, int camY) {
    	tick++;
    	
        int renderX = posX + camX;
        int renderY = posY + camY;
        byte pushOffsetX=0;
        byte pushOffsetY=0;

        // Outside mode 1 the push shows for ticks 1 and 2. In mode 1 it shows for ticks 1 to 5.
        if(attacking==1 && tick <=2 && mode!=1){
        	pushOffsetX=pushX;
        	pushOffsetY=pushY;
        }
        
        if(attacking==1 && tick <=5 && mode==1){
        	pushOffsetX=pushX;
        	pushOffsetY=pushY;        
        }
        
        graphics.setColor(0);
        // The shadow ellipse sits at the offset, 2 pixels lower.
        graphics.fillArc(posX + camX + offsetX, posY + camY + offsetY + 2, shadowWidth, shadowHeight, 0, 360);
        
        if(healthBarTime>=0 && healthBarTime<1000){
			graphics.setColor(16711680);
			// The fill is 20 pixels at full health. For example, 30 of 60 gives 10. maxHealth must
			// be above zero. It is centered over the frame by (20 - frameWidth) / 2.
			graphics.fillRect(renderX-(20-frameWidth)/2,renderY-3,(health*20)/maxHealth,3);
			graphics.setColor(0);
			graphics.drawRect(renderX-(20-frameWidth)/2-1,renderY-4,21,4);
        }
        
        int frameOffsetY = 0;
        int transform = 0;
        int column = 0;
        // The column alternates 0 and 1 on successive paints only while the actor has moved.
        if(lastX != posX || lastY != posY)
        	column = (int)(tick % 2);
        
        switch(animState) {
            case 0:
            	if(action<=4)
            		switch(action){
	            		case 1:action=7;break;
	            		case 2:action=5;break;
	            		case 3:action=6;break;
	            		case 4:action=8;break;
            		}
            	if(frameCount==1)column=0;
                // Actions 5 and 6 use row 0, and 7 and 8 use row 1. Actions 6 and 8 are mirrored.
                // Any other action keeps row 0 unmirrored.
                switch(action) {
                    case 5:frameOffsetY = 0;transform = 0;break;
                    case 6:frameOffsetY = 0;transform = Sprite.TRANS_MIRROR;break;
                    case 7:frameOffsetY = 1;transform = 0;break;
                    case 8:frameOffsetY = 1;transform = Sprite.TRANS_MIRROR;break;
                    default:
                }

                // Example: frameCount 2, action 8 and a moving paint on an odd tick give 1 * 2 + 1
                // = 3. It is then capped at the last frame.
                frameIdx = frameOffsetY * frameCount + column;
                if(frameIdx > (frames.length - 1))
                    frameIdx = frames.length - 1;

                MainCanvas.drawImageDirect(graphics, frames[frameIdx], renderX + pushOffsetX, renderY + pushOffsetY, transform);
            break;
        }

        // Saved for the next paint's movement check.
        lastX = posX;
        lastY = posY;
    }
    
    
    /**
     * Moves the view one step in the given direction (1 up, 2 right, 3 down, 4 left) and the
     * player by the same amount through step. Nothing moves once the view coordinate has reached
     * the limit.
     */
    public void move(int action, int minX, int minY, int maxX, int maxY){
    	int step=stepSize;
    	
    	// Above level 4 vertical steps are halved. Horizontal ones use the full step size.
    	if(level>4)
    		step=step/2;
    	
    	switch(action) {
	    	case 1:if(MainCanvas.viewY<=minY)return;MainCanvas.viewY-=step; step(action);break;
	        case 2:if(MainCanvas.viewX>=maxX)return;MainCanvas.viewX+=stepSize; step(action);break;
	        case 3:if(MainCanvas.viewY>=maxY)return;MainCanvas.viewY+=step; step(action);break;
	        case 4:if(MainCanvas.viewX<=minX)return;MainCanvas.viewX-=stepSize; step(action);break;
    	}
    }
    
    
    public void step(int action){
    	// Walk frames advance on even ticks only and wrap to 0 at frameCount.
    	if(tick%2==0)
    		frameIndex++;
    	
    	if (frameIndex >= frameCount)
    		frameIndex = 0;

    	int step=stepSize;
    	
    	if(level>4)
    		step=step/2;
    	
    	switch(action) {
            case 1:MainCanvas.playerY-=step;break;
            case 2:MainCanvas.playerX+=stepSize;break;
            case 3:MainCanvas.playerY+=step;break;
            case 4:MainCanvas.playerX-=stepSize;break;
    	}
    }
    
    /**
     * Inclusive test against the shadow rectangle. An inactive actor is never hit.
     */
    public boolean isInAttackBox(int impactX, int impactY) {
        if(this.active && impactX >= this.posX + this.offsetX && impactY >= this.posY + this.offsetY && impactX <= this.posX + this.offsetX + this.shadowWidth && impactY <= this.posY + this.offsetY + this.shadowHeight)
            return true;

        return false;
    }
    
    /**
     * Inclusive test against the frame rectangle at posX, posY.
     */
    public boolean isInBody(int impactX, int impactY) {
        if(this.active && impactX >= this.posX && impactY >= this.posY && impactX <= this.posX + this.frameWidth && impactY <= this.posY + this.frameHeight)
            return true;

        return false;
    }
    
    /**
     * For directions 1 to 4, the push is 4 pixels against the direction, or 3 pixels along it in
     * mode 1. For example, up gives pushY 4, or -3 in mode 1. Diagonals 5 to 8 push 2 on each
     * axis. An unknown type keeps action but clears the push.
     */
    public void setAttackAction(int moveType) {
        byte impactForceX = 0;
        byte impactForceY = 0;

        switch(moveType) {
            case 1://up
                this.action = 1;impactForceY = 4; if(mode==1){impactForceY =-3;}
                break;
            case 2://right
                this.action = 2;impactForceX = -4; if(mode==1){impactForceX =3;}
                break;
            case 3://down
                this.action = 3;impactForceY = -4; if(mode==1){impactForceY =3;}
                break;
            case 4://left
                this.action = 4;impactForceX = 4; if(mode==1){impactForceX =-3;}
                break;
            case 5:
                this.action = 5;impactForceX = 2;impactForceY = 2;
                break;
            case 6:
                this.action = 6;impactForceX = -2;impactForceY = 2;
                break;
            case 7:
                this.action = 7;impactForceX = 2;impactForceY = -2;
                break;
            case 8:
                this.action = 8;impactForceX = -2;impactForceY = -2;
                break;
        }

        this.pushX = impactForceX;
        this.pushY = impactForceY;
    }
    
    /**
     * Maps each attack type to the opposite facing: 1 to 3, 2 to 4, 3 to 1, 4 to 2, and the
     * diagonals 5 to 8 to 8, 7, 6, 5. Diagonals also record their two component directions. An
     * unknown type changes nothing.
     */
    public void setAttackPattern(int attackType) {
        switch(attackType) {
            case 1:
            	this.setAttackAction(3);
                break;
            case 2:
            	this.setAttackAction(4);

                break;
            case 3:
            	this.setAttackAction(1);
                break;
            case 4:
            	this.setAttackAction(2);
                break;
            case 5:
            	this.setAttackAction(8);

                directions[0] = 1;
                directions[1] = 4;
                break;
            case 6:
            	this.setAttackAction(7);

                directions[0] = 1;
                directions[1] = 2;
                break;
            case 7:
            	this.setAttackAction(6);

                directions[0] = 3;
                directions[1] = 4;
                break;
            case 8:
            	this.setAttackAction(5);

                directions[0] = 3;
                directions[1] = 2;
                break;
        }
    }
}
