package com.galsario.remote.xpad.bar;

import android.view.animation.AnimationUtils;

//toolbar animation
public class AnimatedValue
{
    boolean finished = true;
    private long startTime;
    private float speed;
    private int value;
    private int target;
    public int getValue() { return value; } 
    public boolean isFinished() { return finished; }

    
    /**
     * speed is in value units per millisecond and its sign must point toward dst; a speed of 0
     * jumps straight to dst.
     */
    public void animateTo(int dst, float speed)
    {
        this.target = dst;
        if (speed == 0) 
        {
            this.value = dst;
            this.finished = true;
            return;
        }
        this.target = dst;
        this.speed = speed;
        if (value != dst)// only animate if needed
        {
            this.finished = false;
            this.startTime = AnimationUtils.currentAnimationTimeMillis();
        }
    }
    
    public boolean step()
    {
        if (!finished && speed != 0) 
        {
            long now = AnimationUtils.currentAnimationTimeMillis();
            // startTime is reset once the value moves, so each move adds only the time since the previous
            // one, for example 16 ms at speed 2 adds 32.
            int dm = (int) (now - startTime);

            int deltaV = (int) (dm * speed);
            if (deltaV != 0) startTime = now;
            value += deltaV;

            // Any overshoot past the target is clamped and the animation ends.
            if ((speed > 0 && value >= target) || (speed < 0 && value <= target)) 
            {
                value = target;
                finished = true;
            }

            // Returns true when the value was updated in this call and false when idle.
            return true;
        }
        return false;
    }
}
