/*
 * Runs an enemy actor as a per-frame state machine. runState counts down the tick and checks
 * death, then passes control to one handler chosen by attrs[3]. Each handler moves on through
 * setState, and onStateChanged maps the new state to a frame through animationMap. In waiting mode
 * the actor charges and strikes where it stands; in jumping mode it moves above the player,
 * strikes, and returns to baseX, baseY. Strikes test this actor's attack box against a target list
 * chosen by its own side, and call takeHit on each target they overlap. The idle and charge
 * handlers share waitTimer as a frame counter.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The state is attrs[3]: 0 idle, 1 charge, 2 attack, 4 strike, 5 recover; state 3 does nothing.
 * stats[9] selects the behaviour: 0 waits in place, while any other value jumps to the player and
 * back.
 */
public final class Hero3 extends Actor
{
    /**
     * Indexed by the state in attrs[3] to give a frame: states 0, 3 and 6 use frame 0, state 1
     * uses 1, state 2 uses 2, and states 4 and 5 both use frame 3.
     */
    public short[] animationMap;
    /**
     * Frames counted toward stats[8]. Waiting mode counts during charge and jumping mode during
     * idle. Only the jumping strike resets it to 0.
     */
    public int waitTimer;

    public Hero3()
    {
        this.animationMap = new short[] { 0, 1, 2, 0, 3, 3, 0 };
    }

    public final void onInit()
    {
        // stats[7] is the damage dealt, stats[8] the wait in frames and stats[9] the behaviour;
        // they come from attrs[15..17].
        stats = new short[10];
        stats[7] = attrs[15];
        stats[8] = attrs[16];
        stats[9] = attrs[17];
        setState((short)0);
        resetTimer();
        setTimer((short) 3);
    }

    public final void onStateChanged()
    {
        // attrs[3] must stay in 0..6, the length of animationMap, or this lookup throws.
        super.setFrame(this.animationMap[attrs[3]]);
    }

    public final boolean runState()
    {
        // The tick runs down even while inactive.
        if (tick > 0)
        {
            --tick;
        }

        // When updateDeath reports true, no state handler runs and the result is false; otherwise
        // the result is true in every state.
        if (updateDeath())
        {
            return false;
        }

        // Any state without a case here, such as 6, runs no handler.
        switch (attrs[3])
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
        // Waiting mode leaves idle on the first frame the player is in sight, with no delay.
        if (stats[9] == 0)
        {
            if (isPlayerInSight())
            {
                setState((short)1);

                return;
            }
        }
        else
        {
            // Counts every idle frame whether or not the player is seen, so after a long wait the
            // jump comes on the first frame of sight.
            ++waitTimer;

            if (isPlayerInSight())
            {
                if (waitTimer > stats[8])
                {
                    Actor player = GameWorld.player;
                    // Places the actor 18 below the player's y, at the same x; a player at (100,
                    // 200) puts it at (100, 182).
                    setPosition(player.attrs[8], (short) (player.attrs[9] - 18));
                    setState((short)1);
                }
            }
        }
    }

    public final void handleCharge()
    {
        if (stats[9] == 0)
        {
            // With stats[8] at 30 and the timer at 0, the 31st charge frame makes the count 31,
            // which passes 30 and starts the attack.
            ++waitTimer;

            if (waitTimer > stats[8])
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
        if (stats[9] == 0)
        {
            // In both modes the attack animation plays to its end before the strike.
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
        if (stats[9] == 0)
        {
            // The strike lasts one frame: targets are tested once and the state changes at once.
            strikeTargets();
            setState((short)5);
        }
        else
        {
            strikeTargets();
            // Restarting the count means the next jump needs more than stats[8] further idle
            // frames.
            waitTimer = 0;
            // Returns to the start point and waits again, no longer frozen by setState(4).
            setPosition(baseX, baseY);
            setState((short)0);
            removeFlags(1024);
        }
    }

    public final void handleRecover()
    {
        // Tests stats[4], which init leaves at 0. State 5 is never left here; only flags change
        // once the animation ends.
        if (stats[4] == 0)
        {
            if (this.isAnimationFinished())
            {
                addFlags(1024);
                removeFlags(16);
                removeFlags(8);
            }
        }
    }

    public final boolean takeHit(int x, int y, int kind, int damage)
    {
        // In jumping mode, hits of kind 2 are ignored.
        if ((stats[9] == 1) && (kind == 2))
        {
            return false;
        }
        else if (!this.isTargetable())
        {
            return false;
        }

        // Damage is applied as a negative health change; a damage of 5 passes -5.
        this.addHealth(0 - damage);

        // A hit while idle starts the charge at once, even with the player out of sight; a hit in
        // any other state leaves the state as it is.
        if (attrs[3] == 0)
        {
            setState((short)1);
        }

        return true;
    }

    public final void paint(Graphics gr, int x, int y)
    {
        // The body is drawn first, then effects, then the health bar on top.
        super.paint(gr, x, y);
        this.paintEffects(gr, x, y, 100);
        this.paintHealthBar(gr, x, y);
    }

    /**
     * Picks targets by this actor's side: a busy actor hits extra actors and then every hostile, a
     * hostile hits every busy actor, and any other actor hits each active actor except itself and
     * those with flag 1, then each non-null extra actor.
     */
    private boolean strikeTargets()
    {
        boolean hit = false;
        short[] attackBox = getAttackBox();
        if (isBusy())
        {
            for (int i = 0; i < GameWorld.extraActors.length; i++)
            {
                hit = hitTarget(GameWorld.extraActors[i], attackBox);
            }

            int hostileIndex = GameWorld.hostileCount;
            // The pre-decrement visits indices hostileCount-1 down to 0, and a count of 0 skips
            // the loop.
            while (--hostileIndex >= 0)
            {
                hit = hitTarget(GameWorld.actors[GameWorld.hostileIds[hostileIndex]], attackBox);
            }
        }
        else
        if (isHostile())
        {
            int busyIndex = GameWorld.busyCount;
            while (--busyIndex >= 0)
            {
                hit = hitTarget(GameWorld.actors[GameWorld.busyIds[busyIndex]], attackBox);
            }
        }
        else
        {
            int activeIndex = GameWorld.actorCount;
            while (--activeIndex >= 0)
            {
                Actor target;
                if ((target = GameWorld.actors[GameWorld.activeActorIds[activeIndex]]) != null && target != this && !Actor.hasFlagOf(target, 1))
                {
                    hit = hitTarget(target, attackBox);
                }
            }

            int extraIndex = GameWorld.extraActors.length;
            while (--extraIndex >= 0)
            {
                if (GameWorld.extraActors[extraIndex] != null)
                {
                    hit = hitTarget(GameWorld.extraActors[extraIndex], attackBox);
                }
            }
        }

        return hit;
    }

    private boolean hitTarget(Actor target, short[] attackBox)
    {
        // A null or untargetable target counts as a miss.
        if (target != null && target.isTargetable())
        {
            // A hit needs the attack box to overlap the target's body box.
            if (MathUtil.intersects(attackBox, target.getBodyBox()))
            {
                // Passes its own position, the value 1 and stats[7] as the damage.
                target.takeHit(attrs[8], attrs[9], 1, stats[7]);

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
        // Only the player's anchor point (attrs[8], attrs[9]) must lie inside the frame bounds,
        // not the player's whole body.
        short[] sightBox = getFrameBounds();
        Actor player;
        if ((player = GameWorld.player) != null)
        {
            return Geometry.contains(player.attrs[8], player.attrs[9], sightBox[0], sightBox[1], sightBox[2], sightBox[3]);
        }

        return false;
    }
}
