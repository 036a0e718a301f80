/*
 * Models one moving, animated game object. move() advances the animation frame by clock time and
 * calls GameEngine.onCyclesDone once the requested number of loops has played. It then applies the
 * velocity and handles the edges of bounds according to moveMode. It returns 1002 in the
 * off-bounds cases of modes 3 and 4, and 1001 otherwise. Position, hit box and velocity are
 * mutable objects, and after any setPosition the hit box is the position rectangle itself.
 * collidesWith tests hit-box overlap with margins chosen by collisionType.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite with its animation and other properties, such as position, velocity.
 *
 */
public class Sprite
{

    // animation
    //--- Sprite frame index
    int frameIndex;
    //--- Active animation state
    int state;
    //--- Associated animation
    Animation animation;
    //--- Time of current frame
    long frameTimeMillis;

    //--- Cycles till now
    int cycleCount;
    //--- Maximum number of cycles
    int maxCycles;
    //--- Maximum number of cycles before the last state change
    int previousMaxCycles;
    //--- State before the last state change
    int previousState;

    // object model
    //--- Whether the sprite is alive
    int active;
    //--- Bounds
    Rect position;
    //--- hitbox
    Rect hitBox;
    //--- x,y deltas
    Point velocity;

    // motion bounds (viewport)
    Rect bounds;
    //--- Movement over viewport
    int moveMode;
    /**
     * 128 and 130 pick the tight collision margin; every other value uses the wider one.
     */
    int collisionType;
    /**
     * Current frame; its size sets the width and height that setPosition uses.
     */
    Image image;

    // constructor
    public Sprite()
    {
    }

    /**
     * Returns a copy lengthened by numElements zero-filled slots, e.g. {3, 4} grown by 2 gives {3,
     * 4, 0, 0}. numElements must not be negative.
     */
    public static final int[] growArray(int[] oldArray, int numElements)
    {
        final int oldLength = oldArray.length;
        final int[] newArray = new int[oldLength + numElements];
        System.arraycopy(oldArray, 0, newArray, 0, oldLength);
        return newArray;
    }

    /**
     * Constructor.
     *
     */
    public Sprite(Animation p_animation, int p_state, int p_frameIndex,
            Rect p_bounds, int p_moveMode, int p_collisionType)
    {
        // animation
        //--- Animation sequence
        animation = p_animation;
        // force = true sets the state and the frame timer even when p_state equals the default 0.
        // A cycle limit of -1 means the animation loops without end.
        setState(p_state, true, -1);

        //--- These are typical values
        frameIndex = 0;
        // Set again after setState, which had copied its own values into previousState and
        // previousMaxCycles.
        maxCycles = -1;
        previousState = 0;
        previousMaxCycles = -1;

        //--- Instantiate the Rect object 'position'
        position = new Rect();

        //--- Instantiate the Point object 'velocity'
        velocity = new Point();

        //--- Instantiate the Rect object 'bounds'
        bounds = new Rect();

        collisionType = p_collisionType;

        //--- Set initial values of sprite's parameters
        active = 1;

        //--- Start image
        image = animation.frames[state][frameIndex];
        // The sprite starts at (50,50), sized to its first frame, so animation must not be null
        // here. The hit box starts as a separate rectangle with the same bounds.
        position.left = 50;
        position.top = 50;
        position.right = 50 + image.getWidth();
        position.bottom = 50 + image.getHeight();
        createHitBox(50, 50, image);
        velocity.y = 0;
        velocity.x = 0;

        //--- Set bounds
        bounds = p_bounds;

        //--- How the sprite moves over the viewport
        moveMode = p_moveMode;

    } // end of Sprite

    /**
     * Set's the sprite's (animation) state.
     *
     */
    public void setState(int p_state, boolean force, int cycles)
    {
        // Without force, asking for the current state does nothing, so repeated calls do not
        // restart the animation or reset its cycle count.
        if (state != p_state || force)
        {
            previousState = state;
            state = p_state;
            frameIndex = 0;
            cycleCount = 0;
            previousMaxCycles = maxCycles;
            maxCycles = cycles;
            frameTimeMillis = System.currentTimeMillis();
        }

    }

    /**
     * Returns the sprite's (animation) state.
     *
     */
    public int getState()
    {
        return state;
    }

    /**
     * Draws the sprite.
     *
     */
    public void draw(Graphics g, int x, int y)
    {
        // A sprite without an animation draws its static image.
        if (animation == null)
        {
            Animation.drawImage(g, image, x, y);
            return;
        }
        animation.drawFrame(g, state, frameIndex, x, y);
    }

    /**
     * Updates the frame index.
     *
     */
    public void updateFrame()
    {
        // Advances at most one frame per call. It does so only for states with more than one frame
        // and a positive duration, and only once more than the frame duration has passed. Passing
        // the last frame wraps to 0 and counts a cycle, e.g. with 4 frames, index 3 goes to 0.
        if (animation.getFrameCount(state) > 1
                && animation.getDuration(state) > 0
                && System.currentTimeMillis() - frameTimeMillis > animation.getFrameDuration(state))
        {

            ++frameIndex;
            frameTimeMillis = System.currentTimeMillis();

            if (frameIndex >= animation.getFrameCount(state))
            {
                frameIndex = 0;
                ++cycleCount;
            }


        }

    }

    /**
     * Performs the movement of the sprite.
     *
     */
    int move()
    {
        if (animation != null)
        {
            updateFrame();

            // With a limit set, the callback fires on every move while cycleCount stays at or
            // above maxCycles; setState resets the count to 0.
            if (maxCycles != -1 && cycleCount >= maxCycles)
            {
                GameEngine.onCyclesDone(this);
            }

            // Read after the callback, so a state set there shows at once.
            image = animation.frames[state][frameIndex];
        }
        Point pos = new Point();
        Point size = new Point();
        Point bounds_size = new Point();
        // Size comes from the position rectangle, which still reflects the previous image;
        // setPosition below recomputes it from the new one.
        pos.x = position.left + velocity.x;
        pos.y = position.top + velocity.y;
        size.x = position.right - position.left;
        size.y = position.bottom - position.top;
        bounds_size.x = bounds.right - bounds.left;
        bounds_size.y = bounds.bottom - bounds.top;
        //--- Movement over viewport
        if (moveMode == 1)
        {
            // Mode 1 wraps: a sprite that is fully past one edge reappears just outside the
            // opposite edge. For example, with bounds 0 to 240 and width 20, x = -21 becomes 240.
            if (pos.x + size.x < bounds.left)
            {
                pos.x = bounds.right;
            }
            else if (pos.x > bounds.right)
            {
                pos.x = bounds.left - size.x;
            }
            if (pos.y + size.y < bounds.top)
            {
                pos.y = bounds.bottom;
            }
            else if (pos.y > bounds.bottom)
            {
                pos.y = bounds.top - size.y;
            }
        }
        else if (moveMode == 4)
        {
            // Mode 4 wraps vertically only. It returns 1002 once the current right edge is left of
            // bounds.left, without moving the sprite.
            if (pos.y + size.y < bounds.top)
            {
                pos.y = bounds.bottom;
            }
            else if (pos.y > bounds.bottom)
            {
                pos.y = bounds.top - size.y;
            }
            if (position.right < bounds.left)
            {
                return 1002;
            }
        }
        else if (moveMode == 2)
        {
            // Mode 2 bounces. vel is the velocity object itself, so negating its components
            // already changes the velocity, and setVelocity(vel) copies it onto itself.
            boolean velocityChanged = false;
            Point vel = velocity;
            if (pos.x < bounds.left)
            {
                velocityChanged = true;
                pos.x = bounds.left;
                vel.x = -vel.x;
            }
            else if (pos.x + size.x > bounds.right)
            {
                velocityChanged = true;
                pos.x = bounds.right - size.x;
                vel.x = -vel.x;
            }
            if (pos.y < bounds.top)
            {
                velocityChanged = true;
                pos.y = bounds.top;
                vel.y = -vel.y;
            }
            else if (pos.y + size.y > bounds.bottom)
            {
                velocityChanged = true;
                pos.y = bounds.bottom - size.y;
                vel.y = -vel.y;
            }
            if (velocityChanged)
            {
                setVelocity(vel);
            }
        }
        else if (moveMode == 3)
        {
            // Mode 3 returns 1002 as soon as the target lies wholly outside bounds, and leaves
            // position unchanged.
            if (pos.x + size.x < bounds.left || pos.x > bounds.right
                    || pos.y + size.y < bounds.top || pos.y > bounds.bottom)
            {
                return 1002;
            }
        }

        else
        {
            // Any other mode clamps the target inside bounds. Reaching an edge on either axis sets
            // both velocity components to 0.
            if (pos.x < bounds.left || pos.x > bounds.right - size.x)
            {
                pos.x = Math.max(bounds.left, Math.min(pos.x,
                        bounds.right - size.x));

                setVelocity(0, 0);
            }

            if (pos.y < bounds.top || pos.y > bounds.bottom - size.y)
            {
                pos.y = Math.max(bounds.top, Math.min(pos.y,
                        bounds.bottom - size.y));

                setVelocity(0, 0);
            }

        }
        setPosition(pos);

        return 1001;

    }

    void createHitBox(int x, int y, Image img)
    {
        hitBox = new Rect();
        hitBox.left = x;
        hitBox.top = y;
        hitBox.right = x + img.getWidth();
        hitBox.bottom = y + img.getHeight();
    }

    void syncHitBox()
    {
        // Makes the hit box the same object as position, so later in-place changes to position
        // move it too.
        hitBox = position;
    }

    boolean collidesWith(Sprite other)
    {
        // Margins come from this sprite's collisionType only. The default shrinks each box by 5
        // pixels left and right and 4 top and bottom, so boxes must overlap by at least 10 pixels
        // across and 8 down. For example, boxes 0-20 and 12-30 overlap by 8 across and do not
        // collide. Types 128 and 130 need 2 pixels across, and touching edges are enough
        // vertically.
        Rect otherRect = other.getHitBox();

        //The margin depends on the collision type.
        if (collisionType == 128 || collisionType == 130)
        {
            if ((hitBox.left + 1 <= (otherRect.right - 1) && (otherRect.left + 1 <= hitBox.right - 1)) && (hitBox.top <= otherRect.bottom && otherRect.top <= hitBox.bottom))
            {

                return true;
            }
        }
        else if ((hitBox.left + 5 <= (otherRect.right - 5) && (otherRect.left + 5 <= hitBox.right - 5)) && (hitBox.top + 4 <= otherRect.bottom - 4 && otherRect.top + 4 <= hitBox.bottom - 4))
        {

            return true;

        }

        return false;
    }

    /**
     * Sets the sprite's position.
     *
     */
    void setPosition(int x, int y)
    {
        position.left = x;
        position.top = y;
        // Right and bottom come from the current image size.
        position.right = x + getWidth();
        position.bottom = y + getHeight();
        syncHitBox();
    }

    /**
     * Sets the sprite's position.
     *
     */
    void setPosition(Point p)
    {
        position.left = p.x;
        position.top = p.y;
        position.right = p.x + getWidth();
        position.bottom = p.y + getHeight();
        syncHitBox();
    }

    /**
     * Sets the sprite's position.
     *
     */
    void setPosition(Rect r)
    {
        // Keeps the caller's rectangle itself, which also becomes the hit box.
        position = r;
        syncHitBox();
    }

    /**
     * Sets the sprite's velocity.
     *
     */
    void setVelocity(int x, int y)
    {
        velocity.x = x;
        velocity.y = y;
    }

    /**
     * Sets the sprite's velocity.
     *
     */
    void setVelocity(Point p)
    {
        // Copies the components, so the argument object is not kept.
        velocity.x = p.x;
        velocity.y = p.y;
    }

    /**
     * Returns the sprite's width.
     *
     */
    int getWidth()
    {
        return image.getWidth();
    }

    /**
     * Returns the sprite's height.
     *
     */
    int getHeight()
    {
        return image.getHeight();
    }

    /**
     * Returns the sprite's position.
     *
     */
    Rect getPosition()
    {
        // Returns the live rectangle, so changing it moves the sprite; getVelocity likewise
        // returns the live velocity.
        return position;
    }

    /**
     * Returns the sprite's hitbox.
     *
     */
    Rect getHitBox()
    {
        return hitBox;
    }

    /**
     * Returns the sprite's velocity.
     *
     */
    Point getVelocity()
    {
        return velocity;
    }

}
