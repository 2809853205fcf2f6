/*
 * Runs a short-lived attack effect made of up to eight parts, each a StatRecord with position,
 * speed, acceleration and a lifetime in updates. The constructor picks a sprite sheet from
 * MainCanvas.monsterImages by pattern and sizes its frames. configure then builds the parts
 * through buildPart, using the actor's action as their direction and the spawn point as their
 * origin. update moves parts, tests them against actors or the player and marks the effect done
 * once every part's life has run out. draw renders live parts and can start a follow-up effect
 * once all of them have finished.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class Monster
{

    public Monster( byte kind, Actor actor, MainCanvas game, int x, int y, int pattern )
    {
        byte frame = -1;

        counter = 0;
        endEffect = -1;
        endSprite = null;
        pending = 0;

        this.kind = kind;
        this.actor = actor;
        this.game = game;
        done = false;
        this.pattern = pattern;

        // sheet has no initializer, so it is null here and this branch always runs.
        if( sheet == null )
        {
            // Patterns -2..3 pick a frame from the actor's action: actions 5, 6, 7 and 8 map to
            // 0..3, and any other action keeps 0. Pattern 3 also sets rows to 2, which configure
            // uses as the lifetime of its animated parts.
            if( this.pattern > -3 && this.pattern <= 3 )
            {
                frame = 0;
                switch( this.actor.action )
                {
                    case 5:
                        frame = 0;
                        break;

                    case 6:
                        frame = 1;
                        break;

                    case 7:
                        frame = 2;
                        break;

                    case 8:
                        frame = 3;
                        break;
                }

                if( this.pattern == 3 )
                    rows = 2;
                // The sheet index is pattern + 4, so patterns -4..4 use slots 0..8.
                sheet = MainCanvas.monsterImages[ this.pattern + 4 ];
                frameIndex = frame;
            }

            else if( this.pattern == -3 || this.pattern == 4 )
            {
                sheet = MainCanvas.monsterImages[ this.pattern + 4 ];
                frameIndex = 0;
            }

            else
            {
                sheet = MainCanvas.monsterImages[ this.pattern + 4 ];
                // Among the patterns configure handles, only -4 reaches here. rows is height
                // divided by width: a 16x96 sheet gives 6.
                rows = (byte)(sheet.getHeight() / sheet.getWidth());
                frameIndex = 0;
            }
        }
        // frameCount is height over width, at least 1. Frame height is a quarter of the sheet,
        // except that patterns -3 and -4 split it into frameCount rows: a 16x96 sheet gives 24
        // normally but 16 for -4.
        int i = sheet.getHeight() / sheet.getWidth();
        if( i == 0 )
            i = 1;
        frameCount = i;
        frameWidth = sheet.getWidth();
        frameHeight = sheet.getHeight() / 4;

        if( this.pattern == -3 || this.pattern == -4 )
            frameHeight = sheet.getHeight() / i;

        // Must follow the sheet setup, because animated patterns copy rows into their lifetime.
        configure( x, y );
    }

    /**
     * Picks the x/y pair and the speed for one of the eight directions 1..8. Any other dir leaves
     * everything 0, so the part sits at (x, y) and does not move.
     */
    public StatRecord buildPart( int dir, int w0, int h0, int w1, int h1, int w2, int h2, int w3, int h3, int w4, int h4, int w5, int h5, int w6, int h6, int w7, int h7, int off_w, int off_h, int x, int y )
    {
        int off_x = 0;
        int off_y = 0;
        int width = 0;
        int height = 0;
        StatRecord state = new StatRecord();

        // Directions 1 and 3 move along y (+off_h and -off_h), 2 and 4 along x (-off_w and
        // +off_w), and 5..8 diagonally with each component shortened by 2. Each direction takes
        // its own (w, h) slot as the start offset: 3 uses w0/h0, 1 uses w1/h1, 2 uses w2/h2, 4
        // uses w3/h3, and 5..8 use slots 4..7. Example: dir 5 with w4 -10, h4 -4 and off 8 starts
        // at (x - 10, y - 4) with speed (-6, -6).
        switch( dir )
        {
            case 2:
                off_x = -off_w;
                off_y = 0;
                width = w2;
                height = h2;
                break;

            case 3:
                off_x = 0;
                off_y = -off_h;
                width = w0;
                height = h0;
                break;

            case 4:
                off_x = off_w;
                off_y = 0;
                width = w3;
                height = h3;
                break;

            case 1:
                off_x = 0;
                off_y = off_h;
                width = w1;
                height = h1;
                break;

            case 5:
                off_x = -off_w + 2;
                off_y = -off_h + 2;
                width = w4;
                height = h4;
                break;

            case 6:
                off_x = off_w - 2;
                off_y = -off_h + 2;
                width = w5;
                height = h5;
                break;

            case 8:
                off_x = off_w - 2;
                off_y = off_h - 2;
                width = w7;
                height = h7;
                break;

            case 7:
                off_x = -off_w + 2;
                off_y = off_h - 2;
                width = w6;
                height = h6;
                break;
        }

        state.x = x + width;
        state.y = y + height;

        // When both override values are positive, they replace the position outright, not the
        // speed.
        if( overrideX > 0 && overrideY > 0 )
        {
            state.x = overrideX;
            state.y = overrideY;
        }

        state.speedX = off_x;
        state.speedY = off_y;
        state.accelY = 0;
        // life is the part's remaining lifetime in updates. The part counts as finished at 0.
        state.life = 15;
        state.index = 0;
        // draw takes life modulo ticksPerFrame for animated effects, so the 0 here only suits
        // unanimated parts; the animated patterns set it to 1.
        state.ticksPerFrame = 0;
        state.frame = 0;

        return state;
    }

    private void configure( int initialX, int initialY )
    {
        // The actor's action serves both as the part direction (buildPart's 1..8) and as frameKind
        // for draw.
        byte action = actor.action;
        frameKind = action;

        switch( pattern )
        {

            case 4:
                byte roll = (byte)Math.abs( MainCanvas.random.nextInt() % 10 );
                int horizontal = 1;

                if( roll > 5 )
                    horizontal = 0;

                // Patterns 4 and -3 fire eight parts, one per direction. All start at the same
                // offset from the spawn point, (26, 10) for 4 and (11, 7) for -3, and move at
                // speed 8, or 6 per axis on diagonals.
                state = new StatRecord[8];
                state[0] = buildPart( 3, 26, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 8, 8, initialX, initialY );
                state[1] = buildPart( 1, 0, 0, 26, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 8, 8, initialX, initialY );
                state[2] = buildPart( 2, 0, 0, 0, 0, 26, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 8, 8, initialX, initialY );
                state[3] = buildPart( 4, 0, 0, 0, 0, 0, 0, 26, 10, 0, 0, 0, 0, 0, 0, 0, 0, 8, 8, initialX, initialY );
                state[4] = buildPart( 5, 0, 0, 0, 0, 0, 0, 0, 0, 26, 10, 0, 0, 0, 0, 0, 0, 8, 8, initialX, initialY );
                state[5] = buildPart( 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 26, 10, 0, 0, 0, 0, 8, 8, initialX, initialY );
                state[6] = buildPart( 7, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 26, 10, 0, 0, 8, 8, initialX, initialY );
                state[7] = buildPart( 8, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 26, 10, 8, 8, initialX, initialY );
                break;

            case -4:
                // A single motionless part: zero offset and zero speed, since off_w and off_h are
                // 0.
                state = new StatRecord[1];
                state[0] = buildPart( action, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, initialX, initialY );
                state[0].ticksPerFrame = 1;
                // With ticksPerFrame 1 the lifetime equals the row count, so each frame of the sheet
                // gets one draw.
                state[0].life = state[0].ticksPerFrame * rows;
                animated = 1;
                break;

            case -3:
                state = new StatRecord[8];
                state[0] = buildPart( 3, 11, 7, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 8, 8, initialX, initialY );
                state[1] = buildPart( 1, 0, 0, 11, 7, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 8, 8, initialX, initialY );
                state[2] = buildPart( 2, 0, 0, 0, 0, 11, 7, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 8, 8, initialX, initialY );
                state[3] = buildPart( 4, 0, 0, 0, 0, 0, 0, 11, 7, 0, 0, 0, 0, 0, 0, 0, 0, 8, 8, initialX, initialY );
                state[4] = buildPart( 5, 0, 0, 0, 0, 0, 0, 0, 0, 11, 7, 0, 0, 0, 0, 0, 0, 8, 8, initialX, initialY );
                state[5] = buildPart( 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 11, 7, 0, 0, 0, 0, 8, 8, initialX, initialY );
                state[6] = buildPart( 7, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 11, 7, 0, 0, 8, 8, initialX, initialY );
                state[7] = buildPart( 8, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 11, 7, 8, 8, initialX, initialY );
                break;

            case -2:
                // Only the diagonal directions get a start offset here; for actions 1..4 the part
                // starts at the spawn point.
                state = new StatRecord[1];
                state[0] = buildPart( action, 0, 0, 0, 0, 0, 0, 0, 0, -10, -4, 4, -6, -3, 4, 5, 8, 8, 8, initialX, initialY );
                break;

            case -1:
                // Two parts share the action's direction and speed 8 but start at different
                // offsets for each direction.
                state = new StatRecord[2];
                state[0] = buildPart( action, -2, -8, -2, 3, -7, -2, 16, -2, -10, -4, 4, -6, -3, 4, 5, 8, 8, 8, initialX, initialY );
                state[1] = buildPart( action, 14, -8, 14, 4, -3, 5, 10, 4, 8, -6, 16, -4, 10, 7, 20, 8, 8, 8, initialX, initialY );
                break;

            case 0:
                // Differs from pattern -1 only in the start offsets for directions 5 and 6.
                state = new StatRecord[2];
                state[0] = buildPart( action, -2, -8, -2, 3, -7, -2, 16, -2, -8, -6, 4, -8, -3, 4, 5, 8, 8, 8, initialX, initialY );
                state[1] = buildPart( action, 14, -8, 14, 4, -3, 5, 10, 4, 10, -8, 16, -4, 10, 7, 20, 8, 8, 8, initialX, initialY );
                break;

            case 1:
                // The same two parts as pattern -1, with life cut from 15 to 10.
                state = new StatRecord[2];
                state[0] = buildPart( action, -2, -8, -2, 3, -7, -2, 16, -2, -10, -4, 4, -6, -3, 4, 5, 8, 8, 8, initialX, initialY );
                state[1] = buildPart( action, 14, -8, 14, 4, -3, 5, 10, 4, 8, -6, 16, -4, 10, 7, 20, 8, 8, 8, initialX, initialY );
                state[0].life = 10;
                state[1].life = 10;
                break;

            case 2:
                state = new StatRecord[1];
                state[0] = buildPart( action, 4, -16, -12, 0, -16, -10, 8, -4, -2, -10, 8, -8, -20, 8, 4, 2, 8, 8, initialX, initialY );
                // Pattern 2 gives the part an acceleration of 3 on both axes but only 3 updates of
                // life.
                state[0].accelY = 3;
                state[0].accelX = 3;
                state[0].life = 3;
                break;

            case 3:
                state = new StatRecord[2];
                // off_w and off_h are 0, so both parts stay where they start.
                state[0] = buildPart( action, -2, -1, -2, -1, 0, -2, 12, -2, -3, -1, 1, -2, 0, 2, 2, 2, 0, 0, initialX, initialY );
                state[1] = buildPart( action, 14, -1, 14, 0, 4, 5, 6, 4, 15, -3, 14, 0, 14, 2, 16, 2, 0, 0, initialX, initialY );

                state[0].ticksPerFrame = 1;
                state[0].life = state[0].ticksPerFrame * rows;

                state[1].ticksPerFrame = 1;
                // This uses state[0].ticksPerFrame. Both are 1 here, so both parts get rows updates
                // of life.
                state[1].life = state[0].ticksPerFrame * rows;
                animated = 1;
                break;
        }
    }

    public void update()
    {
        if( done )
            return;

        // tick counts every call until done, even when there are no parts.
        tick++;

        // Counts parts whose life was already 0 when reached, so a part that runs out during this
        // call is only counted on the next call.
        int finishedParts = 0;

        if( state == null || state.length <= 0 )
            return;

        for( int part = 0; part < state.length; part++ )
        {
            if( state[part] == null )
                continue;

            //NOT animated
            if( animated == 0 )
            {
                // Only unanimated parts get here. Animated parts go to the branch below, which
                // counts down their life and nothing else.
                if( state[part].life > 0 )
                {
                    // counter is one byte shared by all parts. The first increment leaves it at 1,
                    // so only the first part in the first call stays put; after that every live
                    // part moves. With at most 8 parts of life 15 it reaches at most 120 and never
                    // wraps.
                    counter += 1;

                    // Move the part, reversing negative speeds once
                    if( counter >= 2 )
                    {
                        // accelXFlipped and accelYFlipped latch, so each acceleration is negated at
                        // most once. This makes it follow the sign of a negative speed, which then
                        // grows: speedX -8 with accelX 3 gives accelX -3 and speedX -11.
                        if( state[part].speedX != 0 && state[part].speedX < 0 && state[part].accelXFlipped == 0 )
                        {
                            state[part].accelX *= -1;
                            state[part].accelXFlipped = 1;
                        }

                        if( state[part].speedY != 0 && state[part].speedY < 0 && state[part].accelYFlipped == 0 )
                        {
                            state[part].accelY *= -1;
                            state[part].accelYFlipped = 1;
                        }

                        // A zero speed is never accelerated, so an axis that starts still stays
                        // still.
                        if( state[part].speedX != 0 )
                            state[part].speedX += state[part].accelX;

                        if( state[part].speedY != 0 )
                            state[part].speedY += state[part].accelY;

                        // Horizontal movement uses twice the speed. For example, speedX -11 moves
                        // x by -22.
                        state[part].x += 2 * state[part].speedX;
                        state[part].y += state[part].speedY;
                    }

                    state[part].life--;

                    // Check for collisions
                    if( pattern >= -4 )
                    {
                        // In mode 1 the part hits other actors: those from index 1 on that are
                        // dirty, tested only in the PLAYING screen state. The hit point is the
                        // centre of the part's frame, and the inner break limits a part to one hit
                        // per call.
                        if( actor.mode == 1 )
                        {
                            for( int i = 1; i < MainCanvas.actors.size(); i++ )
                            {
                                if( !((Actor)game.actors.elementAt( i )).dirty )
                                    continue;

                                if( MainCanvas.screenState == MainCanvas.PLAYING )
                                {
                                    MainCanvas.targetActor = (Actor)game.actors.elementAt( i );

                                    if( MainCanvas.targetActor.isInBody( state[part].x + frameWidth / 2, state[part].y + frameHeight / 2 ) )
                                    {
                                        // A hit uses the player's damage, not the owner's, and
                                        // ends the part at once.
                                        MainCanvas.targetActor.health -= game.player.damage;
                                        state[part].life = 0;

                                        if( MainCanvas.targetActor.damage > 0 )
                                            MainCanvas.targetActor.showHealthBar();

                                        // Out of health, except for types 13 to 15.
                                        if( MainCanvas.targetActor.typeId != 13 && MainCanvas.targetActor.typeId != 14 && MainCanvas.targetActor.typeId != 15 && MainCanvas.targetActor.health <= 0 )
                                            game.defeatEnemy( MainCanvas.targetActor, MainCanvas.targetActor.index );
                                        break;
                                    }
                                }
                            }

                        }
                        // Player takes damage.
                        else if( game.player.isInBody( state[part].x + frameWidth / 2, state[part].y + frameHeight / 2 ) )
                        {
                            // A hostile part deals half its owner's damage to the player.
                            game.player.health -= actor.damage / 2;
                            game.vibrate();
                            game.checkStageEnd();
                            state[part].life = 0;
                            // This break leaves the part loop, so later parts skip this call and
                            // done cannot be set until the next one.
                            break;
                        }

                    }

                }
                else
                {
                    finishedParts++;
                }
            }
            else if( state[part].life > 0 )
                state[part].life--;
            else
                finishedParts++;
        }

        // A null part would never be counted, but configure fills every slot it creates.
        if( finishedParts >= state.length )
        {
            done = true;

            // Pattern 2 ends by calling spawnEffect with the player and its part's final position,
            // passing -4.
            if( pattern == 2 )
                GameMidlet.canvas.spawnEffect( game.player, state[0].x, state[0].y, -4 );
        }
    }

    public void draw( Graphics g, int off_x, int off_y )
    {
        // Nothing is drawn once update has set done.
        if( state == null || done )
            return;

        // Counted afresh on each draw, separately from update's count.
        int finishedParts = 0;

        for( int part = 0; part < state.length; part++ )
        {
            if( state[part] == null )
                continue;

            if( state[part].life > 0 )
            {
                int draw_frame = 0;
                int draw_rot = 0;

                // draw_frame starts at 1 for actions above 4; for animated effects the part's
                // frame counter replaces it.
                if( frameKind > 4 )
                    draw_frame = 1;

                switch( frameKind )
                {
                    case 5:
                        draw_rot = 0;
                        break;

                    case 6:
                        draw_rot = Sprite.TRANS_ROT270;
                        break;

                    case 7:
                        draw_rot = Sprite.TRANS_ROT90;
                        break;

                    case 8:
                        draw_rot = Sprite.TRANS_ROT180;
                        break;
                }

                //Animate parts
                if( animated == 1 )
                {
                    // The frame counter moves on in draw, not update. With ticksPerFrame 1 every
                    // draw advances it one frame.
                    if( state[part].life % state[part].ticksPerFrame == 0 )
                        state[part].frame++;

                    draw_frame = state[part].frame;
                }

                // Keeps an animation that outlives its frames on the last one: with frameCount 6,
                // frame 7 draws as 5.
                if( draw_frame >= frameCount )
                    draw_frame = frameCount - 1;

                // Patterns -3..4 always draw the frame picked in the constructor, so only pattern
                // -4 shows the animation counter. Parts are drawn at their position plus the
                // caller's offset.
                if( pattern >= -3 && pattern <= 4 )
                    MainCanvas.drawTile( g, sheet, state[part].x + off_x, state[part].y + off_y, this.frameIndex, frameWidth, frameHeight, 1 );

                else
                    MainCanvas.drawTile( g, sheet, state[part].x + off_x, state[part].y + off_y, draw_frame, frameWidth, frameHeight, 1 );
            }

            else
            {
                finishedParts++;

                if( finishedParts >= state.length )
                {
                    // Both start unset (-1 and null), so the follow-up runs only if a caller
                    // assigns them. It fires on every draw that finds all parts finished while
                    // done is still false, that is, between the last part's final update and the
                    // update that sets done.
                    if( endEffect != -1 && endSprite != null )
                        GameMidlet.canvas.runEffect( endSprite, endEffect );
                }
            }
        }

    }

    byte order[] = { 5, 3, 6, 4, 8, 1, 7, 2 };
    boolean done;
    byte kind;
    Actor actor;
    MainCanvas game;
    /**
     * 1 limits update to counting down life and lets draw step frames.
     */
    public byte animated;
    /**
     * Lifetime given to animated parts; only patterns 3 and -4 use it.
     */
    public byte rows;
    int tick;
    /**
     * Shared across all parts; it gates movement in update.
     */
    public byte counter;
    public byte endEffect;
    public Actor endSprite;
    public int pending;
    /**
     * One record per part; null for any pattern configure does not handle.
     */
    StatRecord state[];
    Image sheet;
    public int frameWidth;
    public int frameHeight;
    public int frameCount;
    /**
     * Frame drawn for patterns -3..4.
     */
    public byte frameIndex;
    /**
     * Actor action captured in configure and read by draw.
     */
    byte frameKind;
    /**
     * Selects the sheet, part layout and draw mode; configure handles -4..4.
     */
    int pattern;
    private int overrideX;
    private int overrideY;

}
