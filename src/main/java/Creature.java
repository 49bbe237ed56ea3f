/*
 * Drives one creature each tick and draws it. runState first rebuilds its view of the world: it
 * refreshes the leader, scans the opposing side into the allies, targets and attackers lists,
 * derives the target and aim points, and picks actionState. It then runs the handler for state
 * attrs[3] (0 idle, 1 alert, 2 attack, 3 hit, 4 die, 5 recover, 6 walk, 7 follow), which turns the
 * facing and aim step by step, moves, and arms a charge (chargeReady) or a shot (attackReady) that
 * onAttack carries out in state 2. takeHit subtracts health and leads through states 4 and 5,
 * where onRecover restores the creature while stats[27] is above zero. setAttrs must run first,
 * because it builds stats and savedState, which every other method reads; flipDirection and
 * flipTimer are static and so shared by all creatures.
 */
import javax.microedition.lcdui.Graphics;

public final class Creature extends Actor {
    
    /**
     * Set by beginFiring and makes onAttack take the shot branch. clearMoveFlags resets it on
     * every tick the creature starts outside state 2, so it only lasts through one attack state.
     */
    public boolean attackReady = false;
    /**
     * Set by beginCharge. onAttack uses the charge branch only while attackReady is false, and
     * updateFiring clears this flag when it fires, so a shot wins over a charge on the same tick.
     */
    public boolean chargeReady = false;
    /**
     * Written by scanTargets, which requires withinReach and the stats[22]/stats[23] arc test;
     * chooseTargetIndex reads it to pick the player (-2).
     */
    public boolean playerInRange = false;
    /**
     * Written by scanAllies and is only ever true for a busy creature; chooseAlly reads it to aim
     * at the player.
     */
    public boolean playerNearAlly = false;
    /**
     * Written by scanAttackers, again only true for busy creatures; chooseAttacker reads it to
     * fire at the player.
     */
    public boolean playerNearAttacker = false;
    /**
     * Recomputed by refreshLeader each tick from stats[28], which holds the leader's actor id or
     * -1. chooseAlly clears it whenever an opposing actor is listed.
     */
    public boolean hasLeader = false;
    /**
     * Resolved from GameWorld.actors[stats[28]] only when null, and replaced or set to null by
     * refreshLeader.
     */
    public Actor leader;
    public boolean immobile = false;
    /**
     * Position to move toward, written by updateTargetCell each tick and -1000 when there is no
     * target. The initial -1 holds only until the first runState.
     */
    public int targetX = -1, targetY = -1;
    /**
     * Actor ids into GameWorld.actors, with -1 marking a free slot. Both scans clear the array and
     * addTarget fills it from index 0 without gaps, so loops may stop at the first -1. Ids past
     * the 60th are dropped.
     */
    public int[] targets = new int[60];
    /**
     * Opposing actor ids found in the facing arc by scanAllies, packed from index 0, -1 when free,
     * at most 10.
     */
    public int[] allies = new int[10];
    /**
     * Opposing actor ids that carry flag 8, found by scanAttackers, packed from index 0, at most
     * 10.
     */
    public int[] attackers = new int[10];
    /**
     * Point the aim turns toward and the charge shot is thrown at, written by updateAimPoint.
     */
    public int aimX = 0, aimY = 0;
    /**
     * Ticks since the aim last stepped; rotateAim steps once it reaches stats[17].
     */
    public int turnTimer = 0;
    /**
     * Ticks since the body facing last stepped; rotateFacing steps once it reaches stats[18].
     */
    public int facingTimer = 0;
    /**
     * Counts up to stats[11]; canFire needs it to have reached stats[11], and beginFiring resets
     * it to 0.
     */
    public int fireDelay = 0;
    /**
     * Counts up to stats[8] in tickCharge; isReadyToCharge needs it to have reached stats[8].
     */
    public int chargeCounter = 0;
    /**
     * Slot in allies of the current aim target, -1 for none and -2 for the player. isReadyToCharge
     * and onAttack read it.
     */
    public int targetSlot = -1;
    /**
     * Written by chooseTargetIndex and refreshLeader and read by updateTargetCell, pickAction and
     * canFire-free paths. It is a slot number, unlike aimIndex and fireTargetIndex, which hold
     * actor ids.
     */
    public int targetIndex = -1;
    /**
     * Actor id of the aim target, -1 for none and -2 for the player. It is kept across ticks, so
     * chooseAlly can keep the same actor while it stays listed.
     */
    public int aimIndex = -1;
    /**
     * Actor id to fire at or to hit in melee, -1 for none and -2 for the player, set by
     * chooseAttacker.
     */
    public int fireTargetIndex = -1;
    /**
     * 0 to 7 is a direction to turn and move toward, 8 means hold, and 9 means try to charge.
     * pickAction resets it to 8 at the start of its work on every tick it runs.
     */
    private short actionState = 0;
    /**
     * Indexed as FRAMES[stats[19]][attrs[3]][direction], with three kinds and nine states. The
     * state-2 rows of kinds 0 and 1 hold 32 entries, so savedState[15] (0 to 15) plus 16 stays
     * inside them.
     */
    public static final short[][][] FRAMES = {{{0, 0, 0, 0, 0, 0, 0, 0}, {10, 11, 12, 13, 14, 15, 16, 17}, {22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53}, {54, 54, 55, 55, 56, 56, 57, 57}, {18, 19, 20, 21, 18, 19, 20, 21}, {18, 19, 20, 21, 18, 19, 20, 21}, {10, 11, 12, 13, 14, 15, 16, 17}, {2, 3, 4, 5, 6, 7, 8, 9}, new short[]{}}, {{0, 0, 0, 0, 0, 0, 0, 0}, {10, 11, 12, 13, 14, 15, 16, 17}, {22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53}, {54, 54, 55, 55, 56, 56, 57, 57}, {18, 19, 20, 21, 18, 19, 20, 21}, {18, 19, 20, 21, 18, 19, 20, 21}, {10, 11, 12, 13, 14, 15, 16, 17}, {2, 3, 4, 5, 6, 7, 8, 9}, new short[]{}}, {{0, 0, 0, 0, 0, 0, 0, 0}, {9, 10, 11, 12, 13, 14, 15, 16}, {21, 22, 23, 24, 25, 26, 27, 28}, {37, 37, 38, 38, 39, 39, 40, 40}, {17, 17, 18, 18, 19, 19, 20, 20}, {17, 17, 18, 18, 19, 19, 20, 20}, {9, 10, 11, 12, 13, 14, 15, 16}, {1, 2, 3, 4, 5, 6, 7, 8}, new short[]{}}};
    /**
     * Copy of attrs made by saveState. Entries 15 and 16 are then reused as the current and
     * desired aim direction, separate from the body facing in attrs[15] and attrs[16].
     */
    public short[] savedState;
    /**
     * Frame position of the attack sequence: paint passes it to drawSequence in state 2, and
     * canStepInto reads [0] as the frame and [1] as a sub-step. isIdle treats both zero as the end
     * of the attack.
     */
    public short[] attackFrame = new short[2];
    /**
     * Set by updateFiring when a shot starts; the kind-0 melee hit test in onAttack runs only
     * while it is true.
     */
    public boolean attacking = false;
    /**
     * Ticks left before updateSpeech starts running; mobile creatures only count it down.
     */
    public int spawnDelay;
    /**
     * Indexed by stats[26] and the facing attrs[15]; onIdle passes the entry as the effect frame
     * when a kind-1 creature starts following.
     */
    public int[][] frameTable = {{32, 33, 34, 35, 32, 33, 34, 35}, {36, 37, 38, 39, 36, 37, 38, 39}};
    /**
     * Static, so every creature shares one sidestep direction and one blocked-step counter.
     */
    public static boolean flipDirection = false;
    public static int flipTimer = 0;
    /**
     * Ticks spent in the hit or death state; setState resets it so each state starts counting from
     * 0.
     */
    private int idleTicks;
    /**
     * Ticks of player chasing left in state 1 at action 8; onHit sets it to 16.
     */
    private int cooldown;
    /**
     * Set to 1 by heavy kind-1 hits in takeHit and then written into stats[2] through
     * setFollowTimer.
     */
    public short moveSpeed = 3;
    /**
     * Result of the first move attempt in onAlert; false triggers the sidestep.
     */
    public boolean moved = false;

    /**
     * Expects at least 46 shorts: entries 0 to 16 go to attrs and entries 17 to 45 go to stats.
     * attrs is sized to the input length, but entries from 17 on are left at zero.
     */
    public final void setAttrs(final short[] attrs) {
        this.attrs = new short[attrs.length];
        for (int i = 0; i < 17; ++i) {
            this.attrs[i] = attrs[i];
        }
        // attrs[3] is the state, so every creature starts idle.
        this.attrs[3] = 0;
        GameWorld.registerActor(this);
        // Stored as the respawn point that onRecover moves the creature back to.
        baseX = this.attrs[8];
        baseY = this.attrs[9];
        stats = new short[29];
        for (int i = 0; i < 29; ++i) {
            stats[i] = attrs[i + 17];
        }
        // attrs[4] becomes 50 when stats[6] is 1 or 2, and 0 for any other value.
        if (stats[6] == 1 || stats[6] == 2) {
            this.attrs[4] = 50;
        } else {
            this.attrs[4] = 0;
        }
        // stats[19] is the kind: it selects the FRAMES block, the paint layout and whether aim
        // uses 16 or 8 steps.
        if (this.attrs[0] == 17 || this.attrs[0] == 18) {
            stats[19] = 2;
        }
        // These types never count down spawnDelay, are refused kind-3 hits, and use tryMoveAvoid
        // instead of tryMove.
        if (this.attrs[0] == 4 || this.attrs[0] == 5 || this.attrs[0] == 6 || this.attrs[0] == 7) {
            immobile = true;
        }
        // saveState runs after loadBodyFrame, so savedState copies the attrs as that call left
        // them. The aim entries savedState[15] and [16] start equal to the body facing values.
        this.loadBodyFrame(1);
        this.saveState();
        attackReady = false;
        chargeReady = false;
        // The minimum delay is 50 ticks, plus MathUtil.randomInt(200).
        spawnDelay = 50 + MathUtil.randomInt(200);
    }

    public final void onInit() {
    }

    /**
     * Allocates a new array on each call, so later writes to savedState do not touch attrs.
     */
    public final void saveState() {
        savedState = new short[attrs.length];
        for (int i = 0; i < savedState.length; ++i) {
            savedState[i] = attrs[i];
        }
    }

    public final boolean isIdle() {
        if (attackFrame[0] == 0 && attackFrame[1] == 0) {
            return true;
        }
        return false;
    }

    /**
     * True only when attackFrame[1] is 0 and frame attackFrame[0] of the sequence has a nonzero
     * flag. This is what times hits and shots to specific frames.
     */
    public final boolean canStepInto(final int sequence) {
        // Reads the flag of frame attackFrame[0] in the given sequence of this creature's
        // animation attrs[6].
        final int frameFlag = GameWorld.animations[attrs[6]].getFrameFlag(sequence, attackFrame[0]);
        if (attackFrame[1] == 0 && frameFlag != 0) {
            return true;
        }
        return false;
    }

    /**
     * Melee hit test used by onAttack. The actor must be non-null, targetable and have a body box
     * that overlaps box; it is then hit at its own position with kind 3 and 30 damage. Because
     * takeHit refuses kind 3 on immobile creatures, melee has no effect on those types.
     */
    private boolean tryInteract(final Actor actor, final short[] box) {
        if (actor == null || !actor.isTargetable()) {
            return false;
        }
        if (!MathUtil.intersects(box, actor.getBodyBox())) {
            return false;
        }
        actor.takeHit(actor.attrs[8], actor.attrs[9], 3, 30);
        return true;
    }

    /**
     * Resets the frame to the first sequence for the current kind, state and facing, and rewinds
     * attackFrame to 0/0.
     */
    public final void onStateChanged() {
        super.setFrame(Creature.FRAMES[stats[19]][attrs[3]][attrs[15]]);
        attackFrame[1] = 0;
        attackFrame[0] = 0;
    }

    /**
     * Returns false only when updateDeath reports true, and true on every other tick.
     */
    public final boolean runState() {
        boolean alive = true;
        // Immobile creatures never count down spawnDelay, so they never call updateSpeech.
        if (!immobile) {
            if (spawnDelay > 0) {
                --spawnDelay;
            } else {
                updateSpeech();
            }
        }
        // The body frame is reloaded from stats[7] on every tick.
        this.loadBodyFrame(stats[7]);
        if (tick > 0) {
            --tick;
        }
        ++actionTimer;
        // Perception is skipped in states 4, 5 and 6, and the order matters. refreshLeader clears
        // targets and may set targetIndex to -3. scanAllies can clear hasLeader so that
        // scanTargets runs. updateTargetCell and updateAimPoint turn the chosen indices into
        // points, and pickAction reads those points.
        if (attrs[3] != 4 && attrs[3] != 5 && attrs[3] != 6) {
            refreshLeader();
            scanAllies();
            if (!hasLeader) {
                scanTargets();
            }
            updateTargetCell();
            updateAimPoint();
            scanAttackers();
            pickAction();
        }
        // A flag armed in states 0, 1 or 7 switches the state to 2 on the same tick. The flag is
        // therefore still set when the next tick skips this clear and onAttack reads it.
        if (attrs[3] != 2) {
            clearMoveFlags();
        }
        if (updateDeath()) {
            alive = false;
        } else {
            switch (attrs[3]) {
                case 0: {
                    this.onIdle();
                    updateFiring();
                    tickCharge();
                    break;
                }
                case 1: {
                    this.onAlert();
                    updateFiring();
                    tickCharge();
                    break;
                }
                case 2: {
                    onAttack();
                    break;
                }
                case 3: {
                    this.onHit();
                    break;
                }
                case 4: {
                    this.onDie();
                    break;
                }
                case 5: {
                    this.onRecover();
                    break;
                }
                case 6: {
                    this.onWalk();
                    attackNeighbors();
                    break;
                }
                case 7: {
                    actFollow();
                    tickCharge();
                    updateFiring();
                    break;
                }
            }
        }
        return alive;
    }

    /**
     * Idle turns toward the direction picked by pickAction; once facing it, the creature switches
     * to follow state 7, which does the moving.
     */
    public final void onIdle() {
        switch (actionState) {
            default: {
                break;
            }
            // isReadyToCharge is called a second time here, so its MathUtil.chance test runs again
            // and has to pass again before the charge is armed.
            case 9: {
                if (isReadyToCharge()) {
                    beginCharge();
                }
                this.rotateFacing();
                break;
            }
            case 8: {
                this.rotateFacing();
                this.rotateAim();
                break;
            }
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7: {
                // The chosen direction becomes the desired facing that rotateFacing turns toward
                // one step at a time.
                attrs[16] = actionState;
                if (this.rotateFacing()) {
                    // Only kind 1 spawns this effect, with a frame taken from frameTable by
                    // stats[26] and the current facing.
                    if (stats[19] == 1) {
                        GameWorld.addEffect(GameWorld.effectIds[71], (short) (byte) frameTable[stats[26]][attrs[15]], attrs[8], attrs[9], 0, 0, true, (byte) 1, 0);
                    }
                    setState((short) 7);
                    // stats[2] is the follow counter that actFollow raises toward stats[21].
                    setFollowTimer(stats[20]);
                }
                this.rotateAim();
                break;
            }
        }
    }

    /**
     * Alert moves while it turns, unlike idle. When a move is blocked, it sidesteps one direction
     * left or right in the shared flipDirection and tries again.
     */
    public final void onAlert() {
        switch (actionState) {
            default: {
                break;
            }
            case 9: {
                if (isReadyToCharge()) {
                    beginCharge();
                }
                this.rotateFacing();
                break;
            }
            case 8: {
                // With a cooldown running (16 after onHit), the creature keeps turning toward the
                // player for that many ticks and then returns to idle. It still tries to move
                // along its current facing attrs[15] on every tick of this case.
                this.rotateFacing();
                this.rotateAim();
                if (cooldown > 0) {
                    --cooldown;
                    actionState = getDirectionToSprite(GameWorld.player, 8);
                    attrs[16] = actionState;
                    this.rotateFacing();
                    setFollowTimer(stats[21]);
                } else {
                    setState((short) 0);
                }
                if (immobile) {
                    tryMoveAvoid(attrs[15]);
                } else {
                    tryMove(attrs[15]);
                }
                break;
            }
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7: {
                // Same desired-facing update as idle, but the move is attempted whether or not the
                // turn has finished.
                attrs[16] = actionState;
                if (this.rotateFacing()) {
                    setFollowTimer(stats[21]);
                    if (immobile) {
                        moved = tryMoveAvoid(actionState);
                    } else {
                        moved = tryMove(actionState);
                    }
                    if (!moved) {
                        // blocked: sidestep, switching the sidestep direction every 40 blocked steps
                        ++flipTimer;
                        if (flipTimer > 40) {
                            flipDirection = !flipDirection;
                            flipTimer = 0;
                        }
                        if (flipDirection) {
                            // Example: actionState 7 with flipDirection true becomes 8 and
                            // attrs[16] wraps to 0; actionState 0 with false becomes -1 and
                            // attrs[16] wraps to 7. actionState itself is not wrapped before the
                            // retry move.
                            ++actionState;
                            attrs[16] = (short) ((actionState < 8) ? actionState : (actionState - 8));
                        } else {
                            --actionState;
                            attrs[16] = (short) ((actionState >= 0) ? actionState : (8 + actionState));
                        }
                        if (immobile) {
                            tryMoveAvoid(actionState);
                        } else {
                            tryMove(actionState);
                        }
                    }
                } else {
                    // Not yet facing the target direction: the frame and attackFrame are reset
                    // before the same move and sidestep logic.
                    onStateChanged();
                    setFollowTimer(stats[21]);
                    if (immobile) {
                        moved = tryMoveAvoid(actionState);
                    } else {
                        moved = tryMove(actionState);
                    }
                    if (!moved) {
                        ++flipTimer;
                        if (flipTimer > 40) {
                            flipDirection = !flipDirection;
                            flipTimer = 0;
                        }
                        if (flipDirection) {
                            ++actionState;
                            attrs[16] = (short) ((actionState < 8) ? actionState : (actionState - 8));
                        } else {
                            --actionState;
                            attrs[16] = (short) ((actionState >= 0) ? actionState : (8 + actionState));
                        }
                        if (immobile) {
                            tryMoveAvoid(actionState);
                        } else {
                            tryMove(actionState);
                        }
                    }
                }
                this.rotateAim();
                break;
            }
        }
    }

    /**
     * Runs until attackFrame returns to 0/0, then goes back to idle. A shot (attackReady) uses the
     * sequence at aim direction + 16 of the attack row, and a charge uses the sequence at the aim
     * direction itself. Both act only on frames whose flag canStepInto reports.
     */
    public final void onAttack() {
        if (isIdle()) {
            setState((short) 0);
            return;
        }
        // attackReady is checked first; chargeReady is used only when no shot is armed.
        if (attackReady) {
            // Kind 0 hits in melee with the flagged frame's rectangle; the other kinds spawn a
            // projectile instead.
            if (stats[19] == 0) {
                if (attacking && canStepInto(Creature.FRAMES[stats[19]][attrs[3]][savedState[15] + 16])) {
                    frameBounds = Actor.getFrameRect(attrs[6], Creature.FRAMES[stats[19]][attrs[3]][savedState[15] + 16], attackFrame[0], attrs[8], attrs[9]);
                    // The player is hit only when the fire target is the player. Each listed
                    // target is tested on top of that, so a fired melee frame can strike several
                    // actors at once.
                    if (fireTargetIndex == -2) {
                        tryInteract(GameWorld.player, frameBounds);
                    }
                    for (int i = 0; i < targets.length; ++i) {
                        if (targets[i] != -1) {
                            tryInteract(GameWorld.actors[targets[i]], frameBounds);
                        }
                    }
                }
            } else if (canStepInto(Creature.FRAMES[stats[19]][attrs[3]][savedState[15] + 16])) {
                frameBounds = Actor.getFrameRect(attrs[6], Creature.FRAMES[stats[19]][attrs[3]][savedState[15] + 16], attackFrame[0], attrs[8], attrs[9]);
                // Fires at the player when fireTargetIndex is -2 and otherwise at the actor with
                // that id. The aim point is raised 18 pixels above the target's position.
                final Actor target = fireTargetIndex == -2 ? GameWorld.player : GameWorld.actors[fireTargetIndex];
                // The last-but-one argument is 25 for a hostile shooter and 21 otherwise;
                // stats[10] and stats[12] configure the projectile.
                AnimTable.spawn(frameBounds[0], frameBounds[1], stats[10], target.attrs[8], target.attrs[9] - 18, isHostile() ? 25 : 21, stats[12]);
            }
        } else if (chargeReady && canStepInto(Creature.FRAMES[stats[19]][attrs[3]][savedState[15]])) {
            // effectFrame advances once per flagged charge frame. The rectangle is the same for
            // kinds 0 to 2; for any other kind frameBounds keeps its previous value.
            ++effectFrame;
            if (stats[19] == 0) {
                frameBounds = Actor.getFrameRect(attrs[6], Creature.FRAMES[stats[19]][attrs[3]][savedState[15]], attackFrame[0], attrs[8], attrs[9]);
            } else if (stats[19] == 1 || stats[19] == 2) {
                frameBounds = Actor.getFrameRect(attrs[6], Creature.FRAMES[stats[19]][attrs[3]][savedState[15]], attackFrame[0], attrs[8], attrs[9]);
            }
            if (targetSlot == -1) {
                // With no aim target, aimX and aimY are the point stats[14] ahead along the
                // current aim, so the charge goes straight ahead.
                AnimTable.spawn(frameBounds[0], frameBounds[1], stats[7], aimX, aimY, isHostile() ? 25 : 21, stats[9]);
            } else if (savedState[15] == savedState[16]) {
                // The aim has finished turning, so the charge goes to the aim point, raised by 18.
                AnimTable.spawn(frameBounds[0], frameBounds[1], stats[7], aimX, aimY - 18, isHostile() ? 25 : 21, stats[9]);
            } else {
                // Still turning: the charge goes stats[14] along the current aim angle rather than
                // to the target. For example, with aim 4 of 16 and desired aim 6, it lands short
                // of the target's line.
                final short aimAngle = getAimAngle();
                final int x = attrs[8] + MathUtil.offsetX(stats[14], aimAngle);
                final int y = attrs[9] - 18 + MathUtil.offsetY(stats[14], aimAngle);
                AnimTable.spawn(frameBounds[0], frameBounds[1], stats[7], x, y, isHostile() ? 25 : 21, stats[9]);
            }
        }
    }

    /**
     * The inherited walk runs first, then both facing and aim continue turning toward their
     * desired directions.
     */
    public final void onWalk() {
        super.onWalk();
        this.rotateFacing();
        this.rotateAim();
    }

    /**
     * Waits at least two ticks and for isAnimationFinished. With no aim target it goes alert (state 1)
     * with a 16-tick cooldown; otherwise it returns to state 0.
     */
    public final void onHit() {
        ++idleTicks;
        if (isAnimationFinished() && idleTicks > 1) {
            idleTicks = 0;
            if (targetSlot == -1) {
                cooldown = 16;
                setState((short) 1);
                setFollowTimer(stats[20]);
            } else {
                setState((short) 0);
            }
        }
    }

    /**
     * Resets idleTicks before the state change so that onHit and onDie wait their full two ticks
     * in the new state.
     */
    public final void setState(final short state) {
        idleTicks = 0;
        super.setState(state);
    }

    public final boolean takeHit(final int x, final int y, final int kind, final int damage) {
        // Kind-3 hits come from tryInteract, so immobile types ignore melee.
        if (kind == 3 && immobile) {
            return false;
        }
        if (hasFlags(64) || hasFlags(256)) {
            // tick is counted down by runState once per tick.
            tick = 30;
        }
        // A kind-1 hit above 20 damage sets moveSpeed to 1 in every branch and copies it into the
        // follow counter stats[2].
        if (kind == 1 && damage > 20) {
            if (damage >= 20 && damage <= 50) {
                moveSpeed = 1;
            } else if (damage > 50 && damage <= 80) {
                // Creature's takeHit is the damage entry point. kind is the hit kind and damage the
                // amount subtracted from stats[0]. It returns false only for kind 3 against an
                // immobile creature, and true in every other case.
                moveSpeed = 1;
            } else if (damage > 80 && damage <= 110) {
                moveSpeed = 1;
            } else {
                moveSpeed = 1;
            }
            this.setFollowTimer(this.moveSpeed);
        }
        // damage is narrowed to short before the subtraction. For example, stats[0] = 40 hit for 30
        // leaves 10 and enters state 3; a second such hit gives -20, and the creature dies.
        stats[0] -= (short)damage;
        if (stats[0] <= 0) {
            // The effect frame is 57 when stats[26] is 0 and 58 otherwise.
            addEffect(GameWorld.effectIds[71], (short)((stats[26] == 0) ? 57 : 58), attrs[8], attrs[9], 0, 0, false, (byte)1, 100);
            initSparks();
            GameWorld.queueEvent(2, 200);
            // The creature is removed through GameWorld.removeActor before it enters the death
            // state; onDie and onRecover then handle the remaining steps.
            GameWorld.removeActor(this);
            setState((short)4);
        } else {
            setState((short)3);
        }
        return true;
    }

    /**
     * Respawn logic for state 5, keyed on flag 16. Without flag 16, a creature with lives left
     * (stats[27] > 0) gets full health stats[1] and returns to its base position. It goes back to
     * idle only when hasNearbyAlly finds no overlap, so an occupied spawn point delays the return.
     * With no lives left, flag 8 is removed instead.
     */
    public final void onRecover() {
        if (!hasFlags(16)) {
            if (stats[27] > 0) {
                stats[0] = stats[1];
                setPosition(baseX, baseY);
                this.loadBodyFrame(1);
                if (!hasNearbyAlly()) {
                    // The state is written directly instead of calling setState, so idleTicks is
                    // not reset here.
                    attrs[3] = 0;
                    addFlags(16);
                    removeFlags(1024);
                }
            }
            else {
                this.removeFlags(8);
            }
        }
        else if (stats[4] == 0 && this.isAnimationFinished()) {
            // With flag 16 set, the flags are swapped back once stats[4] is 0 and the animation
            // has finished.
            this.addFlags(1024);
            this.removeFlags(16);
        }
    }

    /**
     * After at least two ticks and a finished animation, one life is spent (stats[27]) and the
     * creature moves to recover state 5.
     */
    public final void onDie() {
        ++idleTicks;
        if (isAnimationFinished() && idleTicks > 1) {
            idleTicks = 0;
            --stats[27];
            setState((short)5);
        }
    }
    
    /**
     * Follow state: the creature moves while facing the chosen direction and raises stats[2] every
     * other tick. When stats[2] reaches stats[21] it goes alert; if the facing drifts from the
     * target direction it drops back to idle.
     */
    public final void actFollow() {
        switch (actionState) {
            default: {
                break;
            }
            case 9: {
                if (isReadyToCharge()) {
                    beginCharge();
                }
                this.rotateFacing();
                break;
            }
            case 8: {
                this.rotateFacing();
                this.rotateAim();
                // In hold (8), stats[2] counts down to 0 and then returns to idle, while the
                // creature keeps moving along its current facing.
                if (stats[2] <= 0) {
                    setState((short)0);
                } else {
                    --stats[2];
                }
                if (immobile) {
                    tryMoveAvoid(attrs[15]);
                } else {
                    tryMove(attrs[15]);
                }
                break;
            }
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7: {
                attrs[16] = actionState;
                if (this.rotateFacing()) {
                    if (immobile) {
                        tryMoveAvoid(actionState);
                    } else {
                        tryMove(actionState);
                    }
                    if (stats[2] < stats[21]) {
                        // Example: from stats[2] = stats[20] = 10 with stats[21] = 20, it takes
                        // about 20 ticks of steady facing to reach state 1.
                        if (actionTimer % 2 == 0) {
                            ++stats[2];
                        }
                    } else {
                        setState((short)1);
                    }
                } else {
                    setState((short)0);
                }
                this.rotateAim();
                break;
            }
        }
    }

    /**
     * Sets actionState for this tick from targetX/targetY, which updateTargetCell must already
     * have written.
     */
    public final void pickAction() {
        actionState = 8;
        // No charge weapon (stats[7] -1) and no fire weapon (stats[10] -1). Busy creatures go
        // alert and head directly away from the target. Hostile ones approach the player only from
        // more than 60 away.
        if (stats[7] == -1 && stats[10] == -1) {
            if (isBusy()) {
                setState((short)1);
                actionState = getDirectionToPoint(targetX, targetY, 8);
                // This early return skips the charge test below.
                actionState = (short) Actor.oppositeDirection(actionState);
            } else if (isHostile()) {
                if (targetIndex == -2) {
                    final int distance = MathUtil.sqrt(Math.abs((attrs[8] - targetX) * (attrs[8] - targetX) + (attrs[9] - targetY) * (attrs[9] - targetY)));
                    if (distance > 60) {
                        actionState = getDirectionToPoint(targetX, targetY, 8);
                    }
                }
            }
            return;
        }
        // -1000 marks "no target"
        if (targetX != -1000 && targetY != -1000) {
            final int distance = MathUtil.sqrt(Math.abs((attrs[8] - targetX) * (attrs[8] - targetX) + (attrs[9] - targetY) * (attrs[9] - targetY)));
            // Approach while farther than half of stats[14]; for example, with stats[14] = 120 the
            // creature closes in to 60 and then holds.
            if (distance > stats[14] / 2) {
                actionState = getDirectionToPoint(targetX, targetY, 8);
            } else if (distance > 20 && hasLeader) {
                actionState = getDirectionToPoint(targetX, targetY, 8);
            } else if (distance > 20 && stats[19] == 0 && stats[10] >= 0 && (!isHostile() || targetIndex != -2 || distance >= 50)) {
                actionState = getDirectionToPoint(targetX, targetY, 8);
            }
        }
        // Charging overrides any move chosen above, unless effectOn is set.
        if (isReadyToCharge() && !effectOn) {
            actionState = 9;
        }
    }

    /**
     * When done, only the inherited paint runs. Otherwise the layout depends on kind stats[19]:
     * kind 0 draws a body frame and adds a second layer at the aim direction savedState[15] in
     * idle; kind 1 adds that layer in more states; kind 2 draws a single layer. Overlays are drawn
     * last.
     */
    public final void paint(final Graphics graphics, final int x, final int y) {
        if (done) {
            super.paint(graphics, x, y);
            return;
        }
        if (stats[19] == 0) {
            switch (attrs[3]) {
                case 0: {
                    // Body layer from sequence 1 at the body facing, then sequence 0 at the aim
                    // direction drawn over it.
                    GameWorld.animations[attrs[6]].drawFrame(graphics, 1, attrs[15], x, y, false);
                    GameWorld.animations[attrs[6]].drawFrame(graphics, 0, savedState[15], x, y, false);
                    break;
                }
                case 1:
                case 6: {
                    GameWorld.animations[attrs[6]].drawSequence(graphics, Creature.FRAMES[stats[19]][attrs[3]][attrs[15]], targetPos, x, y, false);
                    break;
                }
                case 4: {
                    GameWorld.animations[attrs[6]].drawSequence(graphics, Creature.FRAMES[stats[19]][attrs[3]][attrs[15]], targetPos, x, y, false);
                    break;
                }
                case 5: {
                    // State 5 holds the last frame of its sequence, getFrameCount minus 1, instead
                    // of animating.
                    GameWorld.animations[attrs[6]].drawFrame(graphics, Creature.FRAMES[stats[19]][attrs[3]][attrs[15]], GameWorld.animations[attrs[6]].getFrameCount(Creature.FRAMES[stats[19]][attrs[3]][attrs[15]]) - 1, x, y, false);
                    break;
                }
                case 7: {
                    GameWorld.animations[attrs[6]].drawSequence(graphics, Creature.FRAMES[stats[19]][attrs[3]][attrs[15]], targetPos, x, y, false);
                    break;
                }
                case 2: {
                    GameWorld.animations[attrs[6]].drawFrame(graphics, 1, attrs[15], x, y, false);
                    // The attack layer is drawn with attackFrame, the same position that onAttack
                    // and canStepInto read, at aim direction + 16 for a shot or + 0 for a charge.
                    GameWorld.animations[attrs[6]].drawSequence(graphics, Creature.FRAMES[stats[19]][attrs[3]][savedState[15] + (this.attackReady ? 16 : 0)], attackFrame, x, y, false);
                    break;
                }
                case 3: {
                    GameWorld.animations[attrs[6]].drawFrame(graphics, 1, attrs[15], x, y, false);
                    GameWorld.animations[attrs[6]].drawSequence(graphics, Creature.FRAMES[stats[19]][attrs[3]][attrs[15]], targetPos, x, y, false);
                    break;
                }
            }
        } else if (stats[19] == 1) {
            switch (attrs[3]) {
                case 0: {
                    GameWorld.animations[attrs[6]].drawFrame(graphics, 1, attrs[15], x, y, false);
                    GameWorld.animations[attrs[6]].drawFrame(graphics, 0, savedState[15], x, y, false);
                    break;
                }
                case 1:
                case 6: {
                    GameWorld.animations[attrs[6]].drawSequence(graphics, Creature.FRAMES[stats[19]][attrs[3]][attrs[15]], targetPos, x, y, false);
                    // Kind 1 draws the aim layer over the animated state sequence as well.
                    GameWorld.animations[attrs[6]].drawFrame(graphics, 0, savedState[15], x, y, false);
                    break;
                }
                case 4: {
                    GameWorld.animations[attrs[6]].drawSequence(graphics, Creature.FRAMES[stats[19]][attrs[3]][attrs[15]], targetPos, x, y, false);
                    break;
                }
                case 5: {
                    GameWorld.animations[attrs[6]].drawFrame(graphics, Creature.FRAMES[stats[19]][attrs[3]][attrs[15]], GameWorld.animations[attrs[6]].getFrameCount(Creature.FRAMES[stats[19]][attrs[3]][attrs[15]]) - 1, x, y, false);
                    break;
                }
                case 7: {
                    GameWorld.animations[attrs[6]].drawSequence(graphics, Creature.FRAMES[stats[19]][attrs[3]][attrs[15]], targetPos, x, y, false);
                    GameWorld.animations[attrs[6]].drawFrame(graphics, 0, savedState[15], x, y, false);
                    break;
                }
                case 2: {
                    GameWorld.animations[attrs[6]].drawFrame(graphics, 1, attrs[15], x, y, false);
                    GameWorld.animations[attrs[6]].drawSequence(graphics, Creature.FRAMES[stats[19]][attrs[3]][savedState[15] + (this.attackReady ? 16 : 0)], attackFrame, x, y, false);
                    break;
                }
                case 3: {
                    GameWorld.animations[attrs[6]].drawSequence(graphics, Creature.FRAMES[stats[19]][attrs[3]][attrs[15]], targetPos, x, y, false);
                    GameWorld.animations[attrs[6]].drawFrame(graphics, 0, savedState[15], x, y, false);
                    break;
                }
            }
        }
        else {
            switch (attrs[3]) {
                case 0: {
                    GameWorld.animations[attrs[6]].drawFrame(graphics, 0, attrs[15], x, y, false);
                    break;
                }
                case 1:
                case 6: {
                    GameWorld.animations[attrs[6]].drawSequence(graphics, Creature.FRAMES[stats[19]][attrs[3]][attrs[15]], targetPos, x, y, false);
                    break;
                }
                case 4: {
                    GameWorld.animations[attrs[6]].drawSequence(graphics, Creature.FRAMES[stats[19]][attrs[3]][attrs[15]], targetPos, x, y, false);
                    break;
                }
                case 5: {
                    GameWorld.animations[attrs[6]].drawFrame(graphics, Creature.FRAMES[stats[19]][attrs[3]][attrs[15]], GameWorld.animations[attrs[6]].getFrameCount(Creature.FRAMES[stats[19]][attrs[3]][attrs[15]]) - 1, x, y, false);
                    break;
                }
                case 7: {
                    GameWorld.animations[attrs[6]].drawSequence(graphics, Creature.FRAMES[stats[19]][attrs[3]][attrs[15]], targetPos, x, y, false);
                    break;
                }
                case 2: {
                    // Kind 2 offsets a shot by 8 here, while onAttack offsets it by 16.
                    GameWorld.animations[attrs[6]].drawSequence(graphics, Creature.FRAMES[stats[19]][attrs[3]][savedState[15] + (this.attackReady ? 8 : 0)], attackFrame, x, y, false);
                    break;
                }
                case 3: {
                    GameWorld.animations[attrs[6]].drawSequence(graphics, Creature.FRAMES[stats[19]][attrs[3]][attrs[15]], targetPos, x, y, false);
                    break;
                }
            }
        }
        // The marker is shown only for targetable creatures; the charge effect and speech are
        // placed relative to the world position attrs[8], attrs[9] rather than to x and y.
        if (isTargetable()) {
            paintMarker(graphics, x, y);
        }
        paintEffects(graphics, x, y, 100);
        paintHealthBar(graphics, x, y);
        paintSparks(graphics);
        if (effectOn) {
            paintEffectFrame(graphics, attrs[8] - 18, attrs[9] - 50, 1, 5, stats[7]);
        }
        if (lineTimer > 0) {
            paintSpeech(graphics, attrs[8], attrs[9] - 45);
        }
    }

    /**
     * stats[2] is the shared follow and hold counter read by actFollow.
     */
    public final void setFollowTimer(final short time) {
        stats[2] = time;
    }

    /**
     * Needs a charge weapon, an aim target, a body that faces its desired direction and a
     * MathUtil.chance(stats[24], 1000) pass. The counter is checked last, so the chance call
     * happens even when the counter is not full.
     */
    public final boolean isReadyToCharge() {
        if (stats[7] >= 0 && targetSlot != -1 && attrs[16] == attrs[15] && MathUtil.chance(stats[24], 1000)) {
            return chargeCounter >= stats[8];
        }
        return false;
    }

    public final void beginCharge() {
        // Arming resets the counter, so the next charge needs stats[8] more ticks in states 0, 1
        // or 7.
        chargeReady = true;
        chargeCounter = 0;
    }

    /**
     * An armed charge enters attack state 2 and restarts the counter; otherwise the counter climbs
     * to stats[8] and stops there.
     */
    public final void tickCharge() {
        if (stats[7] >= 0) {
            if (chargeReady) {
                chargeCounter = 0;
                setState((short)2);
            } else if (chargeCounter < stats[8]) {
                ++chargeCounter;
            }
        }
    }

    /**
     * Needs a fire weapon (stats[10] >= 0), a fire target and fireDelay at stats[11].
     */
    public final boolean canFire() {
        if (stats[10] >= 0) {
            if (fireTargetIndex == -1) {
                return false;
            }
            if (fireDelay >= stats[11]) {
                // Only kind 0 checks the target type: actor targets of types 4 to 7, the immobile
                // ones, are refused, since its melee hit would be ignored. The player is always
                // accepted.
                if (stats[19] != 0) {
                    return true;
                }
                if (fireTargetIndex != -2) {
                    return GameWorld.actors[fireTargetIndex].attrs[0] != 4 && GameWorld.actors[fireTargetIndex].attrs[0] != 5 && GameWorld.actors[fireTargetIndex].attrs[0] != 6 && GameWorld.actors[fireTargetIndex].attrs[0] != 7;
                }
                return true;
            }
        }
        return false;
    }

    public final void beginFiring() {
        attackReady = true;
        fireDelay = 0;
    }

    public final void updateFiring() {
        if (stats[10] >= 0) {
            if (canFire()) {
                beginFiring();
            }
            // A shot switches to state 2, clears any armed charge and enables the melee hit test.
            if (attackReady) {
                fireDelay = 0;
                chargeReady = false;
                attacking = true;
                setState((short)2);
            } else if (fireDelay < stats[11]) {
                ++fireDelay;
            }
        }
    }
    
    // turns the body one step (of 8) toward attrs[16]; true once it faces it
    public final boolean rotateFacing() {
        boolean aligned;
        if (attrs[15] == attrs[16]) {
            aligned = true;
            facingTimer = 0;
        }
        else {
            // Turns the shorter way around the 8 directions, going up on a tie of 4. Example: from
            // 1 toward 6 the difference is 5, so it steps down 1, 0, 7, 6 (three steps instead of
            // five).
            if ((attrs[16] > attrs[15] && attrs[16] - attrs[15] <= 4) || (attrs[16] < attrs[15] && attrs[15] - attrs[16] > 4)) {
                // The turn happens only every stats[18] ticks, and the wrap keeps attrs[15] in 0
                // to 7.
                if (facingTimer >= stats[18]) {
                    ++attrs[15];
                    facingTimer = 0;
                }
                if (attrs[15] > 7) {
                    attrs[15] = 0;
                }
            }
            else {
                if (facingTimer >= stats[18]) {
                    --attrs[15];
                    facingTimer = 0;
                }
                if (attrs[15] < 0) {
                    attrs[15] = 7;
                }
            }
            ++facingTimer;
            aligned = false;
        }
        return aligned;
    }
    
    // turns the aim one step (of 16) toward its target direction; true once aligned
    public final boolean rotateAim() {
        boolean aligned;
        // Kinds other than 0 and 1 have no separate aim: it copies the body facing and always
        // reports aligned.
        if (stats[19] != 0 && stats[19] != 1) {
            aligned = true;
            savedState[16] = attrs[15];
            savedState[15] = savedState[16];
        }
        else {
            if (aimIndex == -1) {
                // With no aim target, the 8-way desired facing is doubled into 16 steps; for
                // example, facing 3 becomes aim 6.
                savedState[16] = (short)(2 * attrs[16]);
            }
            else {
                savedState[16] = getDirectionToPoint(aimX, aimY, 16);
                // The computed direction to the aim point is used only when GameWorld.worldState
                // is 4; in any other world state the aim follows the body facing.
                if (GameWorld.worldState != 4) {
                    savedState[16] = (short)(2 * attrs[16]);
                }
            }
            if (savedState[15] == savedState[16]) {
                aligned = true;
                turnTimer = 0;
            }
            else {
                // Same shorter-way rule over 16 steps with a half-turn of 8. Example: from 2
                // toward 13 the difference is 11, so it steps down 2, 1, 0, 15, 14, 13, one step
                // every stats[17] ticks.
                if ((savedState[16] > savedState[15] && savedState[16] - savedState[15] <= 8) || (savedState[16] < savedState[15] && savedState[15] - savedState[16] > 8)) {
                    if (turnTimer >= stats[17]) {
                        ++savedState[15];
                        turnTimer = 0;
                    }
                    if (savedState[15] > 15) {
                        savedState[15] = 0;
                    }
                }
                else {
                    if (turnTimer >= stats[17]) {
                        --savedState[15];
                        turnTimer = 0;
                    }
                    if (savedState[15] < 0) {
                        savedState[15] = 15;
                    }
                }
                ++turnTimer;
                aligned = false;
            }
        }
        return aligned;
    }
    
    public final void updateAimPoint() {
        // -2 tracks the player, -1 projects a point stats[14] ahead along the current aim, and any
        // other value is an actor id.
        if (aimIndex == -2) {
            aimX = GameWorld.player.attrs[8];
            aimY = GameWorld.player.attrs[9];
        }
        else if (aimIndex == -1) {
            final short aimAngle = getAimAngle();
            aimX = attrs[8] + MathUtil.offsetX(stats[14], aimAngle);
            aimY = attrs[9] + MathUtil.offsetY(stats[14], aimAngle);
        }
        else {
            aimX = GameWorld.actors[aimIndex].attrs[8];
            aimY = GameWorld.actors[aimIndex].attrs[9];
        }
    }

    // targetIndex: -3 leader, -2 player, -1 none, otherwise a slot in targets
    public final void updateTargetCell() {
        if (targetIndex == -3) {
            targetX = leader.attrs[8];
            targetY = leader.attrs[9];
        } else if (targetIndex == -1) {
            targetX = -1000;
            targetY = -1000;
        } else if (targetIndex == -2) {
            targetX = GameWorld.player.attrs[8];
            targetY = GameWorld.player.attrs[9];
        } else {
            // A slot index from chooseTargetIndex, resolved through targets to an actor id.
            targetX = GameWorld.actors[targets[targetIndex]].attrs[8];
            targetY = GameWorld.actors[targets[targetIndex]].attrs[9];
        }
    }

    /**
     * Also empties targets, so with a leader the list stays empty unless scanTargets runs later in
     * the tick.
     */
    public final void refreshLeader() {
        for (int i = 0; i < targets.length; ++i) {
            targets[i] = -1;
        }
        hasLeader = false;
        if (stats[28] != -1) {
            hasLeader = true;
            // stats[28] is the leader's actor id; the reference is looked up only when it is not
            // already held.
            if (leader == null) {
                leader = GameWorld.actors[stats[28]];
            }
            // Once this creature is inside the leader's frame bounds, it moves on to the actor
            // whose id is the leader's stats[7]. When that value is -1, the chain ends and the
            // leader is dropped.
            if (isLeaderInRange()) {
                if (leader.stats[7] != -1) {
                    stats[28] = leader.stats[7];
                    leader = GameWorld.actors[stats[28]];
                } else {
                    stats[28] = -1;
                    leader = null;
                    hasLeader = false;
                }
            }
        }
        if (hasLeader) {
            // -3 makes updateTargetCell head for the leader's position.
            targetIndex = -3;
        }
    }

    public final boolean isLeaderInRange() {
        final short[] frameBounds = leader.getFrameBounds();
        return Geometry.contains(attrs[8], attrs[9], frameBounds[0], frameBounds[1], frameBounds[2], frameBounds[3]);
    }

    /**
     * Busy creatures list hostile actors and hostile creatures list busy ones. Each must be
     * targetable, pass withinArc with angle 0 and stats[22]/stats[23], and pass withinReach.
     */
    public final void scanTargets() {
        for (int i = 0; i < targets.length; ++i) {
            targets[i] = -1;
        }
        targetIndex = -1;
        if (isBusy()) {
            for (int i = 0; i < GameWorld.hostileCount; ++i) {
                if (GameWorld.actors[GameWorld.hostileIds[i]] != null && GameWorld.actors[GameWorld.hostileIds[i]].isHostile() && GameWorld.actors[GameWorld.hostileIds[i]].isTargetable() && MathUtil.withinArc(0, attrs[8], attrs[9], stats[22], stats[23], GameWorld.actors[GameWorld.hostileIds[i]].attrs[8], GameWorld.actors[GameWorld.hostileIds[i]].attrs[9]) && MathUtil.withinReach(attrs[8], attrs[9], GameWorld.actors[GameWorld.hostileIds[i]].attrs[8], GameWorld.actors[GameWorld.hostileIds[i]].attrs[9])) {
                    addTarget(GameWorld.hostileIds[i]);
                }
            }
        } else if (isHostile()) {
            for (int i = 0; i < GameWorld.busyCount; ++i) {
                if (GameWorld.actors[GameWorld.busyIds[i]] != null && GameWorld.actors[GameWorld.busyIds[i]].isBusy() && GameWorld.actors[GameWorld.busyIds[i]].isTargetable() && MathUtil.withinArc(0, attrs[8], attrs[9], stats[22], stats[23], GameWorld.actors[GameWorld.busyIds[i]].attrs[8], GameWorld.actors[GameWorld.busyIds[i]].attrs[9]) && MathUtil.withinReach(attrs[8], attrs[9], GameWorld.actors[GameWorld.busyIds[i]].attrs[8], GameWorld.actors[GameWorld.busyIds[i]].attrs[9])) {
                    addTarget(GameWorld.busyIds[i]);
                }
            }
        }
        // The player is tested with the same reach and arc, but only for the in-range flag.
        if (MathUtil.withinReach(attrs[8], attrs[9], GameWorld.player.attrs[8], GameWorld.player.attrs[9])) {
            playerInRange = MathUtil.withinArc(0, attrs[8], attrs[9], stats[22], stats[23], GameWorld.player.attrs[8], GameWorld.player.attrs[9]);
        } else {
            playerInRange = false;
        }
        // Called with false, so the nearest choice is always remade.
        chooseTargetIndex(false);
    }

    /**
     * Fills the first free slot; when all 60 are taken the id is dropped without notice.
     */
    public final void addTarget(final int id) {
        for (int i = 0; i < targets.length; ++i) {
            if (targets[i] == -1) {
                targets[i] = id;
                return;
            }
        }
    }

    // picks the nearest listed target, or the player when allowed
    public final void chooseTargetIndex(final boolean keep) {
        // With true, targetIndex is left as it is.
        if (!keep) {
            if (targets[0] == -1) {
                targetIndex = -1;
                if (playerInRange) {
                    targetIndex = -2;
                }
            } else {
                // Example: targets at distances 40 and 25 give targetIndex 1.
                int nearest = 100000;
                int distance = 0;
                targetIndex = -1;
                for (int i = 0; i < targets.length && targets[i] != -1; ++i) {
                    distance = MathUtil.sqrt(Math.abs((attrs[8] - GameWorld.actors[targets[i]].attrs[8]) * (attrs[8] - GameWorld.actors[targets[i]].attrs[8]) + (attrs[9] - GameWorld.actors[targets[i]].attrs[9]) * (attrs[9] - GameWorld.actors[targets[i]].attrs[9])));
                    if (distance < nearest) {
                        nearest = distance;
                        targetIndex = i;
                    }
                }
                // A busy creature switches to the player only when the player is strictly nearer.
                // A hostile creature with neither weapon always takes the player when in range.
                if (playerInRange) {
                    distance = MathUtil.sqrt(Math.abs((attrs[8] - GameWorld.player.attrs[8]) * (attrs[8] - GameWorld.player.attrs[8]) + (attrs[9] - GameWorld.player.attrs[9]) * (attrs[9] - GameWorld.player.attrs[9])));
                    if (isBusy()) {
                        if (distance < nearest) {
                            targetIndex = -2;
                        }
                    } else if (isHostile() && stats[7] == -1 && stats[10] == -1) {
                        targetIndex = -2;
                    }
                }
            }
        }
    }

    /**
     * Skipped when there is no charge weapon (stats[7] -1), which leaves allies, targetSlot and
     * aimIndex from the last scan. The facing arc uses stats[13] and the range stats[14], which is
     * also the aim projection distance.
     */
    public final void scanAllies() {
        if (stats[7] == -1) {
            return;
        }
        for (int i = 0; i < allies.length; ++i) {
            allies[i] = -1;
        }
        targetSlot = -1;
        // Uses the body facing, so turning changes who is listed.
        final short facingAngle = getFacingAngle();
        if (isHostile()) {
            for (int i = 0; i < GameWorld.busyCount; ++i) {
                if (GameWorld.actors[GameWorld.busyIds[i]] != null && GameWorld.actors[GameWorld.busyIds[i]].isBusy() && GameWorld.actors[GameWorld.busyIds[i]].isTargetable() && MathUtil.withinArc(facingAngle, attrs[8], attrs[9], stats[13], stats[14], GameWorld.actors[GameWorld.busyIds[i]].attrs[8], GameWorld.actors[GameWorld.busyIds[i]].attrs[9]) && MathUtil.withinReach(attrs[8], attrs[9], GameWorld.actors[GameWorld.busyIds[i]].attrs[8], GameWorld.actors[GameWorld.busyIds[i]].attrs[9])) {
                    addAlly(GameWorld.busyIds[i]);
                }
            }
        } else if (isBusy()) {
            for (int i = 0; i < GameWorld.hostileCount; ++i) {
                if (GameWorld.actors[GameWorld.hostileIds[i]] != null && GameWorld.actors[GameWorld.hostileIds[i]].isHostile() && GameWorld.actors[GameWorld.hostileIds[i]].isTargetable() && MathUtil.withinArc(facingAngle, attrs[8], attrs[9], stats[13], stats[14], GameWorld.actors[GameWorld.hostileIds[i]].attrs[8], GameWorld.actors[GameWorld.hostileIds[i]].attrs[9]) && MathUtil.withinReach(attrs[8], attrs[9], GameWorld.actors[GameWorld.hostileIds[i]].attrs[8], GameWorld.actors[GameWorld.hostileIds[i]].attrs[9])) {
                    addAlly(GameWorld.hostileIds[i]);
                }
            }
        }
        // Only busy creatures can aim at the player.
        if (isBusy()) {
            if (MathUtil.withinReach(attrs[8], attrs[9], GameWorld.player.attrs[8], GameWorld.player.attrs[9])) {
                playerNearAlly = MathUtil.withinArc(facingAngle, attrs[8], attrs[9], stats[13], stats[14], GameWorld.player.attrs[8], GameWorld.player.attrs[9]);
            } else {
                playerNearAlly = false;
            }
        } else {
            playerNearAlly = false;
        }
        chooseAlly(false);
    }

    /**
     * Extra ids beyond 10 are dropped.
     */
    public final void addAlly(final int id) {
        for (int i = 0; i < allies.length; ++i) {
            if (allies[i] == -1) {
                allies[i] = id;
                return;
            }
        }
    }

    /**
     * keep true leaves everything unchanged. Any listed actor clears hasLeader, so scanTargets runs
     * this tick. The current aimIndex is kept if it is still listed, otherwise the first entry is
     * taken. The player overrides both.
     */
    public final void chooseAlly(final boolean keep) {
        if (!keep) {
            if (allies[0] != -1) {
                hasLeader = false;
                // Set when aimIndex is found again, so the current target is kept as long as it
                // stays listed.
                int found = 0;
                for (int i = 0; i < allies.length && allies[i] != -1; ++i) {
                    if (allies[i] == aimIndex) {
                        found = 1;
                        targetSlot = i;
                        break;
                    }
                }
                if (found == 0) {
                    aimIndex = allies[0];
                    targetSlot = 0;
                }
                if (playerNearAlly) {
                    aimIndex = -2;
                    targetSlot = -2;
                }
            } else {
                aimIndex = -1;
                targetSlot = -1;
                if (playerNearAlly) {
                    aimIndex = -2;
                    targetSlot = -2;
                }
            }
        }
    }

    /**
     * Converts the aim direction into an angle offset, using 16 steps for kinds 0 and 1 and 8
     * steps for the rest.
     */
    public final short getAimAngle() {
        short angle;
        if (stats[19] != 0 && stats[19] != 1) {
            angle = Actor.angleToOffset(savedState[15], 8);
        } else {
            angle = Actor.angleToOffset(savedState[15], 16);
        }
        return angle;
    }

    /**
     * Skipped when there is no fire weapon (stats[10] -1), which leaves fireTargetIndex unchanged.
     */
    public final void scanAttackers() {
        if (stats[10] == -1) {
            return;
        }
        for (int i = 0; i < attackers.length; ++i) {
            attackers[i] = -1;
        }
        final short facingAngle = getFacingAngle();
        if (isHostile()) {
            for (int i = 0; i < GameWorld.busyCount; ++i) {
                // Unlike the other scans, an actor also needs flag 8 and is not given the
                // withinReach test; only the arc stats[15]/stats[16] around the facing applies.
                if (GameWorld.actors[GameWorld.busyIds[i]] != null && GameWorld.actors[GameWorld.busyIds[i]].isBusy() && GameWorld.actors[GameWorld.busyIds[i]].isTargetable() && Actor.hasFlagOf(GameWorld.actors[GameWorld.busyIds[i]], 8) && MathUtil.withinArc(facingAngle, attrs[8], attrs[9], stats[15], stats[16], GameWorld.actors[GameWorld.busyIds[i]].attrs[8], GameWorld.actors[GameWorld.busyIds[i]].attrs[9])) {
                    addAttacker(GameWorld.busyIds[i]);
                }
            }
        } else if (isBusy()) {
            for (int i = 0; i < GameWorld.hostileCount; ++i) {
                if (GameWorld.actors[GameWorld.hostileIds[i]] != null && GameWorld.actors[GameWorld.hostileIds[i]].isHostile() && GameWorld.actors[GameWorld.hostileIds[i]].isTargetable() && Actor.hasFlagOf(GameWorld.actors[GameWorld.hostileIds[i]], 8) && MathUtil.withinArc(facingAngle, attrs[8], attrs[9], stats[15], stats[16], GameWorld.actors[GameWorld.hostileIds[i]].attrs[8], GameWorld.actors[GameWorld.hostileIds[i]].attrs[9])) {
                    addAttacker(GameWorld.hostileIds[i]);
                }
            }
        }
        // The player still has to pass withinReach, and only busy creatures may target it.
        if (isBusy()) {
            if (MathUtil.withinReach(attrs[8], attrs[9], GameWorld.player.attrs[8], GameWorld.player.attrs[9])) {
                playerNearAttacker = MathUtil.withinArc(facingAngle, attrs[8], attrs[9], stats[15], stats[16], GameWorld.player.attrs[8], GameWorld.player.attrs[9]);
            } else {
                playerNearAttacker = false;
            }
        } else {
            playerNearAttacker = false;
        }
        chooseAttacker();
    }

    public final void addAttacker(final int id) {
        for (int i = 0; i < attackers.length; ++i) {
            if (attackers[i] == -1) {
                attackers[i] = id;
                return;
            }
        }
    }

    /**
     * Takes the first listed attacker, or -1; the player (-2) overrides both.
     */
    public final void chooseAttacker() {
        if (attackers[0] == -1) {
            fireTargetIndex = -1;
        } else {
            fireTargetIndex = attackers[0];
        }
        if (playerNearAttacker) {
            fireTargetIndex = -2;
        }
    }
    
    /**
     * Body facing over 8 steps, used as the arc direction by scanAllies and scanAttackers.
     */
    public final short getFacingAngle() {
        return Actor.angleToOffset(attrs[15], 8);
    }
    
    /**
     * Runs in walk state 6. Each actor sharing this creature's tile (from TileMap.getActorIdsAt)
     * that is on the other side, targetable and has flag 2 takes a kind-2 hit with 1000 damage.
     */
    public final void attackNeighbors() {
        final short[] objectIds = TileMap.getActorIdsAt(attrs[8], attrs[9]);
        if (objectIds != null) {
            for (int i = 0; i < objectIds.length; ++i) {
                final Actor actor;
                // This creature itself and null lookups are skipped.
                if ((actor = GameWorld.getActor(objectIds[i])) != this && actor != null) {
                    if (isHostile()) {
                        if (!actor.isHostile() && actor.isTargetable() && Actor.hasFlagOf(actor, 2)) {
                            // For a qualifying actor the hit point is this creature's position
                            // offset by bounds[0], bounds[1].
                            actor.takeHit(attrs[8] + bounds[0], attrs[9] + bounds[1], 2, 1000);
                        }
                        else if (!actor.isHostile() && actor.isTargetable() && Actor.hasFlagOf(actor, 2)) {
                            actor.takeHit(attrs[8] + bounds[2], attrs[9] + bounds[3], 2, 1000);
                        }
                        else if (!actor.isHostile() && actor.isTargetable() && Actor.hasFlagOf(actor, 2)) {
                            actor.takeHit(attrs[8] + bounds[0], attrs[9] + bounds[3], 2, 1000);
                        }
                        else if (!actor.isHostile() && actor.isTargetable() && Actor.hasFlagOf(actor, 2)) {
                            actor.takeHit(attrs[8] + bounds[2], attrs[9] + bounds[1], 2, 1000);
                        }
                        else {
                            if (actor.isHostile() || !actor.isTargetable() || !Actor.hasFlagOf(actor, 2)) {
                                continue;
                            }
                            actor.takeHit(attrs[8], attrs[9], 2, 1000);
                        }
                    }
                    else if (isBusy()) {
                        // Busy creatures apply the same hit to targetable, flag-2 actors that are
                        // not busy.
                        if (!actor.isBusy() && actor.isTargetable() && Actor.hasFlagOf(actor, 2)) {
                            actor.takeHit(attrs[8] + bounds[0], attrs[9] + bounds[1], 2, 1000);
                        }
                        else if (!actor.isBusy() && actor.isTargetable() && Actor.hasFlagOf(actor, 2)) {
                            actor.takeHit(attrs[8] + bounds[2], attrs[9] + bounds[3], 2, 1000);
                        }
                        else if (!actor.isBusy() && actor.isTargetable() && Actor.hasFlagOf(actor, 2)) {
                            actor.takeHit(attrs[8] + bounds[0], attrs[9] + bounds[3], 2, 1000);
                        }
                        else if (!actor.isBusy() && actor.isTargetable() && Actor.hasFlagOf(actor, 2)) {
                            actor.takeHit(attrs[8] + bounds[2], attrs[9] + bounds[1], 2, 1000);
                        }
                        else if (!actor.isBusy() && actor.isTargetable() && Actor.hasFlagOf(actor, 2)) {
                            actor.takeHit(attrs[8], attrs[9], 2, 1000);
                        }
                    }
                }
            }
        }
    }
    
    public final short getDirectionToSprite(final Actor actor, final int steps) {
        // Direction from this creature to the actor, quantised to the given number of steps.
        return Actor.directionFromDelta(actor.attrs[8] - attrs[8], actor.attrs[9] - attrs[9], steps);
    }
    
    public final short getDirectionToPoint(final int x, final int y, final int steps) {
        // Direction from this creature's position to the point, quantised to the given number of
        // steps.
        return Actor.directionFromDelta(x - attrs[8], y - attrs[9], steps);
    }
    
    /**
     * Drops all armed attack flags; runState calls it on every tick the creature is not in state
     * 2.
     */
    public final void clearMoveFlags() {
        attackReady = false;
        chargeReady = false;
        attacking = false;
    }
    
    /**
     * Used by onRecover to delay a respawn: looks for another actor with flag 16, flag 32 on the
     * actor and bounds overlapping this creature's bounds.
     */
    public final boolean hasNearbyAlly() {
        boolean found = false;
        final Actor player;
        // The player is checked first; the loop runs only if the player does not match.
        if ((player = GameWorld.player) != null && player != this && player.hasFlags(16) && Actor.hasFlagOf(player, 32) && MathUtil.intersects(bounds, player.bounds)) {
            found = true;
        } else {
            // Walks the actor array from its last index down to index 1.
            int i = GameWorld.actors.length;
            while (--i > 0) {
                final Actor actor;
                if ((actor = GameWorld.actors[i]) != null && actor != this && actor.hasFlags(16) && Actor.hasFlagOf(actor, 32) && MathUtil.intersects(bounds, actor.bounds)) {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }
}
