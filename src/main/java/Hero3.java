import javax.microedition.lcdui.Graphics;

/**
 * The state is data[3]: 0 idle, 1 charge, 2 attack, 4 strike, 5 recover; state 3 does nothing.
 * extra[9] selects the behaviour: 0 waits in place, while any other value jumps to the player and
 * back.
 */
public final class Hero3 extends Actor
{
    public short[] animationMap;
    public int waitTimer;

    public Hero3()
    {
        // Maps state to animation, so states 0, 3 and 6 share animation 0, and states 4 and 5
        // share animation 3.
        this.animationMap = new short[] { 0, 1, 2, 0, 3, 3, 0 };
    }

    public final void init()
    {
        // extra[7] is the damage dealt, extra[8] the wait in frames and extra[9] the behaviour;
        // they come from data[15..17].
        extra = new short[10];
        extra[7] = data[15];
        extra[8] = data[16];
        extra[9] = data[17];
        setState((short)0);
        resetAnimation();
        setMode(3);
    }

    public final void updateAnimation()
    {
        super.setAnimation(this.animationMap[data[3]]);
    }

    public final boolean update()
    {
        // The cooldown runs down even while inactive.
        if (cooldown > 0)
        {
            --cooldown;
        }

        if (isInactive())
        {
            return false;
        }

        switch (data[3])
        {
            case 0:
            {
                this.handleIdle();
                break;
            }
            case 1:
            {
                this.handleCharge();
                break;
            }
            case 2:
            {
                this.handleAttack();
                break;
            }
            case 4:
            {
                this.handleStrike();
                break;
            }
            case 5:
            {
                this.handleRecover();
                break;
            }
            case 3:
            {
                break;
            }
        }

        return true;
    }

    public final void handleIdle()
    {
        if (extra[9] == 0)
        {
            if (isPlayerInSight())
            {
                setState((short)1);

                return;
            }
        }
        else
        {
            // Counts every idle frame, seen or not; in this mode it is reset only after a strike.
            ++waitTimer;

            if (isPlayerInSight())
            {
                if (waitTimer > extra[8])
                {
                    Actor player = GameWorld.player;
                    // Jumps to 18 pixels above the player.
                    moveTo(player.data[8], player.data[9] - 18);
                    setState((short)1);
                }
            }
        }
    }

    public final void handleCharge()
    {
        if (extra[9] == 0)
        {
            // In mode 0 the wait is counted while charging, after the player was seen.
            ++waitTimer;

            if (waitTimer > extra[8])
            {
                setState((short)2);
            }
        }
        else
        {
            if (this.isAnimationFinished())
            {
                setState((short)2);
            }
        }
    }

    public final void handleAttack()
    {
        if (extra[9] == 0)
        {
            if (this.isAnimationFinished())
            {
                setState((short)4);
            }
        }
        else
        {
            if (this.isAnimationFinished())
            {
                setState((short)4);
            }
        }
    }

    public final void handleStrike()
    {
        if (extra[9] == 0)
        {
            strikeTargets();
            setState((short)5);
        }
        else
        {
            strikeTargets();
            waitTimer = 0;
            // Returns to the start point and waits again.
            moveTo(originX, originY);
            setState((short)0);
        }
    }

    public final void handleRecover()
    {
        // Tests extra[4], which init leaves at 0. State 5 is never left here; only flags change
        // once the animation ends.
        if (extra[4] == 0)
        {
            if (this.isAnimationFinished())
            {
                setFlag(1024);
                clearFlag(16);
                clearFlag(8);
            }
        }
    }

    public final boolean onHit(int direction, int mapLayer, int other, int damage)
    {
        // In jumping mode, hits whose third argument is 2 are ignored.
        if ((extra[9] == 1) && (other == 2))
        {
            return false;
        }
        else if (!this.isAlive())
        {
            return false;
        }

        this.changeHealth(0 - damage);

        // A hit wakes an idle hero into charge even when the player is not in sight.
        if (data[3] == 0)
        {
            setState((short)1);
        }

        return true;
    }

    public final void draw(Graphics gr, int x, int y)
    {
        super.draw(gr, x, y);
        this.drawOverlay(gr, x, y, 100);
        this.drawStatus(gr, x, y);
    }

    /**
     * Targets depend on the group. The first group hits every extra actor and first-group member.
     * The second group hits only its own members. Otherwise every active actor except itself and
     * those with flag 1 is hit, plus the extra actors.
     */
    private boolean strikeTargets()
    {
        boolean flag = false;
        short[] attackBox = getAttackBox();
        if (targetsFirstGroup())
        {
            for (int i = 0; i < GameWorld.extraActors.length; i++)
            {
                flag = hitTarget(GameWorld.extraActors[i], attackBox);
            }

            int i2 = GameWorld.firstGroupCount;
            while (--i2 >= 0)
            {
                flag = hitTarget(GameWorld.actors[GameWorld.firstGroupIds[i2]], attackBox);
            }
        }
        else
        if (targetsSecondGroup())
        {
            int j2 = GameWorld.secondGroupCount;
            while (--j2 >= 0)
            {
                flag = hitTarget(GameWorld.actors[GameWorld.secondGroupIds[j2]], attackBox);
            }
        }
        else
        {
            int k2 = GameWorld.actorCount;
            while (--k2 >= 0)
            {
                Actor target;
                if ((target = GameWorld.actors[GameWorld.activeActorIds[k2]]) != null && target != this && !Actor.hasFlagOf(target, 1))
                {
                    flag = hitTarget(target, attackBox);
                }
            }

            int l2 = GameWorld.extraActors.length;
            while (--l2 >= 0)
            {
                if (GameWorld.extraActors[l2] != null)
                {
                    flag = hitTarget(GameWorld.extraActors[l2], attackBox);
                }
            }
        }

        return flag;
    }

    private boolean hitTarget(Actor target, short[] attackBox)
    {
        if (target != null && target.isAlive())
        {
            if (Geometry.intersects(attackBox, target.getBodyBox()))
            {
                // Passes its own position, the value 1 and extra[7] as the damage.
                target.onHit(data[8], data[9], 1, extra[7]);

                return true;
            }
            else
            {
                return false;
            }
        }
        return false;
    }

    public final boolean isPlayerInSight()
    {
        short[] sightBox = getSightBox();
        Actor player;
        if ((player = GameWorld.player) != null)
        {
            return Geometry.contains(player.data[8], player.data[9], sightBox[0], sightBox[1], sightBox[2], sightBox[3]);
        }

        return false;
    }
}
