/*
 * Runs the player hero as a per-tick state machine on top of Actor. runState reads the keys into
 * one inputAction code, rebuilds the list of targets ahead, and recomputes the aim point. It then
 * dispatches on the state in attrs[3] to a handler that turns the hero through the requested
 * facing attrs[16] and the facing attrs[15], moves it, spawns shots, or switches state. Position
 * lives in attrs[8] and attrs[9], and per-class numbers are copied into stats. savedState slots 15
 * and 16 carry the finer aim direction that frames and shots read. Many flags are static, so every
 * Hero2 instance shares them.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class Hero2 extends Actor {

    /**
     * Filled from attrs by saveState; afterwards only slots 15 and 16 are rewritten, by
     * computeFrame, with the aim direction (0..15 when stats[21] is 0, else 0..7).
     */
    public short[] savedState;
    public boolean guarding = false;
    public boolean attacking = false;
    /**
     * Holds up to ten actor ids, filled from the front by addTarget, so the first -1 ends the
     * list; scanTargets wipes it to -1 each tick.
     */
    public int[] targetList = new int[10];
    public int aimX = 0;
    public int aimY = 0;
    /**
     * Counts ticks in checkAttackRelease up to stats[8]; startAttack and an attack release both
     * set it back to 0.
     */
    public int chargeTimer = 0;
    /**
     * targetIndex points into targetList while targetId is the actor id itself; both use -1 for no
     * target. Only targetId survives the per-tick rescan, which lets cycleTarget(false) find the
     * same actor at its new index.
     */
    public int targetIndex = -1;
    public int targetId = -1;
    /**
     * Capped at 300 by updateIdleTimer and reset to 0 by onInit.
     */
    public static int idleTicks = 0;
    /**
     * Lowered by one for each flagged shooting frame in handleShoot; readInput only produces the
     * shoot action 15 while this is above 0.
     */
    public static int ammo = 10;
    /**
     * Set to 10 when a hit state ends in onHit; takeHit ignores all damage while this is above 0.
     */
    public static int invulnTicks;
    /**
     * One row per hero class, indexed by GameWorld.heroClass; onInit copies the whole row into
     * stats, so the row length sets the length of stats.
     */
    public static short[][] classStats;

    /**
     * Indexed as [stats[21]][state attrs[3]][slot]. In the first table, slots 0..7 hold the base
     * frame per facing, slots 8..15 the overlay per facing (attrs[15] + 8), and slots 16..31 the
     * overlay per 16-step aim (savedState[15] + 16). Example: state 0 facing 2 draws base
     * frameTable[0][0][2] = 5 and unlocked overlay [0][0][10] = 1; locked on with savedState[15] =
     * 5, the overlay is [0][0][21] = 21. State 8 has an empty row.
     */
    public static final short[][][] frameTable = {
        {{4, 4, 5, 5, 6, 6, 7, 7, 0, 0, 1, 1, 2, 2, 3, 3, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31}, {12, 13, 13, 13, 14, 15, 15, 15, 8, 9, 9, 9, 10, 11, 11, 11, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31}, {36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63, 64, 65, 66, 67}, {4, 4, 5, 5, 6, 6, 7, 7, 72, 72, 73, 73, 74, 74, 75, 75}, {76, 76, 77, 77, 78, 78, 79, 79}, {76, 76, 77, 77, 78, 78, 79, 79}, {12, 13, 13, 13, 14, 15, 15, 15, 8, 9, 9, 9, 10, 11, 11, 11, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31}, {0, 0, 0, 0, 0, 0, 0, 0}, new short[0], {32, 32, 33, 33, 34, 34, 35, 35}, {4, 4, 5, 5, 6, 6, 7, 7, 68, 68, 69, 69, 70, 70, 71, 71}, {80, 80, 81, 81, 82, 82, 83, 83}, {88, 88, 89, 89, 90, 90, 91, 91}, {92, 92, 93, 93, 94, 94, 95, 95}, {84, 84, 85, 85, 86, 86, 87, 87}, {96, 96, 97, 97, 98, 98, 99, 99}
        }
        ,
        {{0, 0, 0, 0, 0, 0, 0, 0}, {12, 13, 14, 15, 16, 17, 18, 19}, new short[0], {0, 0, 0, 0, 0, 0, 0, 0}, {20, 21, 22, 23, 20, 21, 22, 23}, {20, 21, 22, 23, 20, 21, 22, 23}, {12, 13, 14, 15, 16, 17, 18, 19}, {4, 5, 6, 7, 8, 9, 10, 11}, new short[0]}
    };
    /**
     * Set by readInput each tick: 0..7 are directions, 8 means nothing held, 9 is the held action
     * key, 11..14 are single key presses, and 15 is shooting.
     */
    private short inputAction;
    /**
     * Position state of the overlay sequence handed to drawSequence; isIdle and canStrike read it,
     * and onStateChanged zeroes it.
     */
    public short[] offset = new short[2];
    /**
     * Rewritten every tick by updateAim: true exactly when targetId is not -1.
     */
    public static boolean lockedOn = false;
    /**
     * Chosen in checkAttackRelease when an attack starts. It selects the close-range branch of
     * onAttack and adds 16 to the attack frame slot; onAttack clears it when the attack ends.
     */
    public static boolean engaged = false;
    /**
     * Shared tick counter for onHit, tickWait and onDie; each requires it to pass 1, so those
     * states last at least two ticks, and each resets it when leaving.
     */
    public static int holdCount = 0;
    /**
     * Direction handed to tryMove when a heavy kind-1 hit kills the hero and on each drain tick of
     * onDie.
     */
    public int pushDirection;
    /**
     * Bits set by checkTerrain for neighbouring tiles whose data is 2: 1 for the next row, 2 for
     * the next column, 4 for the previous row, 8 for the previous column.
     */
    public static int dirFlags = 0;

    public Hero2() {
        this.pushDirection = 0;
    }

    /**
     * values must hold at least 17 entries; only the first 17 are copied into a fresh attrs array.
     */
    public final void setAttrs(short[] values) { //установка атрибутов
        this.attrs = new short[17];

        for (int i = 0; i < 17; i++) {
            this.attrs[i] = values[i];
        }

        // Setting attributes always resets stats, targets and flags through onInit().
        this.onInit();
    }

    public final void onInit() {
        idleTicks = 0;
        // The row must exist for the current GameWorld.heroClass; stats gets exactly its length.
        this.stats = new short[classStats[GameWorld.heroClass].length];

        int i;
        for (i = 0; i < this.stats.length; ++i) {
            this.stats[i] = classStats[GameWorld.heroClass][i];
        }

        // Difficulty cuts the maximum in steps of one fifth using integer division: stats[1] = 100
        // at difficulty 2 gives 100 - 2 * 20 = 60. stats[0] then starts full at that value.
        this.stats[1] -= GameWorld.difficulty * (this.stats[1] / 5);
        this.stats[0] = this.stats[1];
        this.loadBodyFrame(0);
        // saveState copies attrs, so attrs must already be set here, which setAttrs ensures before
        // calling onInit.
        this.saveState();
        GameWorld.resetHeroStatus();
        this.guarding = false;
        this.attacking = false;
        this.targetIndex = -1;
        this.targetId = -1;

        this.addEffect(GameWorld.effectIds[71], (short) 77, this.attrs[8], this.attrs[9], -3, -50, false, (byte) -1, 100);
    }

    public final void saveState() {
        this.savedState = new short[this.attrs.length];

        for (int i = 0; i < this.savedState.length; ++i) {
            this.savedState[i] = this.attrs[i];
        }

    }

    /**
     * Both overlay offsets at zero marks the point where onAttack, handleShoot and onHit leave or
     * repeat their state.
     */
    public final boolean isIdle() {
        return this.offset[0] == 0 && this.offset[1] == 0;
    }

    /**
     * A frame can strike only when the animation of attrs[6] reports a nonzero flag for it at
     * sequence position offset[0], and offset[1] is 0.
     */
    public final boolean canStrike(int frame) {
        int hit = GameWorld.animations[this.attrs[6]].getFrameFlag(frame, this.offset[0]);
        return this.offset[1] == 0 && hit != 0;
    }

    /**
     * Returns true only when a targetable actor's body box overlaps area; the hit is applied at
     * the victim's own coordinates with kind 3 and 5000 damage.
     */
    private boolean tryKnockBack(Actor actor, short[] area) {
        if (actor != null && actor.isTargetable()) {
            if (!MathUtil.intersects(area, actor.getBodyBox())) {
                return false;
            } else {
                actor.takeHit(actor.attrs[8], actor.attrs[9], 3, 5000);
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Restarts the overlay sequence by zeroing offset after choosing the frame for the current
     * state and facing.
     */
    public final void onStateChanged() {
        super.setFrame(frameTable[this.stats[21]][this.attrs[3]][this.attrs[15]]);
        this.offset[1] = 0;
        this.offset[0] = 0;
    }

    public final boolean runState() { //главный метод

        // This runs every tick without a floor, so takeHit only tests for values above 0.
        --invulnTicks;
        ++this.actionTimer;
        // Loads the body frame from stats[7] before any handler runs, so the handlers and paint
        // see the current frame.
        this.loadBodyFrame(this.stats[7]);
        this.updateIdleTimer(false);
        // Input is read before targets and aim, and the handlers below act on this tick's
        // inputAction.
        this.readInput();
        // scanTargets must run before updateAim, because updateAim reads the targetId that
        // scanTargets picks through cycleTarget(false).
        this.scanTargets();
        this.updateAim();
        // attacking and guarding are cleared before the state handlers run. attacking is true only
        // when startAttack fires in this same tick, which lets checkAttackRelease start the attack
        // at once. The flag stays set until the next tick, so paint can read it.
        this.clearInput();
        this.clearStates();
        // When updateDeath reports true the tick stops here and runState returns false, so no
        // state handler runs.
        if (this.updateDeath()) {
            return false;
        }
        // States 0, 1, 7, 9, 12, 13 and 14 also let nearby actors take contact hits through
        // attackNeighbors. State 8 has no case, so nothing runs in it.
        switch (attrs[3]) {
            case 0:
                onIdle();
                checkAttackRelease();
                attackNeighbors();
                break;
            case 1:
                onAlert();
                checkAttackRelease();
                attackNeighbors();
                break;
            case 2:
                onAttack();
                break;
            case 3:
                onHit();
                break;
            case 4:
                onDie();
                break;
            case 5:
                onRecover();
                break;
            case 6:
                onWalk();
                break;
            case 7:
                handleGuard();
                attackNeighbors();
                break;
            case 9:
                handleRest();
                attackNeighbors();
                break;
            case 10:
                handleShoot();
                break;
            case 11:
                handleDodge();
                break;
            case 12:
                handlePickup();
                attackNeighbors();
                break;
            case 13:
                handleSlide();
                attackNeighbors();
                break;
            case 14:
                handleBlock();
                attackNeighbors();
                break;
            case 15:
                tickWait();
        }

        return true;
    }

    public final void onIdle() {   //движение
        switch (inputAction) {
            // With nothing pressed, a neighbouring tile can turn the hero. The four ifs are not
            // chained, and each match rewrites attrs[15], which the later tests read. Example:
            // bits 1 and 4 set while facing 2, so the first test sets facing 0, then the bit-4
            // test fails because facing is now 0, and facing 0 stays.
            case 8:
                applyStateChange();             //нет нажатия на кнопки
                computeFrame();
                checkTerrain(attrs[8], attrs[9]);
                if (hasDir(1) && attrs[15] != 4) {
                    attrs[16] = 0;
                    attrs[15] = 0;
                    GameWorld.wallTurn = true;
                    setState((short) 11);
                }
                if (hasDir(2) && attrs[15] != 6)
                {
                    attrs[16] = 2;
                    attrs[15] = 2;
                    GameWorld.wallTurn = true;
                    setState((short) 11);
                }
                if (hasDir(4) && attrs[15] != 0) {

                    attrs[16] = 4;
                    attrs[15] = 4;
                    GameWorld.wallTurn = true;
                    setState((short) 11);
                }
                if (hasDir(8) && attrs[15] != 2)
                {
                    attrs[16] = 6;
                    attrs[15] = 6;
                    GameWorld.wallTurn = true;
                    setState((short) 11);
                }
                return;
            // Each of the presses 11..14 sets one of the four even facings 0, 2, 4, 6 and enters
            // state 9.
            case 11:            //если нажатие

                attrs[16] = 0;
                applyStateChange();
                setState((short) 9);
                break;

            case 12:

                attrs[16] = 2;
                applyStateChange();
                setState((short) 9);
                break;

            case 13:

                attrs[16] = 4;
                applyStateChange();
                setState((short) 9);
                break;

            case 14:

                attrs[16] = 6;
                applyStateChange();
                setState((short) 9);
                break;

            case 9:
                if (isChargeReady()) {
                    startAttack();
                }
                return;

            case 10:
                cycleTarget(true);
                return;
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                // Diagonals 1 and 3 request facing 2, and 5 and 7 request facing 6, so attrs[16]
                // stays even, while tryMove still receives the raw diagonal.
                switch (inputAction) {
                    case 1:
                    case 3:
                        attrs[16] = 2;
                        break;
                    case 5:
                    case 7:
                        attrs[16] = 6;
                        break;
                    default:
                        attrs[16] = inputAction;
                        break;
                }
                setEnergy(stats[24]);
                tryMove(inputAction);

                // The hero moves and turns on the first tick of a new direction but stays in state
                // 0; only a tick with no turn enters state 1. Example: facing 0 and input 3 turns
                // to 2 and returns false; holding 3 the next tick returns true and switches state.
                if (applyStateChange()) {
                    setState((short) 1);
                }
                computeFrame();
            default:
                return;
            case 15:
                setState((short) 10);
                break;
        }
    }

    public final void onAlert() {
        switch (inputAction) {

            // Releasing every key in state 1 drops back to state 0 after one last facing and frame
            // update.
            case 8:
                applyStateChange();        //нет нажатия

                computeFrame();
                setState((short) 0);
                break;

            case 11:

                attrs[16] = 0;
                applyStateChange();
                setState((short) 9);
                break;

            case 12:

                attrs[16] = 2;
                applyStateChange();
                setState((short) 9);
                break;

            case 13:

                attrs[16] = 4;
                applyStateChange();
                setState((short) 9);
                break;

            case 14:

                attrs[16] = 6;
                applyStateChange();
                setState((short) 9);
                break;

            case 9:
                if (isChargeReady()) {
                    startAttack();
                }
                // The facing is still synced after a possible charge start, so the aim frame and
                // checkAttackRelease see the current facing.
                applyStateChange();
                return;

            case 10:
                cycleTarget(true);
                return;


            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:


                // While locked on, the input direction only moves the hero; the facing keeps
                // whatever computeFrame derived from the target.
                if (!lockedOn) {
                    switch (inputAction) {
                        case 1:
                        case 3:
                            attrs[16] = 2;
                            break;
                        case 5:
                        case 7:
                            attrs[16] = 6;
                            break;
                        default:
                            attrs[16] = inputAction;
                            break;
                    }
                }//конец if(!lockedOn)

                // A tick that changes the facing also restarts the overlay through onStateChanged
                // and moves with the fixed energy 3 instead of stats[24].
                if (applyStateChange()) {
                    setEnergy(stats[24]);
                    tryMove(inputAction);
                } else {
                    onStateChanged();
                    setEnergy((short) 3);
                    tryMove(inputAction);
                }

                int tileDir;
                // A tile reported as 0, 2, 4 or 6 forces that facing and state 12, then falls into
                // computeFrame; -1 and every other value only update the frame.
                switch (tileDir = terrainAt(attrs[8], attrs[9])) {
                    case 0:
                    case 2:
                    case 4:
                    case 6:
                        attrs[16] = (short) tileDir;
                        applyStateChange();
                        setState((short) 12);
                    case 1:
                    case 3:
                    default:
                        computeFrame();

                }//конец switch

                return;


            case 15:
                setState((short) 10);
                break;

        }
    }

    public final void onAttack() {

        // At the start of the overlay sequence, a held action key with no active effect repeats
        // the attack; anything else returns to state 0 and clears engaged.
        if (isIdle()) {
            if (inputAction == 9 && !this.effectOn) {
                applyStateChange();
                computeFrame();
                setState((short) 2);
            } else {
                setState((short) 0);
                engaged = false;
            }

        } else {
            short frame;
            int i;
            // In close-range mode each flagged frame builds a hit rectangle from the frame and
            // tests every active actor against it through tryKnockBack.
            if (engaged) {
                frame = frameTable[stats[21]][attrs[3]][savedState[15] + (engaged ? 16 : 0)];
                if (canStrike(frame)) {
                    this.frameBounds = Actor.getFrameRect(this.attrs[6], frame, this.offset[0], this.attrs[8], this.attrs[9]);
                    i = GameWorld.actorCount;

                    while (--i >= 0) {
                        tryKnockBack(GameWorld.actors[GameWorld.activeActorIds[i]], this.frameBounds);
                    }
                }
            } else {
                // In ranged mode each flagged frame counts an effect frame and spawns a shot from
                // the corner of the frame rectangle, passing stats[7] and stats[9].
                frame = frameTable[this.stats[21]][this.attrs[3]][this.savedState[15] + (engaged ? 16 : 0)];
                if (canStrike(frame)) {
                    ++this.effectFrame;
                    this.frameBounds = Actor.getFrameRect(this.attrs[6], frame, this.offset[0], this.attrs[8], this.attrs[9]);
                    if (this.targetIndex == -1) {
                        AnimTable.spawn(this.frameBounds[0], this.frameBounds[1], this.stats[7], this.aimX, this.aimY, 25, this.stats[9]);
                    } else {
                        // With a target and differing savedState slots 15 and 16, the shot heads
                        // for a point stats[15] away along getTargetAngle instead of aimX and
                        // aimY.
                        if (this.savedState[15] == this.savedState[16]) {
                            AnimTable.spawn(this.frameBounds[0], this.frameBounds[1], this.stats[7], this.aimX, this.aimY, 25, this.stats[9]);
                        } else {
                            short angle = this.getTargetAngle();
                            int x = this.attrs[8] + MathUtil.offsetX(this.stats[15], angle);
                            int y = this.attrs[9] + MathUtil.offsetY(this.stats[15], angle);
                            AnimTable.spawn(this.frameBounds[0], this.frameBounds[1], this.stats[7], x, y, 25, this.stats[9]);
                        }
                    }
                }
            }

            // Presses 11..14 cancel the attack into state 9 and shooting switches to state 10;
            // other inputs let the attack continue.
            switch (inputAction) {
                case 11: //если нажатие

                    attrs[16] = 0;
                    applyStateChange();
                    setState((short) 9);
                    break;

                case 12:

                    attrs[16] = 2;
                    applyStateChange();
                    setState((short) 9);
                    break;

                case 13:

                    attrs[16] = 4;
                    applyStateChange();
                    setState((short) 9);
                    break;

                case 14:

                    attrs[16] = 6;
                    applyStateChange();
                    setState((short) 9);
                    break;

                case 15:                //стрельба
                    setState((short) 10);
                    break;

            }
        }
    }

    public final void onWalk() {
        super.onWalk();
        // After the base walk step, the facing is synced to the request and the aim frame
        // recomputed.
        applyStateChange();
        computeFrame();
    }

    public final void onHit() {
        ++holdCount;
        // Leaves state 3 only once the overlay is back at its start and at least two ticks have
        // passed, granting 10 ticks without damage.
        if (isIdle() && holdCount > 1) {
            holdCount = 0;
            invulnTicks = 10;
            setState((short) 0);
        }

    }

    public final void tickWait() {
        ++holdCount;
        // State 15 returns to lastState once the animation finishes, after at least two ticks.
        if (isAnimationFinished() && holdCount > 1) {
            holdCount = 0;
            setState(lastState);
        }

    }

    /**
     * Always returns true. While invulnTicks is above 0, or in states 9, 3 or 15, the hit changes
     * nothing.
     */
    public final boolean takeHit(int x, int y, int kind, int damage) {
        if (invulnTicks > 0) {
            return true;

        } else {
            if (!(attrs[3] == 9) && !(attrs[3] == 3) && !(attrs[3] == 15)) {
                GameWorld.heroHit = true;
                GameWorld.hitTimer = 15;
                if (kind == 1) {
                    if (GameWorld.vibrationOn) {
                        // MIDP vibrate takes a duration in milliseconds.
                        Display.getDisplay(CMIDlet.instance).vibrate(1000);
                    }

                }

                // Example: stats[0] = 30 and damage 50 leave -20, which takes the death branch.
                stats[0] -= damage;
                // Death hands off to World before the state switch. A kind-1 hit over 20 damage
                // also pushes the hero along pushDirection.
                if (stats[0] <= 0) {
                    GameWorld.handleDeath(this);
                    setState((short) 4);
                    if (kind == 1) {
                        if (damage > 20) {
                            tryMove(pushDirection);
                        }
                    }
                } else {
                    // A non-lethal hit in states 12 or 13 enters state 15, which tickWait later
                    // returns to lastState; every other state enters hit state 3.
                    if (!(attrs[3] == 12) && !(attrs[3] == 13)) {
                        setState((short) 3);
                    } else {
                        setState((short) 15);
                    }

                }
            }

            return true;

        }

    }

    public final void onRecover() {

        // Flags 8 and 16 are dropped only after stats[4] reaches 0 and isAnimationFinished is true.
        if (stats[4] == 0 && isAnimationFinished()) {
            this.removeFlags(8);
            this.removeFlags(16);
        }
    }

    public final void onDie() {
        // stats[2] drains by one per tick, pushing the hero along pushDirection each time.
        if (stats[2] > 0) {
            --stats[2];
            tryMove(pushDirection);
        }

        ++holdCount;
        // Once the death animation finishes and two ticks have passed, flag 1024 is added and the
        // hero moves to state 5.
        if (isAnimationFinished() & holdCount > 1) {
            holdCount = 0;
            this.addFlags(1024);
            this.setState((short) 5);
        }
    }

    public final void handleGuard() {
        switch (inputAction) {

            // On release, stats[2] acts as leftover momentum: the hero keeps moving along its
            // facing and loses one per tick, returning to state 0 once it hits 0.
            case 8:
                applyStateChange();        //отпустил кнопку

                computeFrame();

                if (stats[2] <= 0) {
                    setState((short) 0);
                } else {
                    --stats[2];
                }
                tryMove(attrs[15]);
                return;

            case 9:
                if (isChargeReady()) {
                    startAttack();
                }
                applyStateChange();
                return;

            case 10: {
                cycleTarget(true);
                break;
            }

            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:

                // Any direction, diagonals included, becomes the requested facing directly, and a
                // turn drops back to state 0.
                attrs[16] = inputAction;

                if (applyStateChange()) {
                    tryMove(inputAction);
                    // Without a turn, stats[2] grows by one on even actionTimer ticks up to
                    // stats[24], and then state 1 takes over. Example: stats[24] = 4 from 0 needs
                    // four even ticks, about eight ticks in all.
                    if (stats[2] < stats[24]) {
                        if (actionTimer % 2 == 0) {
                            ++stats[2];
                        }
                    } else {
                        setState((short) 1);
                    }
                } else {
                    setState((short) 0);
                }
                computeFrame();


        }
    }

    public final void handleRest() {
        // Resting moves at twice the walk energy along the facing until isAnimationFinished.
        setEnergy((short) (stats[24] * 2));
        tryMove(attrs[15]);
        if (isAnimationFinished()) {
            setState((short) 0);
        }
    }

    public final void handleShoot() {
        if (isIdle()) {
            setState((short) 0);

        } else {

            // Shooting always uses the facing overlay slot attrs[15] + 8, with fixed values 5 and
            // 50 where the attack uses stats[7] and stats[9].
            short frame = frameTable[this.stats[21]][this.attrs[3]][this.attrs[15] + 8];
            if (this.canStrike(frame)) {
                // One ammo is spent per flagged frame, not per press.
                --ammo;
                this.frameBounds = Actor.getFrameRect(this.attrs[6], frame, this.offset[0], this.attrs[8], this.attrs[9]);
                if (this.targetIndex == -1) {
                    AnimTable.spawn(this.frameBounds[0], this.frameBounds[1], 5, this.aimX, this.aimY, 25, 50);
                } else {
                    if (this.savedState[15] == this.savedState[16]) {
                        AnimTable.spawn(this.frameBounds[0], this.frameBounds[1], 5, this.aimX, this.aimY, 25, 50);
                    } else {
                        short angle = this.getTargetAngle();
                        int x = this.attrs[8] + MathUtil.offsetX(this.stats[15], angle);
                        int y = this.attrs[9] + MathUtil.offsetY(this.stats[15], angle);
                        AnimTable.spawn(this.frameBounds[0], this.frameBounds[1], 5, x, y, 25, 50);
                    }
                }
            }
        }
    }

    /**
     * State 11 is entered from a wall turn with GameWorld.wallTurn set. Each exit through a press,
     * the action key or shooting clears the flag, but release and target cycling leave it set.
     */
    public final void handleDodge() {
        switch (inputAction) {

            case 8:

                applyStateChange();

                computeFrame();

                return;

            // Only the four even directions continue into state 14 with the facing set at once;
            // diagonal inputs have no case and change nothing.
            case 0:
            case 2:
            case 4:
            case 6:

                attrs[16] = inputAction;
                attrs[15] = inputAction;

                GameWorld.wallTurn = false;
                setState((short) 14);

                return;


            case 11: //если нажатие

                GameWorld.wallTurn = false;

                attrs[16] = 0;
                applyStateChange();
                setState((short) 9);
                break;

            case 12:

                GameWorld.wallTurn = false;

                attrs[16] = 2;
                applyStateChange();
                setState((short) 9);
                break;

            case 13:

                GameWorld.wallTurn = false;

                attrs[16] = 4;
                applyStateChange();
                setState((short) 9);
                break;

            case 14:

                GameWorld.wallTurn = false;

                attrs[16] = 6;
                applyStateChange();
                setState((short) 9);
                break;

            case 9:

                GameWorld.wallTurn = false;

                // Unlike the other states, the action key here enters state 2 directly, without
                // the charge check, whenever no effect is active.
                if (!this.effectOn) {
                    setState((short) 2);
                }

                return;

            case 10:
                cycleTarget(true);
                return;

            case 15:

                GameWorld.wallTurn = false;

                setState((short) 10);

                return;


        }

    }

    public final void handleBlock() {
        switch (inputAction) {

//------------------------------ДВИЖЕНИЕ С ЭНЕРГИЕЙ--------------------------------------------------------

            case 0:
            case 2:
            case 4:
            case 6:

                attrs[16] = inputAction;

                // Movement here always uses energy 2. A turning tick also restarts the overlay
                // through onStateChanged.
                if (applyStateChange()) {
                    setEnergy((short) 2);
                    tryMove(inputAction);
                } else {
                    onStateChanged();
                    setEnergy((short) 2);
                    tryMove(inputAction);
                }


                checkTerrain(attrs[8], attrs[9]);

                // 15 tests all four neighbour bits at once, so the hero leaves for state 1 once no
                // neighbouring tile is marked.
                if (!hasDir(15)) {
                    setState((short) 1);
                }
                return;


//----------------------------ПРОВЕРКА ПОВОРОТЫ НА ДВИЖЕНИЕ СБОКУ----------------------------------

            case 8:
                applyStateChange();        //отпустил кнопку

                computeFrame();

                checkTerrain(attrs[8], attrs[9]);

                // Unlike onIdle, these tests are chained, so the first matching neighbour wins and
                // the others are not checked; with none matching the hero returns to state 0.
                if (hasDir(1) && attrs[15] != 4) {

                    attrs[16] = 0;
                    attrs[15] = 0;
                    GameWorld.wallTurn = true;
                    setState((short) 11);

                    return;
                }

                else if (hasDir(2) && attrs[15] != 6)
                {
                    attrs[16] = 2;
                    attrs[15] = 2;
                    GameWorld.wallTurn = true;
                    setState((short) 11);

                    return;
                }


                else if (hasDir(4) && attrs[15] != 0)
                {
                    attrs[16] = 4;
                    attrs[15] = 4;
                    GameWorld.wallTurn = true;
                    setState((short) 11);

                    return;
                }

                else if (hasDir(8) && attrs[15] != 2)
                {
                    attrs[16] = 6;
                    attrs[15] = 6;
                    GameWorld.wallTurn = true;
                    setState((short) 11);

                    return;
                }

                else {
                    setState((short) 0);
                }

                return;


            case 11: //если нажатие

                attrs[16] = 0;
                applyStateChange();
                setState((short) 9);
                break;

            case 12:

                attrs[16] = 2;
                applyStateChange();
                setState((short) 9);
                break;

            case 13:

                attrs[16] = 4;
                applyStateChange();
                setState((short) 9);
                break;

            case 14:

                attrs[16] = 6;
                applyStateChange();
                setState((short) 9);
                break;

            case 9:
                if (isChargeReady()) {
                    startAttack();
                }
                applyStateChange();
                return;

            case 15:
                setState((short) 10);
                break;

        }

    }

    public final void handlePickup() {
        switch (inputAction) {
            case 8:
                // After release, the hero stays in state 12 until it stands on a tile for which
                // terrainAt reports -1.
                if (terrainAt(this.attrs[8], this.attrs[9]) == -1) {
                    this.setState((short) 0);
                }

                return;
            case 9:
                this.setState((short) 13);
                return;
            default:

        }
    }

    public final void handleSlide() {
        switch (inputAction) {
            case 8:
                setState((short) 12);
                break;
            case 9:
                int tileDir;

                // A marked tile sets the requested facing and applies it. On -1 the state returns
                // to 0, but the move below still happens in that same tick.
                switch (tileDir = terrainAt(attrs[8], attrs[9])) {
                    case 0:
                    case 2:
                    case 4:
                    case 6:
                        attrs[16] = (short) tileDir;
                        applyStateChange();

                    case 1:
                    case 3:
                    default:
                        break;

                    case -1:
                        setState((short) 0);
                }

                setEnergy((short) 2);
                tryMove(attrs[15]);
        }
    }

    public final void readInput() {
        this.inputAction = 8;
        // Two-key combinations are tested before single keys, so a held pair yields one of the odd
        // diagonal codes instead of a single direction.
        if (Input.isDown(260) && Input.isDown(65)) {
            this.inputAction = 5;
        } else if (Input.isDown(1032) && Input.isDown(65)) {
            this.inputAction = 3;
        } else if (Input.isDown(260) && Input.isDown(4098)) {
            this.inputAction = 7;
        } else if (Input.isDown(1032) && Input.isDown(4098)) {
            this.inputAction = 1;
        } else if (Input.isDown(65)) {
            this.inputAction = 4;
        } else if (Input.isDown(4098)) {
            this.inputAction = 0;
        } else if (Input.isDown(260)) {
            this.inputAction = 6;
        } else if (Input.isDown(1032)) {
            this.inputAction = 2;
        }
        // These tests are not chained, so each later match overrides the earlier code: the action
        // key beats a direction, the presses 11..14 beat the action key, and shooting with ammo
        // left beats everything.
        if (Input.isDown(262656)) {
            this.inputAction = 9;
        }
        if (Input.isKeyPressed(2))
        {
            this.inputAction = 11;
        }
        if (Input.isKeyPressed(8))
        {
            this.inputAction = 12;
        }
        if (Input.isKeyPressed(1))
        {
            this.inputAction = 13;
        }
        if (Input.isKeyPressed(4))
        {
            this.inputAction = 14;
        }
        if (Input.isDown(16) && ammo > 0) {
            this.inputAction = 15;
        }
        // This key does not change inputAction; it only offers the idle timer a chance to fire.
        if (Input.isDown(16384)) //таймер ожидания
        {
            this.updateIdleTimer(true);
        }
    }

    /**
     * Idle mode 0 keeps the counter at 0. Otherwise runState calls this with false every tick,
     * raising the counter to 300; a call with true at 300 calls Options.onIdleTimeout and restarts
     * the count, and an earlier true does nothing.
     */
    public final void updateIdleTimer(boolean actionPressed) {
        if (Options.getIdleMode() == 0) {
            idleTicks = 0;
        } else {
            if (actionPressed) {
                if (idleTicks >= 300) {
                    Options.onIdleTimeout();
                    idleTicks = 0;
                }
            } else if (idleTicks < 300) {
                ++idleTicks;
            }

        }
    }

    public final void paint(Graphics g, int x, int y) {

        // Once done is set, only the base Actor drawing is used.
        if (this.done) {
            super.paint(g, x, y);
        } else {
            int dx = 0;
            int dy = 0;
            // The shift is chosen from savedState[15] in 16 steps or 8 steps depending on the
            // frame table, and the second table applies it only to the attacking frame. Example:
            // stats[21] = 1 and savedState[15] = 2 give dx = -1, dy = 1.
            if (this.stats[21] == 0) { //сдвиг в зависимости от направления
                switch (savedState[15]) {
                    case 0:
                        dy += -2;
                        break;

                    case 1:
                    case 2:
                    case 3:
                        dx += -1;
                        dy += -1;
                        break;

                    case 4:
                        dx += -2;
                        break;

                    case 5:
                    case 6:
                    case 7:
                        dx += -1;
                        dy++;
                        break;

                    case 8:
                        dy += 2;
                        break;

                    case 9:
                    case 10:
                    case 11:
                        dx++;
                        dy++;
                        break;

                    case 12:
                        dx += 2;
                        break;

                    case 13:
                    case 14:
                    case 15:
                        dx++;
                        dy += -1;
                        break;
                }
            } else {
                switch (savedState[15]) {
                    case 0:
                        dy += -2;
                        break;

                    case 1:
                    case 2:
                    case 3:
                        dx += -1;
                        dy++;
                        break;

                    case 4:
                        dy += 2;
                        break;

                    case 5:
                    case 6:
                    case 7:
                        dx++;
                        dy += -1;
                        break;

                }
            }

            Animation anim;
            Animation overlay;
            short animId;
            // In the first table, a base layer is drawn from targetPos and an overlay layer from
            // offset. The overlay slot comes from attrs[15] + 8, or from savedState[15] + 16 when
            // locked on.
            if (stats[21] == 0) {
                switch (attrs[3]) {

                    case 0:
                        animId = attrs[6];
                        anim = GameWorld.animations[animId];
                        anim.drawSequence(g, this.frameTable[this.stats[21]][this.attrs[3]][this.attrs[15]], this.targetPos, x, y, false);
                        anim = GameWorld.animations[animId];
                        if (lockedOn) {
                            anim.drawSequence(g, this.frameTable[this.stats[21]][this.attrs[3]][this.savedState[15] + 16], this.offset, x, y, false);
                        } else {
                            anim.drawSequence(g, this.frameTable[this.stats[21]][this.attrs[3]][this.attrs[15] + 8], this.offset, x, y, false);
                        }
                        break;

                    case 1:
                    case 6:
                        animId = attrs[6];
                        anim = GameWorld.animations[animId];
                        anim.drawSequence(g, frameTable[this.stats[21]][this.attrs[3]][this.attrs[15]], this.targetPos, x, y, false);
                        anim = GameWorld.animations[animId];
                        if (lockedOn) {
                            // Hero class 3 keeps the facing overlay even when locked on while
                            // moving.
                            if (GameWorld.heroClass == 3)
                            {
                                anim.drawSequence(g, frameTable[this.stats[21]][this.attrs[3]][this.attrs[15] + 8], this.offset, x, y, false);
                            } else {
                                anim.drawSequence(g, frameTable[this.stats[21]][this.attrs[3]][this.savedState[15] + 16], this.offset, x, y, false);
                            }
                        } else {
                            anim.drawSequence(g, frameTable[this.stats[21]][this.attrs[3]][this.attrs[15] + 8], this.offset, x, y, false);
                        }
                        break;

                    case 9:

                        animId = attrs[6];
                        anim = GameWorld.animations[animId];
                        anim.drawSequence(g, this.frameTable[this.stats[21]][this.attrs[3]][this.attrs[15]], this.targetPos, x, y, false);
                        break;


                    // Attack and shooting draw the base from the state-0 row, so only the overlay
                    // comes from the attack or shooting row.
                    case 2: //атака
                        animId = attrs[6];
                        anim = GameWorld.animations[animId];
                        anim.drawSequence(g, this.frameTable[this.stats[21]][0][this.attrs[15]], this.targetPos, x, y, false);
                        overlay = GameWorld.animations[animId];
                        overlay.drawSequence(g, this.frameTable[this.stats[21]][this.attrs[3]][this.savedState[15] + (engaged ? 16 : 0)], this.offset, x, y, false);
                        break;

                    case 3: //побитие
                        animId = attrs[6];
                        anim = GameWorld.animations[animId];
                        anim.drawSequence(g, this.frameTable[this.stats[21]][this.attrs[3]][this.attrs[15]], this.targetPos, x, y, false);
                        overlay = GameWorld.animations[animId];
                        overlay.drawSequence(g, this.frameTable[this.stats[21]][this.attrs[3]][this.attrs[15] + 8], this.offset, x, y, false);
                        break;

                    case 4:
                        animId = this.attrs[6];
                        anim = GameWorld.animations[animId];
                        anim.drawSequence(g, this.frameTable[this.stats[21]][this.attrs[3]][this.attrs[15]], this.targetPos, x, y, false);
                        break;

                    case 5:
                        animId = this.attrs[6];
                        anim = GameWorld.animations[animId];
                        // State 5 draws a single still frame, the last one of its sequence.
                        anim.drawFrame(g, this.frameTable[this.stats[21]][this.attrs[3]][this.attrs[15]], anim.getFrameCount(this.frameTable[this.stats[21]][this.attrs[3]][this.attrs[15]]) - 1, x, y, false);
                        break;

                    case 10: //стрельба
                        animId = this.attrs[6];
                        anim = GameWorld.animations[animId];
                        anim.drawSequence(g, this.frameTable[this.stats[21]][0][this.attrs[15]], this.targetPos, x, y, false);
                        overlay = GameWorld.animations[animId];
                        overlay.drawSequence(g, this.frameTable[this.stats[21]][this.attrs[3]][this.attrs[15] + 8], this.offset, x, y, false);
                        break;

                    case 11:
                        animId = this.attrs[6];
                        anim = GameWorld.animations[animId];
                        anim.drawSequence(g, this.frameTable[this.stats[21]][this.attrs[3]][this.attrs[15]], this.targetPos, x, y, false);
                        break;

                    case 12:
                        animId = this.attrs[6];
                        anim = GameWorld.animations[animId];
                        anim.drawSequence(g, this.frameTable[this.stats[21]][this.attrs[3]][this.attrs[15]], this.targetPos, x, y, false);
                        break;

                    case 13:
                        animId = this.attrs[6];
                        anim = GameWorld.animations[animId];
                        anim.drawSequence(g, this.frameTable[this.stats[21]][this.attrs[3]][this.attrs[15]], this.targetPos, x, y, false);
                        break;

                    case 14:
                        animId = this.attrs[6];
                        anim = GameWorld.animations[animId];
                        anim.drawSequence(g, this.frameTable[this.stats[21]][this.attrs[3]][this.attrs[15]], this.targetPos, x, y, false);
                        break;

                    case 15:
                        animId = this.attrs[6];
                        anim = GameWorld.animations[animId];
                        anim.drawSequence(g, this.frameTable[this.stats[21]][this.attrs[3]][this.attrs[15]], this.targetPos, x, y, false);
                        break;
                }
            } else {
                // The second table draws single frames. Sequence 1 is used while attacking, 3
                // while guarding, and otherwise 0 or the current attrs[7] at targetPos[0].
                switch (this.attrs[3]) {
                    case 0:
                        animId = this.attrs[6];
                        anim = GameWorld.animations[animId];
                        if (this.attacking) {
                            anim.drawFrame(g, 1, this.attrs[15], this.attacking ? x + dx : x, this.attacking ? y + dy : y, false);
                        } else if (this.guarding) {
                            anim.drawFrame(g, 3, this.attrs[15], x, y, false);
                        } else {
                            anim.drawFrame(g, 0, this.attrs[15], x, y, false);
                        }
                        break;

                    case 1:
                    case 6:
                        animId = this.attrs[6];
                        anim = GameWorld.animations[animId];
                        if (this.attacking) {
                            anim.drawFrame(g, 1, this.attrs[15], this.attacking ? x + dx : x, this.attacking ? y + dy : y, false);
                        } else if (this.guarding) {
                            anim.drawFrame(g, 3, this.attrs[15], x, y, false);
                        } else {
                            anim.drawFrame(g, this.attrs[7], this.targetPos[0], x, y, false);
                        }
                        break;

                    case 3: //побитие
                        animId = this.attrs[6];
                        anim = GameWorld.animations[animId];
                        anim.drawFrame(g, 0, this.attrs[15], x, y, false);
                        break;

                    case 4: //смерть
                        animId = this.attrs[6];
                        anim = GameWorld.animations[animId];
                        anim.drawFrame(g, this.attrs[7], this.targetPos[0], x, y, false);
                        break;

                    case 5: //восстанавливание
                        animId = this.attrs[6];
                        anim = GameWorld.animations[animId];
                        anim.drawFrame(g, this.attrs[7], this.targetPos[0], x, y, false);
                        break;

                    case 7:
                        animId = this.attrs[6];
                        anim = GameWorld.animations[animId];
                        anim.drawFrame(g, this.attrs[7], this.targetPos[0], x, y, false);
                        if (this.attacking) {
                            anim.drawFrame(g, 1, this.attrs[15], this.attacking ? x + dx : x, this.attacking ? y + dy : y, false);
                        } else if (this.guarding) {
                            anim.drawFrame(g, 3, this.attrs[15], x, y, false);
                        } else {
                            anim.drawFrame(g, this.attrs[7], this.targetPos[0], x, y, false);
                        }
                }
            }

            overlay = null;
            overlay = null;

            this.paintEffects(g, x, y, 100);        //inherits from actor
            this.paintSparks(g);

            // An active effect adds an extra frame drawn 18 left of and 50 above the hero
            // position.
            if (this.effectOn) {
                this.paintEffectFrame(g, this.attrs[8] - 18, this.attrs[9] - 50, 1, 5, this.stats[7]);
            }
        }

    }

    /**
     * stats[2] is the counter that handleGuard and onDie count down and that the move handlers
     * reset.
     */
    public final void setEnergy(short val) {
        this.stats[2] = val;
    }

    /**
     * A negative stats[7] blocks attacking entirely. Otherwise the charge is ready once
     * chargeTimer reaches stats[8]; with stats[8] = 5 that takes five counting ticks.
     */
    public final boolean isChargeReady() {   //зарядка атаки
        if (this.stats[7] < 0) {
            return false;
        } else if (this.chargeTimer >= this.stats[8]) {
            return true;
        } else {
            return false;
        }
    }

    public final void startAttack() {
        this.attacking = true;
        this.chargeTimer = 0;
    }

    public final void checkAttackRelease() {
        if (stats[7] < 0) {
            return;
        }

        // attacking is true only in the tick startAttack ran, so this branch fires once per press,
        // provided no effect is active.
        if (this.attacking && !this.effectOn) {
            this.chargeTimer = 0;
            if (this.targetIndex == -1) {
                engaged = false;
            } else if (MathUtil.distance(this.attrs[8] - this.aimX, this.attrs[9] - 20 - this.aimY) < 50) {
                // Targets whose attrs[0] is 4, 5, 6, 7 or 22 never switch the attack to
                // close-range mode.
                if (GameWorld.actors[this.targetList[this.targetIndex]].attrs[0] != 4
                    && GameWorld.actors[this.targetList[this.targetIndex]].attrs[0] != 5
                    && GameWorld.actors[this.targetList[this.targetIndex]].attrs[0] != 6
                    && GameWorld.actors[this.targetList[this.targetIndex]].attrs[0] != 7
                    && GameWorld.actors[this.targetList[this.targetIndex]].attrs[0] != 22) {
                    engaged = true;
                } else {
                    engaged = false;
                }
            } else {
                engaged = false;
            }

            setState((short) 2);
        } else if (this.chargeTimer < this.stats[8]) {
            ++this.chargeTimer;
        }
    }

    /**
     * Copies the requested facing attrs[16] into attrs[15] either way. It returns true only when
     * they already matched, meaning no turn happened this tick.
     */
    public final boolean applyStateChange() {
        if (this.attrs[15] != this.attrs[16]) {
            this.attrs[15] = this.attrs[16];
            return false;
        } else {
            this.attrs[15] = this.attrs[16];
            return true;
        }
    }

    /**
     * With the 16-step table and no target, the 8-way request is doubled: attrs[16] = 3 gives 6.
     * With a target, the angle to the aim point is used, and when locked on it is halved back into
     * attrs[16] (11 becomes 5), turning the body toward the target. Always returns true.
     */
    public final boolean computeFrame() {
        if (this.stats[21] == 0) {
            if (this.targetId == -1) {
                this.savedState[16] = (short) (this.attrs[16] * 2);
            } else {
                this.savedState[16] = this.computeAngle(this.aimX, this.aimY, 16);
                if (lockedOn) {
                    this.attrs[16] = (short) (this.savedState[16] / 2);
                }
            }

            this.savedState[15] = this.savedState[16];
        } else {
            this.savedState[16] = this.attrs[15];
            this.savedState[15] = this.savedState[16];
        }
        return true;
    }

    public final void updateAim() {
        if (this.targetId == -1) {
            lockedOn = false;
            short angle = this.getTargetAngle();
            // Without a target, the aim point lies stats[15] + 160 ahead along the current aim
            // angle, measured from 18 above the hero; a different marker value is shown for each
            // case.
            this.aimX = this.attrs[8] + MathUtil.offsetX(this.stats[15] + 160, angle);
            this.aimY = this.attrs[9] - 18 + MathUtil.offsetY(this.stats[15] + 160, angle);
            GameWorld.setAimMarker((short) 66);
        } else {
            lockedOn = true;
            this.aimX = GameWorld.actors[this.targetId].attrs[8];
            // With a target, the aim point is 18 above the target's position, the same height
            // offset that computeAngle uses.
            this.aimY = GameWorld.actors[this.targetId].attrs[9] - 18;
            GameWorld.setAimMarker((short) 67);
        }

    }

    public final void scanTargets() {
        int i;
        for (i = 0; i < this.targetList.length; i++) {
            this.targetList[i] = -1;
        }

        this.targetIndex = -1;

        short facing = this.getFacingAngle();

        // Candidates come from GameWorld.busyIds and must be busy, targetable, inside the arc
        // around the facing set by stats[13] and stats[15], and within reach.
        for (i = 0; i < GameWorld.busyCount; i++) {
            if (GameWorld.actors[GameWorld.busyIds[i]] != null) {
                if (GameWorld.actors[GameWorld.busyIds[i]].isBusy() && GameWorld.actors[GameWorld.busyIds[i]].isTargetable() && MathUtil.withinArc(facing, this.attrs[8], this.attrs[9], this.stats[13], this.stats[15], GameWorld.actors[GameWorld.busyIds[i]].attrs[8], GameWorld.actors[GameWorld.busyIds[i]].attrs[9]) && MathUtil.withinReach(this.attrs[8], this.attrs[9], GameWorld.actors[GameWorld.busyIds[i]].attrs[8], GameWorld.actors[GameWorld.busyIds[i]].attrs[9])) {
                    this.addTarget(GameWorld.busyIds[i]);
                }
            }
        }
        // cycleTarget(false) keeps the previous targetId when it is still listed, so a rescan does
        // not drop the lock.
        this.cycleTarget(false);
    }

    /**
     * Fills the first free slot; once all ten are used, further ids are dropped.
     */
    public final void addTarget(int id) {
        for (int i = 0; i < this.targetList.length; ++i) {
            if (this.targetList[i] == -1) {
                this.targetList[i] = id;
                return;
            }
        }
    }

    public final void cycleTarget(boolean next) {
        int count = 0;
        // Without cycling, an empty list clears the target. A still-listed targetId gets its new
        // index, and any other case falls back to the first entry.
        if (!next) { //если не захочеш зафиксировать таргет
            if (this.targetList[0] == -1) {
                this.targetId = -1;
                this.targetIndex = -1;
                return;
            }
            boolean found = false;
            for (int i = 0; i < this.targetList.length && this.targetList[i] != -1; ++i) {
                if (this.targetList[i] == this.targetId) {
                    found = true;
                    this.targetIndex = i;
                    return;
                }
            }
            if (!found) {
                this.targetId = this.targetList[0];
                this.targetIndex = 0;
            }
        } else {
            // count becomes the index of the first free slot, which is the number of listed
            // targets.
            for (int i = 0; i < this.targetList.length; ++i) {
                if (this.targetList[i] == -1) {
                    count = i;
                    break;
                }
            }

            // Cycling moves to the next index and wraps to 0 once the index passes count.
            if (count > 0) {
                ++this.targetIndex;
                if (this.targetIndex > count) {
                    this.targetIndex = 0;
                }
                this.targetId = this.targetList[this.targetIndex];
            }
        }

    }

    public final short getTargetAngle() {
        // savedState[15] is read in 16 steps for the first frame table and in 8 steps otherwise,
        // matching what computeFrame stored.
        return this.stats[21] == 0 ? Actor.angleToOffset(this.savedState[15], 16) : Actor.angleToOffset(this.savedState[15], 8);
    }

    public final short getFacingAngle() {
        return Actor.angleToOffset(this.attrs[15], 8);
    }

    public final void attackNeighbors() {
        // Looks up the actors registered at the hero's position on the tile map and skips the hero
        // itself and null entries.
        short[] ids = TileMap.getActorIdsAt(this.attrs[8], this.attrs[9]);
        if (ids != null) {
            for (int i = 0; i < ids.length; ++i) {
                Actor other;
                if ((other = GameWorld.getActor(ids[i])) != this && other != null) {
                    // A non-hostile, targetable actor carrying flag 2 takes a contact hit with
                    // kind 2 and 1000 damage at a corner point of the hero's bounds.
                    if (!other.isHostile() && other.isTargetable() && Actor.hasFlagOf(other, 2)) {
                        other.takeHit(this.attrs[8] + this.bounds[0], this.attrs[9] + this.bounds[1], 2, 1000);
                    } else if (!other.isHostile() && other.isTargetable() && Actor.hasFlagOf(other, 2)) {
                        other.takeHit(this.attrs[8] + this.bounds[2], this.attrs[9] + this.bounds[3], 2, 1000);
                    } else if (!other.isHostile() && other.isTargetable() && Actor.hasFlagOf(other, 2)) {
                        other.takeHit(this.attrs[8] + this.bounds[0], this.attrs[9] + this.bounds[3], 2, 1000);
                    } else if (!other.isHostile() && other.isTargetable() && Actor.hasFlagOf(other, 2)) {
                        other.takeHit(this.attrs[8] + this.bounds[2], this.attrs[9] + this.bounds[1], 2, 1000);
                    } else if (!other.isHostile() && other.isTargetable() && Actor.hasFlagOf(other, 2)) {
                        other.takeHit(this.attrs[8], this.attrs[9], 2, 1000);
                    }
                }
            }
        }
    }

    public final short computeAngle(int x, int y, int unit) {
        int dx = x - this.attrs[8];
        // The direction is measured from 18 above the hero's position, the same point updateAim
        // uses for its aim.
        int dy = y - (this.attrs[9] - 18);
        return Actor.directionFromDelta(dx, dy, unit);
    }

    public final void clearInput() {
        this.guarding = false;
        this.attacking = false;
    }

    public final void checkTerrain(int x, int y) {
        // Converts pixels to a row-major tile index: with 16-pixel tiles and 40 columns, (50, 35)
        // is row 2, column 3, so tile 83. Its neighbours are then 123, 84, 43 and 82.
        int tile = y / TileMap.tileHeight * TileMap.columns + x / TileMap.tileWidth;
        this.clearDirs();

        int bottom = tile + TileMap.columns;
        int right = tile + 1;
        int top = tile - TileMap.columns;
        int left = tile - 1;

        // Each neighbour is checked only when the hero is far enough from that map edge, judged by
        // the row or column limits in each test.
        if (y / TileMap.tileHeight <= TileMap.rows - 5 && TileMap.getData(bottom) == 2) {
            this.addDir(1);
        }

        if (x / TileMap.tileWidth <= TileMap.columns - 5 && TileMap.getData(right) == 2) {
            this.addDir(2);
        }

        if (y / TileMap.tileHeight >= 5 && TileMap.getData(top) == 2) {
            this.addDir(4);
        }

        if (x / TileMap.tileWidth >= 5 && TileMap.getData(left) == 2) {
            this.addDir(8);
        }

        // Standing on a tile of building type 3 cancels every neighbour bit found above.
        if (TileMap.getBuildingType(tile) == 3) {
            this.clearDirs();
        }
    }

    public final void addDir(int flag) {
        dirFlags |= flag;
    }

    public final void clearDirs() {
        dirFlags = 0;
    }

    /**
     * With several bits in flag, it is true when any one of them is set.
     */
    public final boolean hasDir(int flag) {
        if ((dirFlags & flag) == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Maps the building type of the hero's tile to a facing: 5 gives 4, 6 gives 2, 7 gives 0, 8
     * gives 6, and every other type gives -1.
     */
    public final int terrainAt(int x, int y) {
        int tile = y / TileMap.tileHeight * TileMap.columns + x / TileMap.tileWidth;

        if (TileMap.getBuildingType(tile) == 5) {
            return 4;
        } else if (TileMap.getBuildingType(tile) == 6) {
            return 2;
        } else if (TileMap.getBuildingType(tile) == 7) {
            return 0;
        } else {
            return TileMap.getBuildingType(tile) == 8 ? 6 : -1;
        }
    }
}
