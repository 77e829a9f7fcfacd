/**
 * Static-only controller for the opponent: position/target are the fighter's and its own x on a
 * 0..128 strip, offset/momentum are vertical arcs.
 */
public class OpponentController implements Constants {
    private static int roll = 0;

    /**
     * Fighter's x on the strip. moveBy only accepts moves that keep it between edgeMargin and 128
     * - edgeMargin, and reset puts it back at 24.
     */
    public static int position = 14;
    /**
     * Fighter's height above the ground during a jump, where 0 means standing. Facing changes and
     * the close-range separation push in updateFighter only happen while it is 0.
     */
    public static int offset = 0;
    /**
     * Opponent's x. In this class it is changed only by shiftTarget and by reset, which sets it to
     * 104.
     */
    public static int target = 114;
    /**
     * Opponent's vertical arc value. It climbs and falls with opponentJumpStep, and when the arc
     * ends it is set to -offset / rowDivisor.
     */
    public static int momentum = 0;
    /**
     * Opponent's horizontal step for the current frame, passed as the first argument of
     * shiftTarget. Its sign is picked from which side of the fighter the opponent stands on.
     */
    public static int pushVelocity = 0;
    /**
     * A nonzero value starts an opponent arc in updateOpponent, and the value is zeroed when the
     * arc lands. While it is nonzero, the idle code does not overwrite attackState or
     * pushVelocity.
     */
    public static int opponentJumpImpulse = 0;
    /**
     * Second horizontal component of the opponent's move, added to pushVelocity in shiftTarget. It
     * is cleared when the opponent is hit and when an arc lands.
     */
    public static int moveStep = 0;
    /**
     * 1 when the fighter stands to the right of the opponent (position > target), else 0. It is
     * only updated while the fighter is on the ground.
     */
    public static int facing = 1;
    public static int range = 40;
    /**
     * Initial gap at which the two sprites touch: half the opponent's width plus half the
     * fighter's width, both taken from frameBounds frame pairs. reset recomputes it using frames 0
     * and 1.
     */
    public static int engageDistance = (Constants.frameBounds[FightCanvas.fighterIndex][FightCanvas.fighterFrame + 1]
            - Constants.frameBounds[FightCanvas.fighterIndex][FightCanvas.fighterFrame]) / 2
            + (Constants.frameBounds[FightCanvas.levelIndex][FightCanvas.opponentFrame + 1]
                    - Constants.frameBounds[FightCanvas.levelIndex][FightCanvas.opponentFrame]) / 2;
    /**
     * Fighter's action code. This class reads 3 to 6 as punches and kicks, 7 as the special and 10
     * as blocking, and it writes 9 when the fighter is hit and 8 when his energy is gone.
     */
    public static int state = 0;
    /**
     * Opponent's action code, read by both update methods: 0, 1 and 2 are the idle, walk and hop
     * states, 3 to 6 attacks, 7 the special, 8 out of stamina, 9 hit and 10 blocking.
     * updateFighter treats 7 together with pendingHit as an incoming special.
     */
    public static int attackState = 0;
    /**
     * Set to 1 outside this class when the fighter attacks. updateOpponent clears it once the
     * attack has been resolved against the opponent.
     */
    public static int attackPressed = 0;
    /**
     * 1 while an opponent attack waits to be applied to the fighter. knockBack and the level 3
     * freeze branch clear it, so one attack lands once.
     */
    public static int pendingHit = 0;
    /**
     * Set when a fighter-3 special lands. While it is true the opponent neither launches its timed
     * special nor rolls random attacks, and the next fighter punch or kick within engageDistance +
     * 11 clears it.
     */
    public static boolean opponentFrozen = false;
    /**
     * Set when the level 3 special lands on the fighter; reset and knockBack clear it.
     */
    public static boolean fighterFrozen = false;
    /**
     * Cleared whenever a fighter attack has been applied, so a single press cannot hurt the
     * opponent twice. Setting it back to true happens outside this class.
     */
    public static boolean fighterCanHit = true;
    /**
     * Cleared by knockBack and the level 3 freeze, so the second attack check in the same
     * updateFighter pass finds it false and cannot apply a kick on top of a punch.
     */
    public static boolean opponentCanHit = true;

    // the fighter's energy, punch and kick damage, block, wait in ms between two specials and
    // special damage
    public static int energy;
    /**
     * Fighter's punch damage, subtracted from the opponent's stamina; copied from
     * GameCanvas.playerPunch in reset.
     */
    public static int lightDamage;
    public static int heavyDamage;
    public static int defense;
    public static int specialDelay;
    public static int specialPower;
    // the same for the opponent
    public static int stamina;
    public static int punchDamage;
    public static int kickDamage;
    public static int opponentDefense;
    public static int opponentDelay;
    public static int specialDamage;
    // per level: stamina, punch, kick, block, kick delay, special
    public static int[][] difficultyTable = {
            {150, 3, 5, 6, 7000, 12},
            {150, 4, 5, 7, 12000, 14},
            {180, 4, 7, 5, 7000, 12},
            {180, 3, 8, 5, 20000, 7},
            {210, 8, 3, 10, 10000, 16},
            {210, 10, 6, 11, 13000, 15},
    };

    /**
     * True from the first rising step of the fighter's jump until jumpStep falls back to 1. It
     * keeps the arc running even when gameState is not 4.
     */
    public static boolean jumping = false;
    /**
     * falling and canRise are the two phase flags of the fighter's arc. Each pass of the jump
     * block sets one pair and then the other, so only one phase advances per pass.
     */
    private static boolean falling = false;
    private static boolean canRise = true;
    public static boolean opponentJumping = false;
    private static boolean opponentFalling = false;
    private static boolean opponentCanRise = true;

    /**
     * Divisor for the fighter's jump steps. It is 1 at rest, grows by one per rising step and
     * shrinks by one per falling step, so the arc ends exactly when the descent has undone every
     * rise.
     */
    private static int jumpStep = 1;
    private static int opponentJumpStep = 1;
    /**
     * Number of further frames the opponent keeps walking before a new random draw. It is loaded
     * from a draw below 8, so it starts at no more than 7.
     */
    public static int idleTimer = 0;

    /**
     * Restores both fighters to their starting spots and loads their stats. The fighter's stats
     * always come from GameCanvas; the opponent's come from the GameCanvas lists at subCursor in
     * mode 3, and otherwise from difficultyTable row levelIndex scaled by difficulty.
     */
    public static void reset() {
        position = 24;
        offset = 0;
        state = 0;
        fighterFrozen = false;
        lightDamage = GameCanvas.playerPunch;
        heavyDamage = GameCanvas.playerKick;
        defense = GameCanvas.playerBlock;
        specialDelay = GameCanvas.playerDelay;
        specialPower = GameCanvas.playerSpecial;
        // Mode 3 takes every opponent stat, stamina included, from GameCanvas lists indexed by
        // subCursor, and uses no difficulty scaling.
        if (GameCanvas.gameMode == 3) {
            target = 104;
            momentum = 0;
            attackState = 0;
            opponentFrozen = false;
            punchDamage = GameCanvas.punchList[GameCanvas.subCursor];
            kickDamage = GameCanvas.kickList[GameCanvas.subCursor];
            opponentDefense = GameCanvas.blockList[GameCanvas.subCursor];
            opponentDelay = GameCanvas.delayList[GameCanvas.subCursor];
            specialDamage = GameCanvas.specialList[GameCanvas.subCursor];
            jumpStep = 1;
            opponentJumpStep = 1;
            facing = 0;
            energy = GameCanvas.playerStamina;
            stamina = GameCanvas.staminaList[GameCanvas.subCursor];
        } else {
        target = 104;
        momentum = 0;
        attackState = 0;
        opponentFrozen = false;
        // Example: level 0 at difficulty 2 gives punchDamage 3*3 = 9 and a kick delay
        // (opponentDelay) of 7000*3 = 21000 ms.
        punchDamage = difficultyTable[FightCanvas.levelIndex][1] * (GameCanvas.difficulty + 1);
        kickDamage = difficultyTable[FightCanvas.levelIndex][2] * (GameCanvas.difficulty + 1);
        opponentDefense = difficultyTable[FightCanvas.levelIndex][3] * (GameCanvas.difficulty + 1);
        opponentDelay = difficultyTable[FightCanvas.levelIndex][4] * (GameCanvas.difficulty + 1);
        specialDamage = difficultyTable[FightCanvas.levelIndex][5] * (GameCanvas.difficulty + 1);
        jumpStep = 1;
        opponentJumpStep = 1;
        facing = 0;
        if (GameCanvas.gameMode == 2) {
            // Mode 2 gives both sides a million points, so practically no round ends by damage.
            energy = 1000000;
            stamina = 1000000;
        } else {
            energy = GameCanvas.playerStamina;
            // Stamina uses difficulty / 2 + 1 with integer division, so difficulties 0 and 1 share
            // a factor of 1. Example: level 2 at difficulty 3 gives 180 * (3 / 2 + 1) = 180 * 2 =
            // 360.
            stamina = difficultyTable[FightCanvas.levelIndex][0] * (GameCanvas.difficulty / 2 + 1);
        }
       }
        // Recomputed from frame pair 0 and 1 of each row: half the fighter row's width plus half
        // the opponent row's width. A fighter frame 20 wide and an opponent frame 30 wide give 10
        // + 15 = 25.
        engageDistance = (Constants.frameBounds[FightCanvas.fighterIndex][1] - Constants.frameBounds[FightCanvas.fighterIndex][0]) / 2
                + (Constants.frameBounds[FightCanvas.levelIndex][1] - Constants.frameBounds[FightCanvas.levelIndex][0]) / 2;
    }

    /**
     * Distance test on x only, inclusive of the limit. Example: position 24 and target 74 are near
     * for range 50 (|24 - 74| = 50) but not for range 49.
     */
    public static boolean isNear(int range) {
        if (Math.abs(position - target) <= range) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Both arguments are horizontal and are summed; the move is applied whole or dropped, never
     * clamped. Example with edgeMargin 8: from position 118, a move of +4 would reach 122 > 120,
     * so position stays 118.
     */
    public static void moveBy(int dx, int dy) {
        if (position + dx + dy <= 128 - FightCanvas.edgeMargin
                && position + dx + dy >= FightCanvas.edgeMargin) {
            position += dx + dy;
        }
    }

    /**
     * Pushes the fighter away from the opponent by multiplier walk steps, puts him in hit state 9,
     * and clears pendingHit so a single hit is applied only once.
     */
    public static void knockBack(int multiplier) {
        // Sign points away from the opponent. Example: fighter left of the opponent, multiplier 2
        // and walkSpeed 3 give scrollSpeed -6.
        FightCanvas.scrollSpeed = (position < target ? -multiplier : multiplier) * FightCanvas.walkSpeed; // get the knockback distance
        state = 9;
        FightCanvas.dashSpeed = 0; // no up down movement when getting attacked
        fighterFrozen = false;
        opponentCanHit = false;
        pendingHit = 0;
        // The push is applied at once. Later moveBy calls in the same updateFighter pass read the
        // same scrollSpeed and dashSpeed.
        moveBy(FightCanvas.scrollSpeed, FightCanvas.dashSpeed);
    }

    /**
     * Resolves hits on the fighter and moves him, in a fixed order. While energy is above 0 it
     * handles an opponent special within 50 units, then opponent punches and kicks at contact
     * range, then facing, the speed-based move and the ground separation push. With no energy it
     * only sets the knocked-out state, and the jump arc is advanced in either case.
     */
    public static void updateFighter() {
        if (energy > 0) {
            if (pendingHit == 1 && attackState == 7) {
                if (opponentCanHit) {
                    // if its so close, meaning will get hit
                    if (isNear(50)) {
                        // On level 3 the special stops the fighter in place by zeroing his speeds
                        // and freezing him, instead of calling knockBack.
                        if (FightCanvas.levelIndex == 3) {
                            if (state != 10) {
                                energy -= specialDamage;
                                blockSound.play();
                                fighterFrozen = true;
                                opponentCanHit = false;
                                pendingHit = 0;
                                FightCanvas.scrollSpeed = 0;
                                FightCanvas.dashSpeed = 0;
                            } else {
                                // Against a block the special only costs something when it
                                // strictly exceeds defense; at or below defense nothing happens
                                // and pendingHit stays 1.
                                if (specialDamage > defense) {
                                    energy -= specialDamage - defense;
                                    blockSound.play();
                                    fighterFrozen = true;
                                    opponentCanHit = false;
                                    pendingHit = 0;
                                    FightCanvas.scrollSpeed = 0;
                                    FightCanvas.dashSpeed = 0;
                                }
                            }
                        }else {
                            if (state != 10) {
                                energy -= specialDamage;
                                blockSound.play();
                                knockBack(2);
                            } else {
                                if (specialDamage > defense) {
                                    energy -= specialDamage - defense;
                                    blockSound.play();
                                    knockBack(2);
                                }
                            }
                        }

                        // After knockBack this repeats the push with the speeds knockBack set, and
                        // after the level 3 freeze both speeds are 0, so it does not move the
                        // fighter.
                        moveBy(FightCanvas.scrollSpeed, FightCanvas.dashSpeed);
                    }
                }
            }
            // if attacks him...
            if (isNear(engageDistance + 1)) {
                if (pendingHit == 1) {
                    if (opponentCanHit) {
                        if (attackState == 6 || attackState == 4) {
                            // when blocking, only the damage above the defense gets through
                            if ((state == 10)) {
                                // Here the test is >=, so a punch equal to defense still knocks
                                // the fighter back while costing 0 energy. Example: punchDamage 9
                                // and defense 9 leave energy unchanged and call knockBack(1).
                                if (punchDamage >= defense) {
                                    energy -= punchDamage - defense;
                                    punchSound.play();
                                    knockBack(1);
                                }
                            } else {
                                // if not blocking
                                energy -= punchDamage;
                                punchSound.play();
                                knockBack(1);
                            }
                        }
                    }

                    // opponentCanHit is read again here; a punch already applied above has cleared
                    // it through knockBack, so no kick is added in the same pass.
                    if (opponentCanHit) {
                        if (attackState == 5 || attackState == 3) {
                            // when blocking, only the damage above the defense gets through
                            if ((state == 10)) {
                                if (kickDamage >= defense) {
                                    energy -= kickDamage - defense;
                                    punchSound.play();
                                    knockBack(2);
                                }
                            } else {
                                // if not blocking
                                energy -= kickDamage;
                                punchSound.play();
                                knockBack(2);
                            }
                        }
                    }

                }
            }

            if (offset == 0) { // Only adjust facing when on ground
                // A tie (position == target) gives facing 0.
                if (position > target) {
                    facing = 1;
                } else {
                    facing = 0;
                }
            }

            // The fighter moves freely if the move leaves at least engageDistance between the two.
            // Otherwise he may only close in while at least a quarter of rightSprite's height
            // above the ground. Example: position 60, target 90, engageDistance 25 and scrollSpeed
            // 6 give |66 - 90| = 24, so the move needs that height.
            if (Math.abs(position + FightCanvas.scrollSpeed + FightCanvas.dashSpeed - target) >= engageDistance) {
                moveBy(FightCanvas.scrollSpeed, FightCanvas.dashSpeed);
            } else {
                if (offset >= (FightCanvas.rightSprite.getHeight() / 4)) {
                    moveBy(FightCanvas.scrollSpeed, FightCanvas.dashSpeed);
                }
            }
            // Separation when the two overlap on the ground: the fighter steps 2 dashSteps away
            // from the opponent. If that would press him against an edge, the opponent is shifted
            // 4 dashSteps instead, which shiftTarget may refuse.
            if (isNear(engageDistance)) {
                if (offset == 0) { // if on ground...
                    // pushed against an edge: shift the other side instead
                    if (position - FightCanvas.dashStep * 2 <= FightCanvas.edgeMargin && position <= target) {
                        shiftTarget(0, FightCanvas.dashStep * 4);
                    } else if (position + FightCanvas.dashStep * 2 >= 128 - FightCanvas.edgeMargin
                            && position >= target) {
                        shiftTarget(0, -FightCanvas.dashStep * 4);
                    } else {
                        if (position >= target) {
                            // position >= target means the fighter is on the right, so adding
                            // moves him away; moveBy drops the step if it would cross the margin.
                            moveBy(0, FightCanvas.dashStep * 2);

                        } else {
                            moveBy(0, -FightCanvas.dashStep * 2);

                        }

                    }
                }
            }

        } else {
            // Only in gameState 2 does a fighter with no energy get state 8 and keep drifting by
            // scrollSpeed.
            if (FightCanvas.gameState == 2) {
                state = 8;
                moveBy(FightCanvas.scrollSpeed, 0);
            }
        }

        // Jump arc: offset rises by jumpImpulse*12/jumpStep with a shrinking step, then falls
        // back by the same amounts in reverse. Example: jumpImpulse 1 gives +12, +6, +4, +3, then
        // descends. It ends when jumpStep returns to 1.
        if (FightCanvas.gameState == 4 || jumping) {
            // The >1 check ends the ascent; jumpStep starts at 1, so the divisor is never zero.
            if (canRise && !falling && (FightCanvas.jumpImpulse * 12) / jumpStep > 1) {
                jumping = true;
                offset += (FightCanvas.jumpImpulse * 12) / jumpStep;
                jumpStep++;
            } else {
                // Once the next rising step would be 1 or less, the arc switches to its falling
                // phase.
                falling = true;
                canRise = false;
            }
            // The jumpStep - 1 != 0 check keeps the divisor nonzero. The offset > 0 check stops
            // the descent, and resets the flags to the rising phase, once the fighter is back
            // down.
            if (falling && !canRise && offset > 0 && jumpStep - 1 != 0) {
                offset -= (FightCanvas.jumpImpulse * 12) / (jumpStep - 1);
                jumpStep--;
            } else {
                falling = false;
                canRise = true;
            }
            // Landing zeroes the impulse, height and vertical speed, so the arc only restarts when
            // jumpImpulse is set again.
            if (jumpStep == 1) {
                FightCanvas.jumpImpulse = 0;
                offset = 0;
                FightCanvas.dashSpeed = 0;
                jumping = false;
            }
        }

    }

    /**
     * Moves the opponent's x, keeping it inside the margins and never closer than engageDistance
     * after this frame's pending movement; otherwise the move is dropped.
     */
    public static void shiftTarget(int dx, int dy) {
        // Rejects a move that leaves the margins, or one that would leave the gap to the fighter's
        // projected position (position + scrollSpeed + dashSpeed) at or below engageDistance.
        // Example: target 90, position 60 and speeds 0 with engageDistance 25 accept dx -4 (gap
        // 26) but drop dx -5 (gap 25).
        if (target + dx + dy <= 128 - FightCanvas.edgeMargin
                && target + dx + dy >= FightCanvas.edgeMargin) {
            // offset just so they dont get too close and make some room to move
            if (Math.abs(target + dx + dy - position - FightCanvas.scrollSpeed - FightCanvas.dashSpeed) > engageDistance) {
                target += dx + dy;
            }
        }
    }

    /**
     * Runs the opponent's side of the fight. With stamina and in gameState 4 it resolves the
     * fighter's special, may fire its own timed special, answers a frozen opponent's counter,
     * resolves fighter punches and kicks, picks random attacks at contact range or wanders when
     * farther, and finally moves via shiftTarget. Without stamina it only sets state 8; the arc
     * block then runs in every case.
     */
    public static void updateOpponent() {
        if (stamina > 0) {
            if (FightCanvas.gameState == 4) {
                // state 7 is the fighter's special; it is blocked when attackState is 10, and then
                // costs only specialPower minus opponentDefense.
                if (attackPressed == 1 && state == 7) {
                    if (fighterCanHit) {
                        if (isNear(50)) {
                            if (state == 7) {
                                if (attackState != 10) {
                                    // On fighter 3 the special does not push the opponent back; it
                                    // freezes him so the next attack lands as a counter.
                                    if (FightCanvas.fighterIndex == 3) {
                                        opponentFrozen = true;
                                        kickSound.play();
                                        pushVelocity = 0;
                                    } else {
                                        opponentFrozen = false;
                                        kickSound.play();
                                        attackState = 9;
                                        // Sign points away from the fighter. Example: opponent on
                                        // the right with walkSpeed 3 gives +6, so target grows.
                                        pushVelocity = FightCanvas.walkSpeed * (target > position ? 2 : -2); // how fast it goes forward
                                    }

                                    stamina -= specialPower;
                                    fighterCanHit = false;
                                    moveStep = 0;
                                } else {

                                    if (specialPower > opponentDefense) {
                                        if (FightCanvas.fighterIndex == 3) {
                                            opponentFrozen = true;
                                            kickSound.play();
                                            pushVelocity = 0;
                                        } else {
                                            opponentFrozen = false;
                                            kickSound.play();
                                            pushVelocity = FightCanvas.walkSpeed * (target > position ? 2 : -2); // how fast it goes forward
                                            attackState = 9;
                                        }

                                        stamina -= (specialPower - opponentDefense);
                                        fighterCanHit = false;
                                        moveStep = 0;
                                    }
                                }
                            }
                            // The press is consumed here even when a block absorbed the whole
                            // special, so one press is judged once.
                            attackPressed = 0;
                            fighterCanHit = false;
                            // The push is applied at once. The end-of-frame movement step may call
                            // shiftTarget with the same values again.
                            shiftTarget(pushVelocity, moveStep);
                        }
                    }
                }

                // Within 50 units, an opponent that is not frozen and is idle, walking or hopping
                // fires its special once more than opponentDelay milliseconds have passed since
                // opponentCooldownStart.
                if (isNear(50)) {
                    if (!opponentFrozen) {
                        // if he is standing still or walking, get ready to kick once the delay has passed
                        if (attackState == 2 || attackState == 1 || attackState == 0) {
                            // opponentDelay holds the per-level kick delay in milliseconds;
                            // opponentCooldownStart is reset after each special, so specials come
                            // at most once per delay.
                            if (System.currentTimeMillis() - FightCanvas.opponentCooldownStart > opponentDelay) {
                                // Level 0 also starts a hop. Levels 0, 2 and 4 set moveStep to 3
                                // walk steps, for example -6 with the opponent on the right and
                                // walkSpeed 2, and every other level fires in place.
                                switch (FightCanvas.levelIndex) {
                                    case 0:
                                        opponentJumpImpulse = FightCanvas.effectSpeed;
                                        // to dodge, move back.
                                        moveStep = (target > position ? -3 : 3) * FightCanvas.walkSpeed;
                                        break;

                                    case 2:
                                    case 4:
                                        // to dodge, move back.
                                        moveStep = (target > position ? -3 : 3) * FightCanvas.walkSpeed;
                                        break;

                                    default:
                                        break;
                                }

                                // kick here
                                attackState = 7;
                                // Restarting the timer here is what spaces specials at least
                                // opponentDelay apart.
                                FightCanvas.opponentCooldownStart = System.currentTimeMillis();

                            }
                        }

                    }
                }

                // This range is 10 units wider than the normal hit range below, so a frozen
                // opponent is caught a little earlier.
                if (isNear(engageDistance + 1 + 10)) {
                    // a charged kick is answered by the fighter's attack
                    if (opponentFrozen) {
                        if (state == 6 || state == 4) {
                            opponentFrozen = false;
                            // The counter ignores opponentDefense: the full lightDamage or
                            // heavyDamage is taken.
                            stamina -= lightDamage;
                            punchSound.play();
                            attackState = 9;
                            fighterCanHit = false;
                            pushVelocity = FightCanvas.walkSpeed * (target > position ? 1 : -1);
                            moveStep = 0;
                            shiftTarget(pushVelocity, moveStep);
                        }
                        if (state == 5 || state == 3) {
                            opponentFrozen = false;
                            stamina -= heavyDamage;
                            specialSound.play();
                            attackState = 9;
                            fighterCanHit = false;
                            pushVelocity = FightCanvas.walkSpeed * (target > position ? 1 : -1);
                            moveStep = 0;
                            shiftTarget(pushVelocity, moveStep);
                        }

                        if (attackState != 9) {

                        }
                    }

                }

                // The fighter's punches (state 4/6) cost lightDamage, kicks (3/5) heavyDamage; a
                // block (attackState 10) reduces that by opponentDefense and ignores it if not
                // greater.
                if (isNear(engageDistance + 1)) {
                    // if he gets attacked, lose stamina and get knocked back
                    if (attackPressed == 1 && fighterCanHit) {
                        // The push and state 9 are set for any fighter state here, while stamina
                        // only falls for states 3 to 6.
                        if (attackState != 10) {
                            attackPressed = 0;
                            if (state == 6 || state == 4) {
                                stamina -= lightDamage;
                                punchSound.play();
                            } else if (state == 5 || state == 3) {
                                stamina -= heavyDamage;
                                specialSound.play();
                            }
                            opponentFrozen = false;
                            attackState = 9;
                            fighterCanHit = false;
                            pushVelocity = FightCanvas.walkSpeed * (target > position ? 1 : -1);
                            moveStep = 0;
                            shiftTarget(pushVelocity, moveStep);

                        } else {
                            // blocking: only the damage above the block cost gets through
                            if ((state == 6 || state == 4) && lightDamage > opponentDefense) {
                                // In the block branch there is no shiftTarget call, so the push is
                                // applied only by the end-of-frame move. If the hit does not
                                // exceed opponentDefense, attackPressed stays 1.
                                attackPressed = 0;
                                stamina -= lightDamage - opponentDefense;
                                punchSound.play();
                                attackState = 9;
                                fighterCanHit = false;
                                pushVelocity = FightCanvas.walkSpeed * (target > position ? 1 : -1);
                                moveStep = 0;
                            }
                            if ((state == 5 || state == 3) && heavyDamage > opponentDefense) {
                                attackPressed = 0;
                                stamina -= heavyDamage - opponentDefense;
                                specialSound.play();
                                attackState = 9;
                                fighterCanHit = false;
                                pushVelocity = FightCanvas.walkSpeed * (target > position ? 1 : -1);
                                moveStep = 0;
                            }

                            opponentFrozen = false;
                        }

                    } else if (!opponentFrozen) {
                        // if he is walking or standing still, randomly pick an attack
                        if (attackState != 7) {
                            // States 0, 1, 2 and 10 may roll an attack; a special already in
                            // progress (7) never does.
                            if (attackState == 2 || attackState == 1 || attackState == 0 || attackState == 10) {
                                // higher difficulty gives a better chance
                                roll = Util.randomInt(10 / (1 + GameCanvas.difficulty));
                                if (roll < 1) {
                                    int pick = Util.randomInt(7);
                                    // Only picks 3 to 6 become attacks; any other pick leaves
                                    // attackState as it was.
                                    if (pick > 2 && pick < 7) {
                                        attackState = pick;
                                    }

                                    // on level 1 the special kick moves him forward
                                    if ((FightCanvas.levelIndex == 1) && (attackState == 5)) {

                                        opponentJumpImpulse = FightCanvas.effectSpeed;
                                        // Example: walkSpeed 6 with the opponent on the right of
                                        // the fighter gives (6 * -1) / 3 = -2.
                                        pushVelocity = (FightCanvas.walkSpeed * (target < position ? 1 : -1)) / 3;
                                    }

                                }
                            }
                        }
                    }

                } else {
                    // out of range: idle, walk or step back at random
                    if (attackState == 0 || attackState == 1) {

                        // While idleTimer runs, the opponent keeps walking at half speed and
                        // counts down. At zero, a draw below 8 reloads the timer, exactly 8 starts
                        // a hop with a full walk step, and anything else stands him still unless a
                        // hop is still in flight.
                        if (!opponentFrozen) {
                            roll = Util.randomInt(40);
                            if (idleTimer != 0) {
                                if (opponentJumpImpulse == 0) {
                                    attackState = 1;
                                    // Example: target 104, position 24 and walkSpeed 4 give -1 * 4
                                    // / 2 = -2, so target becomes 102.
                                    pushVelocity = (target > position ? -1 : 1) * FightCanvas.walkSpeed / 2;
                                }
                                idleTimer--;
                            } else {
                                if (roll < 8) {
                                    idleTimer = roll;
                                } else if (roll == 8) {
                                    attackState = 2;
                                    opponentJumpImpulse = FightCanvas.effectSpeed;
                                    moveStep = (target > position ? -1 : 1) * FightCanvas.walkSpeed;
                                } else {
                                    if (opponentJumpImpulse == 0) {
                                        attackState = 0;
                                        pushVelocity = 0;
                                    }
                                }
                            }
                        }

                    }
                }

                // The opponent only moves when its projected gap, after pushVelocity and moveStep,
                // stays at least engageDistance.
                if (Math.abs(position - target - pushVelocity - moveStep) >= engageDistance) { // he's far now

                    // If the fighter's projected position is still inside the margins, the
                    // opponent moves by his own steps alone.
                    if ((position + FightCanvas.scrollSpeed + FightCanvas.dashSpeed <= 128
                            - FightCanvas.edgeMargin)
                            && (position + FightCanvas.scrollSpeed + FightCanvas.dashSpeed >= FightCanvas.edgeMargin)) {
                        shiftTarget(pushVelocity, moveStep);// go ahead, because you are not on the edge yet
                    } else {
                        // With the fighter at an edge and scrollX within ±128 after his speeds,
                        // the fighter's speeds are taken out of the opponent's move.
                        if ((FightCanvas.scrollX - FightCanvas.scrollSpeed - FightCanvas.dashSpeed > -128
                                && FightCanvas.scrollX - FightCanvas.scrollSpeed - FightCanvas.dashSpeed < 128)) {
                            shiftTarget(pushVelocity - FightCanvas.scrollSpeed,
                                    moveStep - FightCanvas.dashSpeed);

                        } else {
                            shiftTarget(pushVelocity, moveStep);

                        }
                    }

                }
            } else {
                // Outside gameState 4 the opponent stands still; no hits are resolved.
                attackState = 0;
                pushVelocity = 0;
            }

        } else {
            attackState = 8;
            // Example: opponent on the right gives +walkSpeed, so target grows and the gap widens,
            // if shiftTarget later accepts the move.
            moveStep = (target > position ? 1 : -1) * FightCanvas.walkSpeed;
        }

        // Same rise and fall scheme as the jump in updateFighter, driven by opponentJumpImpulse and
        // opponentJumpStep; at the end momentum is set from the current offset scaled by rowDivisor.
        if (FightCanvas.gameState == 4 || opponentJumping) {
            if (opponentCanRise && !opponentFalling && (opponentJumpImpulse * 12) / opponentJumpStep > 1) {
                opponentJumping = true;

                momentum += (opponentJumpImpulse * 12) / opponentJumpStep;
                opponentJumpStep++;
            } else {
                opponentFalling = true;
                opponentCanRise = false;
            }
            // As in the fighter's arc, the opponentJumpStep - 1 != 0 check keeps the divisor
            // nonzero. The descent stops when momentum is no longer above 0.
            if (opponentFalling && !opponentCanRise && momentum > 0 && opponentJumpStep - 1 != 0) {
                momentum -= (opponentJumpImpulse * 12) / (opponentJumpStep - 1);
                opponentJumpStep--;
            } else {
                opponentFalling = false;
                opponentCanRise = true;
            }
            if (opponentJumpStep == 1) {
                opponentJumping = false;
                momentum = 0;
                opponentJumpImpulse = 0;
                moveStep = 0;

                // Landing leaves momentum tied to the fighter's current height. Example: offset 20
                // and rowDivisor 4 give momentum -5; with the fighter on the ground it is 0.
                momentum = -offset / FightCanvas.rowDivisor;
            }
        }
    }

}
