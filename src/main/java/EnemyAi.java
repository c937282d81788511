/*
 * Drives each enemy unit of a battle once per frame and settles hits between enemies and the
 * player in both directions. update is the per-frame entry: after its early exits it resolves a
 * timed hit on every on-screen unit, sets scripted poses while paused, runs the type-specific AI
 * routines, moves the unit, then checks the player's hit on it (tryAttack, tryCounter) and its
 * contact hit on the player (tryCombatAction). onActionEnd picks the next action when a unit's
 * action finishes, which chains multi-part moves. All routines share battle.geometry: a 20-slot
 * ring of damage popups, the hp-bar fields, per-unit timers and the boss's hp. Kill handling adds
 * experience, calls levelUp, and either sets the unit dead or queues action 25, whose end in
 * onActionEnd sets it dead.
 */
import engine.core.app.Controller;
import engine.scene.Camera;
import engine.scene.GameObject;

// Per-frame behaviour and hit resolution for the enemy units of a battle.
public class EnemyAi extends GameObject {

    /**
     * Owning battle. Every routine reaches shared state through battle.geometry, units through
     * battle.panel, visual effects through battle.grid and rewards through battle.gameScene, so it
     * must be set before update runs.
     */
    private GameCanvas battle;

    /**
     * Kills credited by this instance. The constructor sets it to 0 and none of the lifecycle
     * hooks below reset it. The timed screen hit on types 20, 21, 22 and 23 on side 0 removes
     * units without adding to it.
     */
    public int kills;

    /**
     * Passes the active flag to GameObject and keeps the battle that every other method reads
     * through.
     */
    public EnemyAi(boolean active, GameCanvas gc) {
        super(active);
        this.kills = 0;
        this.battle = gc;
    }

    /**
     * The three lifecycle hooks are empty, so kills and everything held in battle.geometry carry
     * over when the scene is entered, left or reset.
     */
    @Override
    public void onEnter() {
    }

    @Override
    public void onExit() {
    }

    @Override
    public void onReset() {
    }

    /**
     * One frame for the unit at index object. The order matters: early exits, the timed screen
     * hit, paused poses, AI while not paused, physical movement, the player's hit on the unit, the
     * unit's contact hit on the player, target selection and counters, and step last, after every
     * action for this frame has been queued.
     */
    public void update(int object) {
        // While GameScreen.enabled is set the whole frame is skipped, including movement and the
        // final step call, so the unit is frozen in place.
        if (GameScreen.enabled) {
            return;
        }
        // Pending turns and a nonzero blockFlag also skip the frame entirely. Nothing below runs
        // in those phases, including hit checks.
        if (battle.geometry.pendingTurns > 0) {
            return;
        }
        if (battle.geometry.blockFlag != 0) {
            return;
        }
        // Timed screen hit. It fires only on the frame where turnTick equals half of timers[3],
        // for example tick 20 when timers[3] is 40, and only for units whose x and y lie inside
        // the camera rectangle. hitCombo is restarted the same way tryAttack does it: a new combo
        // with one more hit and its third entry cleared.
        if (battle.geometry.turnTick == battle.geometry.timers[3] / 2 && battle.geometry.inRect(super.getX(object), super.getY(object), Camera.getX(), Camera.getY(), GameCanvas.screenWidth, GameCanvas.screenHeight)) {
            battle.geometry.hitCombo[0] = 1;
            battle.geometry.hitCombo[1]++;
            battle.geometry.hitCombo[2] = 0;
            // A positive timers[5] makes the screen hit lethal: a kind-2 popup reading 9999 is
            // queued and retaliate is set. Otherwise the else branch below queues a kind-3 popup
            // reading 1.
            if (battle.geometry.timers[5] > 0) {
                // Types 20, 21 and 22 get only the popup, with the hp bar shown as 0 of 100. Their
                // stat hp is not changed. They are removed further down whatever their hp.
                if (super.getType(object) == 20 || super.getType(object) == 22 || super.getType(object) == 21) {
                    // The popup ring has 20 slots. The head is advanced before writing and wraps
                    // from 19 to 0, so the 21st popup reuses slot 0. A slot holds kind, x, a y at
                    // the unit's top (y - h), a random x jitter of -10 to 10, and the amount.
                    battle.geometry.queueHead++;
                    if (battle.geometry.queueHead >= 20) {
                        battle.geometry.queueHead = 0;
                    }
                    int damage = 9999;
                    battle.geometry.retaliate = 1;
                    battle.geometry.queue[battle.geometry.queueHead][0] = 2;
                    battle.geometry.queueCount++;
                    battle.geometry.queue[battle.geometry.queueHead][1] = super.getX(object);
                    battle.geometry.queue[battle.geometry.queueHead][2] = super.getY(object) - super.getH(object);
                    battle.geometry.queue[battle.geometry.queueHead][3] = GameRenderer.randomBetween(-10, 10);
                    battle.geometry.queue[battle.geometry.queueHead][4] = damage;
                    battle.geometry.hpBar = 0;
                    battle.geometry.hpBarMax = 100;
                    battle.geometry.hpBarTimer = 0;
                } else if (super.getType(object) == 23) {
                    if (super.getSide(object) == 0) {
                        battle.geometry.queueHead++;
                        if (battle.geometry.queueHead >= 20) {
                            battle.geometry.queueHead = 0;
                        }
                        int damage = 9999;
                        battle.geometry.retaliate = 1;
                        battle.geometry.queue[battle.geometry.queueHead][0] = 2;
                        battle.geometry.queueCount++;
                        battle.geometry.queue[battle.geometry.queueHead][1] = super.getX(object);
                        battle.geometry.queue[battle.geometry.queueHead][2] = super.getY(object) - super.getH(object);
                        battle.geometry.queue[battle.geometry.queueHead][3] = GameRenderer.randomBetween(-10, 10);
                        battle.geometry.queue[battle.geometry.queueHead][4] = damage;
                        battle.geometry.hpBar = 0;
                        battle.geometry.hpBarMax = 100;
                        battle.geometry.hpBarTimer = 0;
                    } else {
                        battle.geometry.queueHead++;
                        if (battle.geometry.queueHead >= 20) {
                            battle.geometry.queueHead = 0;
                        }
                        int damage = 9999;
                        battle.geometry.retaliate = 1;
                        battle.geometry.queue[battle.geometry.queueHead][0] = 2;
                        battle.geometry.queueCount++;
                        battle.geometry.queue[battle.geometry.queueHead][1] = super.getX(object);
                        battle.geometry.queue[battle.geometry.queueHead][2] = super.getY(object) - super.getH(object);
                        battle.geometry.queue[battle.geometry.queueHead][3] = GameRenderer.randomBetween(-10, 10);
                        battle.geometry.queue[battle.geometry.queueHead][4] = damage;
                        // Stat 0 is current hp and stat 1 is max hp, the layout setStats writes.
                        // For example, max 400 takes off 50. There is no floor at zero here, so hp
                        // can go negative; the kill check below tests <= 0.
                        StatsStore.setStatValue(1, object, 0, StatsStore.getStatValue(1, object, 0) - StatsStore.getStatValue(1, object, 1) / 8);
                        battle.geometry.hpBar = StatsStore.getStatValue(1, object, 0);
                        battle.geometry.hpBarMax = StatsStore.getStatValue(1, object, 1);
                        battle.geometry.hpBarTimer = 0;
                    }
                } else if (super.getType(object) == 116) {
                    battle.geometry.queueHead++;
                    if (battle.geometry.queueHead >= 20) {
                        battle.geometry.queueHead = 0;
                    }
                    int damage = 9999;
                    battle.geometry.retaliate = 1;
                    battle.geometry.queue[battle.geometry.queueHead][0] = 2;
                    battle.geometry.queueCount++;
                    battle.geometry.queue[battle.geometry.queueHead][1] = super.getX(object);
                    battle.geometry.queue[battle.geometry.queueHead][2] = super.getY(object) - super.getH(object);
                    battle.geometry.queue[battle.geometry.queueHead][3] = GameRenderer.randomBetween(-10, 10);
                    battle.geometry.queue[battle.geometry.queueHead][4] = damage;
                    if (battle.geometry.getMode() == 63) {
                        battle.geometry.hp = battle.geometry.hp - battle.geometry.maxHp / 16;
                    } else {
                        battle.geometry.hp = battle.geometry.hp - battle.geometry.maxHp / 8;
                    }
                    battle.geometry.hpBar = battle.geometry.hp;
                    battle.geometry.hpBarMax = battle.geometry.maxHp;
                    battle.geometry.hpBarTimer = 0;
                }
                // Kill handling after a lethal screen hit. Types 20 and 22 (final else), type 21
                // and type 23 on side 0 always die. Type 23 on the other side dies only at hp 0 or
                // below. The boss dies only when geometry hp is at most 0 and bossDefeated is
                // still 0.
                if (super.getType(object) != 20 && super.getType(object) != 22) {
                    if (super.getType(object) == 23) {
                        if (super.getSide(object) == 0) {
                            // Experience reward = (rankA+1) * (rankM+1) * level * exp stat 3 /
                            // player stat 8, evaluated left to right in int. For example, ranks 0
                            // and 1, level 2, exp 30 and divisor 10 give 1*2*2*30/10 = 12. A zero
                            // divisor throws ArithmeticException.
                            int reward = (battle.geometry.rankA + 1) * (battle.geometry.rankM + 1) * super.getLevel(object) * StatsStore.getStatValue(1, object, 3) / StatsStore.getStatValue(3, 0, 8);
                            battle.geometry.experience = battle.geometry.experience + reward;
                            // levelUp runs right after each experience gain, so the player's level
                            // reflects the new total before drops and the kill report.
                            GameCanvas.level.levelUp();
                            spawnDrops(battle.panel, object);
                            reportKill(battle.panel, object);
                            setDead(object, true);
                            // Effect 302 is shown at the unit's mid-height (y - h/2), the same
                            // spot each kill path uses for it.
                            battle.grid.showEffect(super.getX(object), super.getY(object) - super.getH(object) / 2, (short) 302, (byte) 0, (byte) 0, true, "", (byte) 0, (byte) 0, (byte) 0, (short) 0);
                        } else if (StatsStore.getStatValue(1, object, 0) <= 0) {
                            // Only this branch and the boss branches add to kills among the
                            // screen-hit deaths.
                            this.kills++;
                            int reward = (battle.geometry.rankA + 1) * (battle.geometry.rankM + 1) * super.getLevel(object) * StatsStore.getStatValue(1, object, 3) / StatsStore.getStatValue(3, 0, 8);
                            battle.geometry.experience = battle.geometry.experience + reward;
                            GameCanvas.level.levelUp();
                            reportKill(battle.panel, object);
                            spawnDrops(battle.panel, object);
                            setDead(object, true);
                            battle.grid.showEffect(super.getX(object), super.getY(object) - super.getH(object) / 2, (short) 302, (byte) 0, (byte) 0, true, "", (byte) 0, (byte) 0, (byte) 0, (short) 0);
                        }
                    } else if (super.getType(object) == 116) {
                        // bossDefeated keeps the boss reward from being granted twice. Geometry hp
                        // stays at or below zero on later frames, and tryAttack and the 1-damage
                        // branch below test the same flag.
                        if (battle.geometry.hp <= 0 && battle.geometry.bossDefeated == 0) {
                            this.kills++;
                            // The boss reward uses geometry.bonusPower, the exp value setStats
                            // stored for type 116, in place of stat 3.
                            int reward = (battle.geometry.rankA + 1) * (battle.geometry.rankM + 1) * super.getLevel(object) * battle.geometry.bonusPower / StatsStore.getStatValue(3, 0, 8);
                            battle.geometry.experience = battle.geometry.experience + reward;
                            battle.geometry.bossDefeated = 1;
                            GameCanvas.level.levelUp();
                            spawnDrops(battle.panel, object);
                            reportKill(battle.panel, object);
                            // When the controller's first code is 63 the boss plays action 25, and
                            // its end in onActionEnd sets it dead and reports the kill. With any
                            // other code this branch does not set the boss dead.
                            if (Controller.getCode(0) == 63) {
                                StatsStore.queueAction(battle.panel, 1, object, (byte) 25);
                            }
                            battle.grid.showEffect(super.getX(object), super.getY(object) - super.getH(object) / 2, (short) 302, (byte) 0, (byte) 0, true, "", (byte) 0, (byte) 0, (byte) 0, (short) 0);
                        }
                    } else if (super.getType(object) == 21) {
                        int reward = (battle.geometry.rankA + 1) * (battle.geometry.rankM + 1) * super.getLevel(object) * StatsStore.getStatValue(1, object, 3) / StatsStore.getStatValue(3, 0, 8);
                        battle.geometry.experience = battle.geometry.experience + reward;
                        GameCanvas.level.levelUp();
                        spawnDrops(battle.panel, object);
                        reportKill(battle.panel, object);
                        battle.grid.showEffect(super.getX(object), super.getY(object) - super.getH(object) / 2, (short) 302, (byte) 0, (byte) 0, true, "", (byte) 0, (byte) 0, (byte) 0, (short) 0);
                        setDead(object, true);
                    }
                } else {
                    int reward = (battle.geometry.rankA + 1) * (battle.geometry.rankM + 1) * super.getLevel(object) * StatsStore.getStatValue(1, object, 3) / StatsStore.getStatValue(3, 0, 8);
                    battle.geometry.experience = battle.geometry.experience + reward;
                    GameCanvas.level.levelUp();
                    spawnDrops(battle.panel, object);
                    setDead(object, true);
                    reportKill(battle.panel, object);
                    battle.grid.showEffect(super.getX(object), super.getY(object) - super.getH(object) / 2, (short) 302, (byte) 0, (byte) 0, true, "", (byte) 0, (byte) 0, (byte) 0, (short) 0);
                }
            } else {
                // Non-lethal screen hit. Types 20 and 22 are put into action 11 unless they are
                // already in 9 or 25, so a unit playing out action 25 still reaches its removal in
                // onActionEnd.
                if ((super.getType(object) == 22 || super.getType(object) == 20) && StatsStore.getAction(1, object, 0) != 9 && StatsStore.getAction(1, object, 0) != 25) {
                    StatsStore.queueAction(battle.panel, 1, object, (byte) 11);
                }
                // Types 20 to 23 get a popup of 1 and a bar drawn at 1 of the unit's max hp, but
                // their stat hp is left unchanged.
                if (super.getType(object) == 20 || super.getType(object) == 22 || super.getType(object) == 23 || super.getType(object) == 21) {
                    battle.geometry.queueHead++;
                    if (battle.geometry.queueHead >= 20) {
                        battle.geometry.queueHead = 0;
                    }
                    int damage = 1;
                    battle.geometry.queue[battle.geometry.queueHead][0] = 3;
                    battle.geometry.queueCount++;
                    battle.geometry.queue[battle.geometry.queueHead][1] = super.getX(object);
                    battle.geometry.queue[battle.geometry.queueHead][2] = super.getY(object) - super.getH(object);
                    battle.geometry.queue[battle.geometry.queueHead][3] = GameRenderer.randomBetween(-10, 10);
                    battle.geometry.queue[battle.geometry.queueHead][4] = damage;
                    battle.geometry.hpBar = 1;
                    battle.geometry.hpBarMax = StatsStore.getStatValue(1, object, 1);
                    battle.geometry.hpBarTimer = 0;
                } else if (super.getType(object) == 116) {
                    battle.geometry.queueHead++;
                    if (battle.geometry.queueHead >= 20) {
                        battle.geometry.queueHead = 0;
                    }
                    int damage = 1;
                    battle.geometry.queue[battle.geometry.queueHead][0] = 3;
                    battle.geometry.queueCount++;
                    battle.geometry.queue[battle.geometry.queueHead][1] = super.getX(object);
                    battle.geometry.queue[battle.geometry.queueHead][2] = super.getY(object) - super.getH(object);
                    battle.geometry.queue[battle.geometry.queueHead][3] = GameRenderer.randomBetween(-10, 10);
                    battle.geometry.queue[battle.geometry.queueHead][4] = damage;
                    if (battle.geometry.getMode() == 63) {
                        battle.geometry.hp = battle.geometry.hp - 1;
                    } else {
                        battle.geometry.hp = battle.geometry.hp - 1;
                    }
                    battle.geometry.hpBar = battle.geometry.hp;
                    battle.geometry.hpBarMax = battle.geometry.maxHp;
                    battle.geometry.hpBarTimer = 0;
                    if (battle.geometry.hp <= 0 && battle.geometry.bossDefeated == 0) {
                        this.kills++;
                        int reward = (battle.geometry.rankA + 1) * (battle.geometry.rankM + 1) * super.getLevel(object) * battle.geometry.bonusPower / StatsStore.getStatValue(3, 0, 8);
                        battle.geometry.experience = battle.geometry.experience + reward;
                        battle.geometry.bossDefeated = 1;
                        GameCanvas.level.levelUp();
                        spawnDrops(battle.panel, object);
                        reportKill(battle.panel, object);
                        if (Controller.getCode(0) == 63) {
                            StatsStore.queueAction(battle.panel, 1, object, (byte) 25);
                        }
                        battle.grid.showEffect(super.getX(object), super.getY(object) - super.getH(object) / 2, (short) 302, (byte) 0, (byte) 0, true, "", (byte) 0, (byte) 0, (byte) 0, (short) 0);
                    }
                }
            }
        }
        // Scripted poses while paused in mode 0. With dialogOn at 1, the units found by codes 103,
        // 111 and 112 are put in action 1 facing right and those found by 104 to 106 move at x
        // velocity 6. Otherwise all are put back to action 0 or velocity 0. Every update call
        // repeats this, whichever unit is being updated.
        if (battle.geometry.isPaused() && battle.geometry.getMode() == 0) {
            if (battle.geometry.dialogOn == 1) {
                StatsStore.queueAction(battle.panel, 1, findUnit((short) 103), (byte) 1, (byte) 3);
                setVelocity(findUnit((short) 104), (byte) 6, (byte) 0);
                setVelocity(findUnit((short) 105), (byte) 6, (byte) 0);
                setVelocity(findUnit((short) 106), (byte) 6, (byte) 0);
                StatsStore.queueAction(battle.panel, 1, findUnit((short) 111), (byte) 1, (byte) 3);
                StatsStore.queueAction(battle.panel, 1, findUnit((short) 112), (byte) 1, (byte) 3);
            } else {
                StatsStore.queueAction(battle.panel, 1, findUnit((short) 103), (byte) 0, (byte) 3);
                setVelocity(findUnit((short) 104), (byte) 0, (byte) 0);
                setVelocity(findUnit((short) 105), (byte) 0, (byte) 0);
                setVelocity(findUnit((short) 106), (byte) 0, (byte) 0);
                StatsStore.queueAction(battle.panel, 1, findUnit((short) 111), (byte) 0, (byte) 3);
                StatsStore.queueAction(battle.panel, 1, findUnit((short) 112), (byte) 0, (byte) 3);
            }
        }
        // The AI only runs while not paused. Each routine checks the unit's type itself, so all of
        // them are called and at most the one matching the type acts.
        if (!battle.geometry.isPaused()) {
            // Approach and shooting only run for units whose panel position lies in [0, world
            // width) by [0, world height). The ranged routine below runs even for units outside
            // those bounds.
            if (battle.panel.getY(object) >= 0 && battle.panel.getY(object) < Camera.getWorldHeight() && battle.panel.getX(object) >= 0 && battle.panel.getX(object) < Camera.getWorldWidth()) {
                // Mode 0 turns off the melee and approach routines for every type, but shooting
                // still runs.
                if (battle.geometry.getMode() != 0) {
                    tryMove(battle.panel, 1, object, 20);
                    tryMove(battle.panel, 1, object, 22);
                    tryApproach(battle.panel, 1, object);
                    tryWander(battle.panel, 1, object);
                }
                // Mode 63 uses the variant in which the boss keeps a fixed facing per side.
                if (battle.geometry.getMode() == 63) {
                    tryShootFacing(battle.panel, 1, object);
                } else {
                    tryShoot(battle.panel, 1, object);
                }
            }
            if (battle.geometry.getMode() != 0) {
                tryRangedAttack(battle.panel, 1, object);
            }
        }
        // Types 20 and 22 move through the level's moveUnit. Type 21 moves through resolveMove,
        // with its drift offsets as velocity. Types 23 and 116 get neither call here.
        if (super.getType(object) != 20 && super.getType(object) != 22) {
            if (super.getType(object) == 21) {
                // The box passed spans x ± w/2 horizontally and runs from y - h to y, so the
                // unit's y is its bottom edge.
                GameRenderer.resolveMove(battle.panel, object, super.getX(object) - super.getW(object) / 2, super.getY(object) - super.getH(object), super.getX(object) + super.getW(object) / 2, super.getY(object), battle.geometry.offsetX[object], battle.geometry.offsetY[object], 1, false);
            }
        } else {
            GameCanvas.level.moveUnit(battle.panel, 1, object, true);
        }
        // The player's hit on this unit is checked every frame, paused or not. While paused the
        // hit paths in spawnAttack only show random popups.
        tryAttack(battle.panel, 1, object);
        // Contact damage to the player needs actedFlag at 0, a player action outside 20 to 23, and
        // an unpaused battle. A hit by type 20, 22 or 23 sets actedFlag, which blocks all later
        // contact hits while it stays 1.
        if (battle.geometry.actedFlag == 0 && StatsStore.getAction(3, 0, 0) != 21 && StatsStore.getAction(3, 0, 0) != 22 && StatsStore.getAction(3, 0, 0) != 23 && StatsStore.getAction(3, 0, 0) != 20 && !battle.geometry.isPaused()) {
            tryCombatAction(battle.panel, 1, object);
        }
        // Only units with code 1003 compete for the player's target, and never while the player is
        // in action 14 or 15.
        if (battle.panel.getCode(object) == 1003 && StatsStore.getAction(3, 0, 0) != 14 && StatsStore.getAction(3, 0, 0) != 15) {
            selectTarget(battle.panel, 1, object);
        }
        // While a target is marked and the player is in action 14, the marked unit (effectIndex)
        // is returned to action 0. This runs on every unit's update, not only on the target's.
        if (battle.geometry.targetFlag != 0 && StatsStore.getAction(3, 0, 0) == 14) {
            StatsStore.queueAction(battle.panel, 1, battle.geometry.effectIndex, (byte) 0);
        }
        tryCounter(battle.panel, 1, object);
        // step runs last, so the actions and velocities queued above take effect in the same
        // frame.
        step(object);
    }

    /**
     * Called when a unit's action finishes. It picks the next action from the unit's type and the
     * finished action, read from slot 0 of the action record. Slot 1 is the facing: the range
     * checks in tryMove show that 2 faces left and 3 faces right.
     */
    public void onActionEnd(int object) {
        // Type 20: actions 2, 11 and 9 all return to idle 0. Action 25 removes the unit with a
        // kill report and drops, the delayed death queued by the other paths.
        if (super.getType(object) == 20) {
            if (StatsStore.getAction(1, object, 0) == 2 || StatsStore.getAction(1, object, 0) == 11) {
                StatsStore.queueAction(battle.panel, 1, object, (byte) 0);
            } else if (StatsStore.getAction(1, object, 0) == 9) {
                StatsStore.queueAction(battle.panel, 1, object, (byte) 0);
            } else if (StatsStore.getAction(1, object, 0) == 25) {
                setDead(object, true);
                reportKill(battle.panel, object);
                spawnDrops(battle.panel, object);
            }
        } else if (super.getType(object) == 22) {
            if (StatsStore.getAction(1, object, 0) == 2 || StatsStore.getAction(1, object, 0) == 11) {
                StatsStore.queueAction(battle.panel, 1, object, (byte) 0);
            } else if (StatsStore.getAction(1, object, 0) == 9) {
                StatsStore.queueAction(battle.panel, 1, object, (byte) 0);
            } else if (StatsStore.getAction(1, object, 0) == 25) {
                setDead(object, true);
                reportKill(battle.panel, object);
                spawnDrops(battle.panel, object);
            }
        } else if (super.getType(object) == 21) {
            if (StatsStore.getAction(1, object, 0) == 2 || StatsStore.getAction(1, object, 0) == 11) {
                StatsStore.queueAction(battle.panel, 1, object, (byte) 0);
            } else if (StatsStore.getAction(1, object, 0) == 25) {
                setDead(object, true);
            }
        } else if (super.getType(object) == 23) {
            // Type 23 on side 0. Attacks and hitstun return to idle. Action 3 returns to idle and
            // clears fleeing. Action 25 sets the unit dead and reports the kill, with no drops.
            if (super.getSide(object) == 0) {
                if (StatsStore.getAction(1, object, 0) == 2 || StatsStore.getAction(1, object, 0) == 11) {
                    StatsStore.queueAction(battle.panel, 1, object, (byte) 0);
                } else if (StatsStore.getAction(1, object, 0) == 5) {
                    if (!battle.geometry.isPaused() && StatsStore.getAction(3, 0, 0) != 3 && StatsStore.getAction(3, 0, 0) != 4 && StatsStore.getAction(3, 0, 0) != 5 && StatsStore.getAction(3, 0, 0) != 6 && StatsStore.getAction(3, 0, 0) != 37 && StatsStore.getAction(3, 0, 0) != 19 && StatsStore.getAction(3, 0, 0) != 36) {
                        if (StatsStore.getAction(3, 0, 1) == 3) {
                            battle.panel.placeAt(object, GameCanvas.level.getX(0) + 100 + GameRenderer.randomBetween(0, 30), super.getY(object));
                            StatsStore.queueAction(battle.panel, 1, object, (byte) 3, (byte) 2);
                        } else {
                            battle.panel.placeAt(object, GameCanvas.level.getX(0) - 100 - GameRenderer.randomBetween(0, 30), super.getY(object));
                            StatsStore.queueAction(battle.panel, 1, object, (byte) 3, (byte) 3);
                        }
                    }
                } else if (StatsStore.getAction(1, object, 0) == 3) {
                    StatsStore.queueAction(battle.panel, 1, object, (byte) 0);
                    // Clearing fleeing lets tryRangedAttack run its idle waiting logic again.
                    battle.geometry.fleeing = 0;
                } else if (StatsStore.getAction(1, object, 0) == 25) {
                    setDead(object, true);
                    reportKill(battle.panel, object);
                }
            } else if (StatsStore.getAction(1, object, 0) == 2 || StatsStore.getAction(1, object, 0) == 11) {
                StatsStore.queueAction(battle.panel, 1, object, (byte) 0);
            } else if (StatsStore.getAction(1, object, 0) == 5) {
                // When not fleeing, the unit reappears within 30 px of the player on the side the
                // player faces. When fleeing, it is sent to x = 2 at its current height and starts
                // the 22 sweep to the right.
                if (battle.geometry.fleeing == 0) {
                    if (StatsStore.getAction(3, 0, 1) == 3) {
                        battle.panel.placeAt(object, GameCanvas.level.getX(0) + GameRenderer.randomBetween(0, 30), super.getY(object));
                        StatsStore.queueAction(battle.panel, 1, object, (byte) 3, (byte) 2);
                    } else {
                        battle.panel.placeAt(object, GameCanvas.level.getX(0) - GameRenderer.randomBetween(0, 30), super.getY(object));
                        StatsStore.queueAction(battle.panel, 1, object, (byte) 3, (byte) 3);
                    }
                } else {
                    battle.panel.placeAt(object, 2, super.getY(object));
                    StatsStore.queueAction(battle.panel, 1, object, (byte) 22, (byte) 3);
                }
            } else if (StatsStore.getAction(1, object, 0) == 3) {
                StatsStore.queueAction(battle.panel, 1, object, (byte) 0);
                battle.geometry.fleeing = 0;
            } else if (StatsStore.getAction(1, object, 0) == 21) {
                StatsStore.queueAction(battle.panel, 1, object, (byte) 0);
            } else if (StatsStore.getAction(1, object, 0) == 19) {
                StatsStore.queueAction(battle.panel, 1, object, (byte) 20);
            } else if (StatsStore.getAction(1, object, 0) == 22) {
                // Each time action 22 ends, the unit moves 80 px to the right. From x = 2 it takes
                // 13 ends to reach 1042, and the next end places it 0 to 30 px left of the player,
                // facing right, in action 3.
                if (super.getX(object) >= 1000) {
                    battle.panel.placeAt(object, GameCanvas.level.getX(0) - GameRenderer.randomBetween(0, 30), super.getY(object));
                    StatsStore.queueAction(battle.panel, 1, object, (byte) 3, (byte) 3);
                } else {
                    battle.panel.placeAt(object, super.getX(object) + 80, super.getY(object));
                    StatsStore.queueAction(battle.panel, 1, object, (byte) 22, (byte) 3);
                }
            } else if (StatsStore.getAction(1, object, 0) == 16) {
                StatsStore.queueAction(battle.panel, 1, object, (byte) 17);
            } else if (StatsStore.getAction(1, object, 0) == 18) {
                if (StatsStore.getAction(3, 0, 1) == 3) {
                    battle.panel.placeAt(object, GameCanvas.level.getX(0) + GameRenderer.randomBetween(0, 30), super.getY(object));
                    StatsStore.queueAction(battle.panel, 1, object, (byte) 3, (byte) 2);
                } else {
                    battle.panel.placeAt(object, GameCanvas.level.getX(0) - GameRenderer.randomBetween(0, 30), super.getY(object));
                    StatsStore.queueAction(battle.panel, 1, object, (byte) 3, (byte) 3);
                }
            } else if (StatsStore.getAction(1, object, 0) == 25) {
                setDead(object, true);
                reportKill(battle.panel, object);
            }
        } else if (super.getType(object) == 116) {
            // Boss: actions 2, 3 and 8 return to idle. Action 25 sets it dead and reports the
            // kill. The end of walk action 1 makes the boss jump 60 px beside the player, followed
            // by action 3 facing the player.
            if (StatsStore.getAction(1, object, 0) == 2) {
                StatsStore.queueAction(battle.panel, 1, object, (byte) 0);
            } else if (StatsStore.getAction(1, object, 0) == 3) {
                StatsStore.queueAction(battle.panel, 1, object, (byte) 0);
            } else if (StatsStore.getAction(1, object, 0) == 8) {
                StatsStore.queueAction(battle.panel, 1, object, (byte) 0);
            } else if (StatsStore.getAction(1, object, 0) == 25) {
                setDead(object, true);
                reportKill(battle.panel, object);
            } else if (StatsStore.getAction(1, object, 0) == 1) {
                // Outside mode 63 the side is a coin flip on randomBetween(0, 2) == 0. In mode 63,
                // side 0 always lands left of the player facing right and the other side lands
                // right facing left.
                if (battle.geometry.getMode() != 63) {
                    if (GameRenderer.randomBetween(0, 2) == 0) {
                        battle.panel.placeAt(object, GameCanvas.level.getX(0) + 60, super.getY(object));
                        StatsStore.queueAction(battle.panel, 1, object, (byte) 3, (byte) 2);
                    } else {
                        battle.panel.placeAt(object, GameCanvas.level.getX(0) - 60, super.getY(object));
                        StatsStore.queueAction(battle.panel, 1, object, (byte) 3, (byte) 3);
                    }
                } else if (super.getSide(object) == 0) {
                    battle.panel.placeAt(object, GameCanvas.level.getX(0) - 60, super.getY(object));
                    StatsStore.queueAction(battle.panel, 1, object, (byte) 3, (byte) 3);
                } else {
                    battle.panel.placeAt(object, GameCanvas.level.getX(0) + 60, super.getY(object));
                    StatsStore.queueAction(battle.panel, 1, object, (byte) 3, (byte) 2);
                }
            }
        }
    }

    /**
     * Returns a when randomBetween(0, 100) rolls 50 or less and b otherwise. tryMove uses it to
     * pick facing 2 or 3 for a random walk.
     */
    int pickRandomOf(int a, int b, int c) {
        int x = 0;
        if (GameRenderer.randomBetween(0, 100) <= 50) {
            x = a;
        } else {
            x = b;
        }
        return x;
    }

    // the kill's reward: by chance an item or gold, by the unit's type
    void spawnDrops(GameObject enemy, int object) {
        // A single roll picks the band. Rolls that fall outside every band give nothing, and
        // nothing drops at all while paused.
        int roll = GameRenderer.randomBetween(0, 100);
        if (!battle.geometry.isPaused()) {
            // Type 21: below 10 gives code 0, 10 to 19 gives code 3, and 20 to 39 gives gold of
            // (5*level + 10) * (streak + 1). For example, level 3 with streak 1 gives 25 * 2 = 50.
            if (enemy.getType(object) == 21) {
                if (roll < 10) {
                    battle.gameScene.actions.setCode(0, 1);
                } else if (roll >= 10 && roll < 20) {
                    battle.gameScene.actions.setCode(3, 1);
                } else if (roll >= 20 && roll < 40) {
                    battle.geometry.rewardAmount = (5 * enemy.getLevel(object) + 10) * (battle.geometry.streak + 1);
                    battle.gameScene.actions.setAmount(battle.gameScene.actions.getAmount() + battle.geometry.rewardAmount);
                }
            } else if (enemy.getType(object) == 20) {
                if (roll < 10) {
                    battle.gameScene.actions.setCode(0, 1);
                } else if (roll >= 10 && roll < 20) {
                    battle.gameScene.actions.setCode(3, 1);
                } else if (roll >= 20 && roll < 30) {
                    battle.gameScene.actions.setCode(4, 1);
                } else if (roll >= 30 && roll < 60) {
                    battle.geometry.rewardAmount = (5 * enemy.getLevel(object) + 30) * (battle.geometry.streak + 1);
                    battle.gameScene.actions.setAmount(battle.gameScene.actions.getAmount() + battle.geometry.rewardAmount);
                }
            } else if (enemy.getType(object) == 23) {
                // Type 23 on side 0 has bands 0 to 5 (code 4), 6 to 11 (code 1), 12 to 15 (code 2)
                // and 16 to 35 (gold of (6*level + 50) * (streak + 1)). The other side always
                // gives code 6 and 8000 gold.
                if (enemy.getSide(object) == 0) {
                    if (roll < 6) {
                        battle.gameScene.actions.setCode(4, 1);
                    } else if (roll >= 6 && roll < 12) {
                        battle.gameScene.actions.setCode(1, 1);
                    } else if (roll >= 12 && roll < 16) {
                        battle.gameScene.actions.setCode(2, 1);
                    } else if (roll >= 16 && roll < 36) {
                        battle.geometry.rewardAmount = (6 * enemy.getLevel(object) + 50) * (battle.geometry.streak + 1);
                        battle.gameScene.actions.setAmount(battle.gameScene.actions.getAmount() + battle.geometry.rewardAmount);
                    }
                } else {
                    battle.geometry.rewardAmount = 8000;
                    battle.gameScene.actions.setCode(6, 1);
                    battle.gameScene.actions.setAmount(battle.gameScene.actions.getAmount() + battle.geometry.rewardAmount);
                }
            } else if (enemy.getType(object) == 22) {
                // Type 22: below 10 gives code 1 and 10 to 14 code 5. Rolls 15 to 19 enter the
                // first branch but fail its inner test, so they give nothing. Rolls 20 to 29 fall
                // to the final else and give code 3. Rolls 30 to 59 give gold of (5*level + 50) *
                // (streak + 1), and 60 and up give nothing.
                if (roll < 10) {
                    battle.gameScene.actions.setCode(1, 1);
                } else if (roll >= 10 && roll < 15) {
                    battle.gameScene.actions.setCode(5, 1);
                } else if (roll < 20 || roll >= 30) {
                    if (roll >= 30 && roll < 60) {
                        battle.geometry.rewardAmount = (5 * enemy.getLevel(object) + 50) * (battle.geometry.streak + 1);
                        battle.gameScene.actions.setAmount(battle.gameScene.actions.getAmount() + battle.geometry.rewardAmount);
                    }
                } else {
                    battle.gameScene.actions.setCode(3, 1);
                }
            } else if (enemy.getType(object) == 116) {
                // The boss always gives code 28 and 9999 gold, with no roll involved.
                battle.geometry.rewardAmount = 9999;
                battle.gameScene.actions.setCode(28, 1);
                battle.gameScene.actions.setAmount(battle.gameScene.actions.getAmount() + battle.geometry.rewardAmount);
            }
        }
    }

    // the removed unit counts for the mission's kill task; a task done runs its script
    void reportKill(GameObject object, int x) {
        // Acts only when the controller has at least one entry and slot 0 is of type 0. When the
        // kill completes the task (code state 3), the battle is paused and the player set idle
        // before the slot's script is assigned. The slot is then cleared, so later kills do not
        // start the script again.
        if (Controller.getCount() > 0 && Controller.getSlotType(0) == 0) {
            Controller.countKill(object.getCode(x));
            if (Controller.getCodeState(Controller.getCode(0)) == 3) {
                battle.geometry.setPaused(true);
                StatsStore.queueAction(GameCanvas.level, 3, 0, (byte) 0);
                battle.controller.assign(Controller.getScript(0), Controller.getScriptArg(0));
                Controller.clearSlot(0);
            }
        }
    }

    // A spawned enemy stands as spawned, with stats from its type and level (the variant) until its map data sets its own.
    public int spawnAt(int i, int x, int y, short type, byte dir, byte b5, boolean flip, String label, byte level, byte amount, byte action, short code) {
        // The base spawn returns the new unit's index. Its action record then starts at the passed
        // action, facing 2 when flipped and 3 otherwise.
        int unit = super.spawnAt(i, x, y, type, dir, b5, flip, label, level, amount, action, code);
        StatsStore.setStateWith(this, 1, unit, action, (byte) (flip ? 2 : 3));
        // Boss stats are hp 400 + 100*level, attack 30 + 5*level and exp 200; level 2 gives 600,
        // 40 and 200. Other types get hp 40 + 20*level (90 + 20*level for type 23), attack 15 +
        // 5*level and exp 20 + 5*level, so a level-1 type 23 has 110, 20 and 25.
        if (type == 116) {
            setStats(unit, 400 + 100 * level, 30 + 5 * level, 200);
        } else {
            setStats(unit, (type == 23 ? 90 : 40) + 20 * level, 15 + 5 * level, 20 + 5 * level);
        }
        return unit;
    }

    // HP, attack and exp value of a unit; the boss (116) keeps its own in geometry.
    public void setStats(int unit, int hp, int attack, int exp) {
        // Stat record layout: 0 current hp, 1 max hp, 2 attack, 3 exp. Both hp entries start
        // equal, so a new unit is at full health.
        StatsStore.initUnit(1, unit, new int[] {hp, hp, attack, exp});
        // For type 116 the same values are copied into geometry, where every boss damage path, the
        // boss shots (bonusValue) and the boss reward (bonusPower) read them. bossDefeated is
        // reset so a new boss can be rewarded. getType is read from the unit, so the unit must
        // already exist.
        if (getType(unit) == 116) {
            battle.geometry.hp = hp;
            battle.geometry.maxHp = hp;
            battle.geometry.bonusValue = attack;
            battle.geometry.bonusPower = exp;
            battle.geometry.bossDefeated = 0;
        }
    }

    /**
     * Approach AI for type 23 on side 0; the other side is handled in tryRangedAttack. Hitstun
     * (action 11) stops it entirely. The player is tested against four boxes built from the unit's
     * width w and height h.
     */
    void tryApproach(GameObject object, int group, int x) {
        int playerX = GameCanvas.level.getX(0);
        int playerY = GameCanvas.level.getY(0);
        int x2 = object.getX(x);
        int y = object.getY(x);
        short w = object.getW(x);
        short h = object.getH(x);
        if (object.getType(x) == 23) {
            if (StatsStore.getAction(group, x, 0) == 11) {
                return;
            }
            if (object.getSide(x) == 0) {
                // Close range is within 3 widths left or right, from the unit's top to 5 px below
                // its bottom. There the unit attacks (action 2) toward the player once waitTimers
                // reaches 32.
                if (battle.geometry.inRect(playerX, playerY, x2 - 3 * w, y - h, 3 * w, h + 5)) {
                    // This is a post-increment, so the test sees the old value: the attack fires
                    // on the 33rd frame in range, and then the timer restarts at 0. The timer
                    // keeps its count while the player is out of range.
                    if (battle.geometry.waitTimers[x]++ >= 32) {
                        StatsStore.queueAction(object, group, x, (byte) 2, (byte) 2);
                        battle.geometry.waitTimers[x] = 0;
                    }
                } else if (battle.geometry.inRect(playerX, playerY, x2, y - h, 3 * w, h + 5)) {
                    if (battle.geometry.waitTimers[x]++ >= 32) {
                        StatsStore.queueAction(object, group, x, (byte) 2, (byte) 3);
                        battle.geometry.waitTimers[x] = 0;
                    }
                } else if (battle.geometry.inRect(playerX, playerY, x2 - 6 * w, Camera.getY(), 3 * w, GameCanvas.screenHeight)) {
                    StatsStore.queueAction(object, group, x, (byte) 5, (byte) 2);
                } else if (battle.geometry.inRect(playerX, playerY, x2 + 3 * w, Camera.getY(), 3 * w, GameCanvas.screenHeight)) {
                    StatsStore.queueAction(object, group, x, (byte) 5, (byte) 3);
                }
                // On frame 9 of the attack, effect 23 is spawned 20 px beyond the unit's edge on
                // the facing side and 60 px up. It carries the attack stat split into hundreds and
                // remainder bytes: 145 becomes 1 and 45.
                if (StatsStore.getAction(group, x, 0) == 2 && object.getFrame(x) == 9) {
                    int stat = StatsStore.getStatValue(group, x, 2);
                    if (StatsStore.getAction(group, x, 1) == 2) {
                        battle.grid.showEffect(x2 - w - 20, y - 60, (short) 23, (byte) 0, (byte) 0, true, "", (byte) (stat / 100), (byte) (stat % 100), (byte) 13, (short) 50);
                    } else {
                        battle.grid.showEffect(x2 + w + 20, y - 60, (short) 23, (byte) 1, (byte) 0, false, "", (byte) (stat / 100), (byte) (stat % 100), (byte) 13, (short) 50);
                    }
                }
            }
        }
    }

    /**
     * Melee AI, called once for type 20 and once for type 22. Hitstun 11 and action 16 block it.
     * Each box is 2 widths wide and spans from y - h to y + h/2; for h = 40 that is 60 px tall.
     */
    void tryMove(GameObject object, int group, int x, int type) {
        int playerX = GameCanvas.level.getX(0);
        int playerY = GameCanvas.level.getY(0);
        int x2 = object.getX(x);
        int y = object.getY(x);
        short w = object.getW(x);
        short h = object.getH(x);
        if (object.getType(x) == type) {
            if (StatsStore.getAction(group, x, 0) == 11) {
                return;
            }
            if (StatsStore.getAction(group, x, 0) == 16) {
                return;
            }
            // Within 2 widths on either side the unit attacks toward the player once hitTimers
            // passes 16, that is on every 17th frame in range.
            if (battle.geometry.inRect(playerX, playerY, x2 - 2 * w, y - h, 2 * w, 3 * h / 2)) {
                if (battle.geometry.hitTimers[x]++ >= 16) {
                    StatsStore.queueAction(object, group, x, (byte) 2, (byte) 2);
                    battle.geometry.hitTimers[x] = 0;
                }
            } else if (battle.geometry.inRect(playerX, playerY, x2, y - h, 2 * w, 3 * h / 2)) {
                if (battle.geometry.hitTimers[x]++ >= 16) {
                    StatsStore.queueAction(object, group, x, (byte) 2, (byte) 3);
                    battle.geometry.hitTimers[x] = 0;
                }
            } else if (battle.geometry.inRect(playerX, playerY, x2 - 4 * w, y - h, 2 * w, 3 * h / 2)) {
                StatsStore.queueAction(object, group, x, (byte) 1, (byte) 2);
            } else if (battle.geometry.inRect(playerX, playerY, x2 + 2 * w, y - h, 2 * w, 3 * h / 2)) {
                StatsStore.queueAction(object, group, x, (byte) 1, (byte) 3);
            } else if (battle.geometry.moveTimers[x]++ >= 8) {
                StatsStore.queueAction(object, group, x, (byte) 1, (byte) pickRandomOf(2, 3, 50));
                battle.geometry.moveTimers[x] = 0;
            }
        }
    }

    /**
     * Wander AI for type 21. Hitstun 11 stops it. Its boxes reach 3 widths to each side and run
     * down from the unit's y for the player's height.
     */
    void tryWander(GameObject object, int group, int x) {
        int playerX = GameCanvas.level.getX(0);
        int playerY = GameCanvas.level.getY(0);
        int x2 = object.getX(x);
        int y = object.getY(x);
        short w = object.getW(x);
        if (object.getType(x) == 21) {
            if (StatsStore.getAction(group, x, 0) == 11) {
                return;
            }
            // With the player in range the drift is zeroed and an attack toward the player is
            // queued every frame, with no timer.
            if (battle.geometry.inRect(playerX, playerY, x2 - 3 * w, y, 3 * w, GameCanvas.level.getH(0))) {
                battle.geometry.offsetX[x] = 0;
                battle.geometry.offsetY[x] = 0;
                StatsStore.queueAction(object, group, x, (byte) 2, (byte) 2);
            } else if (battle.geometry.inRect(playerX, playerY, x2, y, 3 * w, GameCanvas.level.getH(0))) {
                battle.geometry.offsetX[x] = 0;
                battle.geometry.offsetY[x] = 0;
                StatsStore.queueAction(object, group, x, (byte) 2, (byte) 3);
            } else {
                StatsStore.queueAction(object, group, x, (byte) 1);
                // Every 16 frames pick a new random diagonal drift
                if (battle.geometry.idleTimers[x]++ >= 16) {
                    int roll = GameRenderer.randomBetween(0, 100);
                    int roll2 = GameRenderer.randomBetween(0, 100);
                    battle.geometry.idleTimers[x] = 0;
                    // Each axis is chosen separately: a roll of 50 or less picks +8 and anything
                    // higher picks -8, giving one of four diagonals.
                    if (roll <= 50) {
                        battle.geometry.offsetX[x] = 8;
                    } else {
                        battle.geometry.offsetX[x] = -8;
                    }
                    if (roll2 <= 50) {
                        battle.geometry.offsetY[x] = 8;
                    } else {
                        battle.geometry.offsetY[x] = -8;
                    }
                }
                // The drift is pushed as velocity every frame, and update also passes the same
                // offsets to resolveMove.
                battle.panel.setVelocity(x, (byte) battle.geometry.offsetX[x], (byte) battle.geometry.offsetY[x]);
            }
            // On frame 6 of the attack, effect 21 is spawned at the unit's own position with the
            // attack stat split in two bytes. No effect is spawned when the facing is neither 2
            // nor 3.
            if (StatsStore.getAction(group, x, 0) == 2 && object.getFrame(x) == 6) {
                int stat = StatsStore.getStatValue(group, x, 2);
                if (StatsStore.getAction(group, x, 1) == 2) {
                    battle.grid.showEffect(object.getX(x), object.getY(x), (short) 21, (byte) 0, (byte) 0, true, "", (byte) (stat / 100), (byte) (stat % 100), (byte) 4, (short) 0);
                } else if (StatsStore.getAction(group, x, 1) == 3) {
                    battle.grid.showEffect(object.getX(x), object.getY(x), (short) 21, (byte) 0, (byte) 0, false, "", (byte) (stat / 100), (byte) (stat % 100), (byte) 4, (short) 0);
                }
            }
        }
    }

    /**
     * AI for type 23 on the other side. It waits while idle, attacks or casts, flees after long
     * idling, drops from above the screen, and can rain effects while alertFlag is set.
     */
    void tryRangedAttack(GameObject object, int group, int x) {
        int playerX = GameCanvas.level.getX(0);
        int playerY = GameCanvas.level.getY(0);
        int x2 = object.getX(x);
        int y = object.getY(x);
        short w = object.getW(x);
        if (object.getType(x) == 23 && object.getSide(x) == 1) {
            if (StatsStore.getAction(group, x, 0) == 0) {
                // While idle and not fleeing, waitCounter counts idle frames and waitTimers gates
                // one decision every 33rd frame.
                if (battle.geometry.fleeing == 0) {
                    battle.geometry.waitCounter++;
                    if (battle.geometry.waitTimers[x]++ >= 32) {
                        // Below half max hp the unit casts action 21 instead of attacking. With
                        // max 110 this happens at 54 hp or less.
                        if (StatsStore.getStatValue(group, x, 0) < StatsStore.getStatValue(group, x, 1) / 2) {
                            // The cast goes toward whichever part of the screen holds the player,
                            // left or right of the unit. If the player is off screen neither box
                            // matches, the timer is not reset, and the unit retries on the next
                            // frame.
                            if (battle.geometry.inRect(playerX, playerY, Camera.getX(), Camera.getY(), x2 - Camera.getX(), GameCanvas.screenHeight)) {
                                StatsStore.queueAction(object, group, x, (byte) 21, (byte) 2);
                                battle.geometry.waitTimers[x] = 0;
                            } else if (battle.geometry.inRect(playerX, playerY, x2, Camera.getY(), Camera.getX() - x2 + GameCanvas.screenWidth, GameCanvas.screenHeight)) {
                                StatsStore.queueAction(object, group, x, (byte) 21, (byte) 3);
                                battle.geometry.waitTimers[x] = 0;
                            }
                        } else {
                            if (playerX <= x2) {
                                StatsStore.queueAction(object, group, x, (byte) 2, (byte) 2);
                            } else {
                                StatsStore.queueAction(object, group, x, (byte) 2, (byte) 3);
                            }
                            battle.geometry.waitTimers[x] = 0;
                        }
                    }
                    // 3 to 6 widths away, action 5 toward the player is also queued, and it
                    // overrides the decision above in the same frame.
                    if (battle.geometry.inRect(playerX, playerY, x2 - 6 * w, Camera.getY(), 3 * w, GameCanvas.screenHeight)) {
                        StatsStore.queueAction(object, group, x, (byte) 5, (byte) 2);
                    } else if (battle.geometry.inRect(playerX, playerY, x2 + 3 * w, Camera.getY(), 3 * w, GameCanvas.screenHeight)) {
                        StatsStore.queueAction(object, group, x, (byte) 5, (byte) 3);
                    }
                }
                // After 120 counted frames the unit flees. waitCounter is a single geometry field,
                // not kept per unit. On randomBetween(0, 2) == 0 it plays 19, which chains to 20.
                // Otherwise it plays 5 toward the player, and with fleeing set the end of 5 starts
                // the 22 sweep from x = 2.
                if (battle.geometry.waitCounter >= 120) {
                    int roll = GameRenderer.randomBetween(0, 2);
                    battle.geometry.fleeing = 1;
                    battle.geometry.waitCounter = 0;
                    if (roll == 0) {
                        StatsStore.queueAction(object, group, x, (byte) 19);
                    } else if (playerX > x2) {
                        StatsStore.queueAction(object, group, x, (byte) 5, (byte) 3);
                    } else {
                        StatsStore.queueAction(object, group, x, (byte) 5, (byte) 2);
                    }
                }
            }
            // When action 20 reaches the camera top, the unit is placed just above the screen at
            // the player's x and drops as action 16.
            if (StatsStore.getAction(group, x, 0) == 20 && y <= Camera.getY()) {
                object.placeAt(x, playerX, Camera.getY() - object.getH(x));
                StatsStore.queueAction(object, group, x, (byte) 16);
            }
            // During action 17 the unit lands as action 18 once the tile at y + dy reads 1 and y
            // is past 200.
            if (StatsStore.getAction(group, x, 0) == 17 && Camera.getTile(x2, y + object.getDy(x)) == 1 && y > 200) {
                StatsStore.queueAction(object, group, x, (byte) 18);
            }
            // On frame 29 of the attack, effect 23 is spawned 40 px beyond the edge and 60 px up,
            // carrying half the attack stat.
            if (StatsStore.getAction(group, x, 0) == 2 && object.getFrame(x) == 29) {
                int stat = StatsStore.getStatValue(group, x, 2) / 2;
                if (StatsStore.getAction(group, x, 1) == 2) {
                    battle.grid.showEffect(x2 - w - 40, y - 60, (short) 23, (byte) 0, (byte) 0, true, "", (byte) (stat / 100), (byte) (stat % 100), (byte) 13, (short) 49);
                } else {
                    battle.grid.showEffect(x2 + w + 40, y - 60, (short) 23, (byte) 1, (byte) 0, false, "", (byte) (stat / 100), (byte) (stat % 100), (byte) 13, (short) 49);
                }
            }
            // On frame 33 of the cast, effect 23 of kind 20 is spawned 140 px above the unit with
            // zero stat bytes.
            if (StatsStore.getAction(group, x, 0) == 21 && object.getFrame(x) == 33) {
                if (StatsStore.getAction(group, x, 1) == 2) {
                    battle.grid.showEffect(x2, y - 140, (short) 23, (byte) 0, (byte) 0, true, "", (byte) 0, (byte) 0, (byte) 20, (short) 52);
                } else {
                    battle.grid.showEffect(x2, y - 140, (short) 23, (byte) 1, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 20, (short) 52);
                }
            }
            // While alertFlag is 1, an effect of kind 21 is spawned at the camera top, at a random
            // x at least 10 px inside the screen edges, on every 5th tick. That gives 20 effects
            // over 100 ticks, after which both fields are cleared. The tick advances once per call
            // of this branch.
            if (battle.geometry.alertFlag == 1) {
                int stat2 = StatsStore.getStatValue(group, x, 2) / 2;
                if (battle.geometry.alertTimer % 5 == 0) {
                    battle.grid.showEffect(GameRenderer.randomBetween(Camera.getX() + 10, Camera.getX() + GameCanvas.screenWidth - 10), Camera.getY(), (short) 23, (byte) 1, (byte) 0, false, "", (byte) (stat2 / 100), (byte) (stat2 % 100), (byte) 21, (short) 53);
                }
                battle.geometry.alertTimer++;
                if (battle.geometry.alertTimer >= 100) {
                    battle.geometry.alertFlag = 0;
                    battle.geometry.alertTimer = 0;
                }
            }
        }
    }

    /**
     * Boss AI outside mode 63. The idle boss decides on every 8th idle frame, counted by
     * actCounter in geometry.
     */
    void tryShoot(GameObject object, int group, int unit) {
        int playerX = GameCanvas.level.getX(0);
        int playerY = GameCanvas.level.getY(0);
        int x = object.getX(unit);
        int y = object.getY(unit);
        short w = object.getW(unit);
        short h = object.getH(unit);
        if (object.getType(unit) == 116) {
            if (StatsStore.getAction(group, unit, 0) == 0) {
                battle.geometry.actCounter++;
                if (battle.geometry.actCounter >= 8) {
                    // The y - y term makes each box start at 0, so the player counts as close when
                    // above the boss's y and within 1.5 widths to one side. In that case the boss
                    // attacks toward the player.
                    if (battle.geometry.inRect(playerX, playerY, x - 3 * w / 2, y - y, 3 * w / 2, y)) {
                        StatsStore.queueAction(object, group, unit, (byte) 2, (byte) 2);
                    } else if (battle.geometry.inRect(playerX, playerY, x, y - y, 3 * w / 2, y)) {
                        StatsStore.queueAction(object, group, unit, (byte) 2, (byte) 3);
                    } else if (GameRenderer.randomBetween(0, 2) == 0) {
                        if (playerX < x) {
                            StatsStore.queueAction(object, group, unit, (byte) 8, (byte) 2);
                        } else {
                            StatsStore.queueAction(object, group, unit, (byte) 8, (byte) 3);
                        }
                    } else {
                        StatsStore.queueAction(object, group, unit, (byte) 1);
                    }
                    battle.geometry.actCounter = 0;
                }
            }
            // On frame 7 of action 8, effect 116 is spawned 5/4 widths out and 4/7 of the height
            // up; for w 80 and h 140 that is 100 px out and 80 up. It carries bonusValue, the boss
            // attack, split in two bytes. Its kind is 10 on side 0 and 11 otherwise.
            if (StatsStore.getAction(group, unit, 0) == 8) {
                if (object.getSide(unit) == 0) {
                    if (object.getFrame(unit) == 7) {
                        if (StatsStore.getAction(group, unit, 1) == 2) {
                            battle.grid.showEffect(x - 5 * w / 4, y - 4 * h / 7, (short) 116, (byte) 0, (byte) 0, true, "", (byte) (battle.geometry.bonusValue / 100), (byte) (battle.geometry.bonusValue % 100), (byte) 10, (short) 0);
                        } else {
                            battle.grid.showEffect(x + 5 * w / 4, y - 4 * h / 7, (short) 116, (byte) 0, (byte) 0, false, "", (byte) (battle.geometry.bonusValue / 100), (byte) (battle.geometry.bonusValue % 100), (byte) 10, (short) 0);
                        }
                    }
                } else if (object.getFrame(unit) == 7) {
                    if (StatsStore.getAction(group, unit, 1) == 2) {
                        battle.grid.showEffect(x - 5 * w / 4, y - 4 * h / 7, (short) 116, (byte) 0, (byte) 0, true, "", (byte) (battle.geometry.bonusValue / 100), (byte) (battle.geometry.bonusValue % 100), (byte) 11, (short) 0);
                    } else {
                        battle.grid.showEffect(x + 5 * w / 4, y - 4 * h / 7, (short) 116, (byte) 0, (byte) 0, false, "", (byte) (battle.geometry.bonusValue / 100), (byte) (battle.geometry.bonusValue % 100), (byte) 11, (short) 0);
                    }
                }
            }
        }
    }

    /**
     * Mode-63 boss AI. Side 0 only attacks, shoots or walks facing right (3), and the other side
     * only facing left (2), so the boss never turns to follow the player. The shot part matches
     * tryShoot.
     */
    void tryShootFacing(GameObject object, int group, int unit) {
        int playerX = GameCanvas.level.getX(0);
        int playerY = GameCanvas.level.getY(0);
        int x = object.getX(unit);
        int y = object.getY(unit);
        short w = object.getW(unit);
        short h = object.getH(unit);
        if (object.getType(unit) == 116) {
            if (StatsStore.getAction(group, unit, 0) == 0) {
                battle.geometry.actCounter++;
                if (battle.geometry.actCounter >= 8) {
                    if (object.getSide(unit) == 0) {
                        if (battle.geometry.inRect(playerX, playerY, x, y - y, 3 * w / 2, y)) {
                            StatsStore.queueAction(object, group, unit, (byte) 2, (byte) 3);
                        } else if (GameRenderer.randomBetween(0, 2) == 0) {
                            StatsStore.queueAction(object, group, unit, (byte) 8, (byte) 3);
                        } else {
                            StatsStore.queueAction(object, group, unit, (byte) 1);
                        }
                    } else if (battle.geometry.inRect(playerX, playerY, x - 3 * w / 2, y - y, 3 * w / 2, y)) {
                        StatsStore.queueAction(object, group, unit, (byte) 2, (byte) 2);
                    } else if (GameRenderer.randomBetween(0, 2) == 0) {
                        StatsStore.queueAction(object, group, unit, (byte) 8, (byte) 2);
                    } else {
                        StatsStore.queueAction(object, group, unit, (byte) 1);
                    }
                    battle.geometry.actCounter = 0;
                }
            }
            if (StatsStore.getAction(group, unit, 0) == 8) {
                if (object.getSide(unit) == 0) {
                    if (object.getFrame(unit) == 7) {
                        if (StatsStore.getAction(group, unit, 1) == 2) {
                            battle.grid.showEffect(x - 5 * w / 4, y - 4 * h / 7, (short) 116, (byte) 0, (byte) 0, true, "", (byte) (battle.geometry.bonusValue / 100), (byte) (battle.geometry.bonusValue % 100), (byte) 10, (short) 0);
                        } else {
                            battle.grid.showEffect(x + 5 * w / 4, y - 4 * h / 7, (short) 116, (byte) 0, (byte) 0, false, "", (byte) (battle.geometry.bonusValue / 100), (byte) (battle.geometry.bonusValue % 100), (byte) 10, (short) 0);
                        }
                    }
                } else if (object.getFrame(unit) == 7) {
                    if (StatsStore.getAction(group, unit, 1) == 2) {
                        battle.grid.showEffect(x - 5 * w / 4, y - 4 * h / 7, (short) 116, (byte) 0, (byte) 0, true, "", (byte) (battle.geometry.bonusValue / 100), (byte) (battle.geometry.bonusValue % 100), (byte) 11, (short) 0);
                    } else {
                        battle.grid.showEffect(x + 5 * w / 4, y - 4 * h / 7, (short) 116, (byte) 0, (byte) 0, false, "", (byte) (battle.geometry.bonusValue / 100), (byte) (battle.geometry.bonusValue % 100), (byte) 11, (short) 0);
                    }
                }
            }
        }
    }

    // Rolls a hit of attacker on target, queues its damage popup and lowers the target's stat.
    void spawnAttack(GameObject targetObject, int attackerGroup, int attacker, int targetGroup, int target, int hpKey, int maxHpKey, int powerKey, int minBonus, int maxBonus, int defense, boolean showBar, int effect, int multiplier) {
        if (!battle.geometry.isPaused()) {
            // damage = multiplier * (roll in [power+minBonus, power+maxBonus] - defense) + a roll
            // of 0 to 7, floored at 1. For example, power 20, bonuses 0 to 4, defense 0,
            // multiplier 2, and rolls of 22 and 5 give 49.
            int damage = multiplier * (GameRenderer.randomBetween(StatsStore.getStatValue(attackerGroup, attacker, powerKey) + minBonus, StatsStore.getStatValue(attackerGroup, attacker, powerKey) + maxBonus) - defense) + GameRenderer.randomBetween(0, 7);
            if (damage <= 0) {
                damage = 1;
            }
            // Callers pass multiplier 2 together with popup kind 2 for the high hit, and it sets
            // retaliate.
            if (multiplier == 2) {
                battle.geometry.retaliate = 1;
            }
            battle.geometry.queueHead++;
            if (battle.geometry.queueHead >= 20) {
                battle.geometry.queueHead = 0;
            }
            battle.geometry.queue[battle.geometry.queueHead][0] = effect;
            battle.geometry.queueCount++;
            battle.geometry.queue[battle.geometry.queueHead][1] = targetObject.getX(target);
            battle.geometry.queue[battle.geometry.queueHead][2] = targetObject.getY(target) - targetObject.getH(target);
            battle.geometry.queue[battle.geometry.queueHead][3] = GameRenderer.randomBetween(-10, 10);
            battle.geometry.queue[battle.geometry.queueHead][4] = damage;
            // Hp is floored at 0 here. The direct subtractions in tryAttack can leave it negative.
            if (StatsStore.getStatValue(targetGroup, target, hpKey) > damage) {
                StatsStore.setStatValue(targetGroup, target, hpKey, StatsStore.getStatValue(targetGroup, target, hpKey) - damage);
            } else {
                StatsStore.setStatValue(targetGroup, target, hpKey, 0);
            }
            // The bar is updated only for callers that ask. The contact hits on the player pass
            // false, so the player's hit does not replace the enemy bar.
            if (showBar) {
                battle.geometry.hpBar = StatsStore.getStatValue(targetGroup, target, hpKey);
                if (battle.geometry.hpBar < 0) {
                    battle.geometry.hpBar = 0;
                }
                battle.geometry.hpBarMax = StatsStore.getStatValue(targetGroup, target, maxHpKey);
                battle.geometry.hpBarTimer = 0;
            }
        } else {
            // While paused no stat changes: a popup with a random amount in [rollMin, rollMax] and
            // defaultAction as its kind is queued.
            int shownDamage = GameRenderer.randomBetween(battle.geometry.rollMin, battle.geometry.rollMax);
            battle.geometry.queueHead++;
            if (battle.geometry.queueHead >= 20) {
                battle.geometry.queueHead = 0;
            }
            battle.geometry.queue[battle.geometry.queueHead][0] = battle.geometry.defaultAction;
            if (battle.geometry.defaultAction == 2) {
                battle.geometry.retaliate = 1;
            }
            battle.geometry.queueCount++;
            battle.geometry.queue[battle.geometry.queueHead][1] = targetObject.getX(target);
            battle.geometry.queue[battle.geometry.queueHead][2] = targetObject.getY(target) - targetObject.getH(target);
            battle.geometry.queue[battle.geometry.queueHead][3] = GameRenderer.randomBetween(-10, 10);
            battle.geometry.queue[battle.geometry.queueHead][4] = shownDamage;
        }
    }

    /**
     * The player's hit on enemy x; the int parameter named object is the stat group, and update
     * passes 1. Units with code 1000 or type 1, a player hit box with zero width or height, and no
     * collision all leave without effect.
     */
    void tryAttack(GameObject enemy, int object, int x) {
        if (enemy.getCode(x) == 1000 || enemy.getType(x) == 1) {
            return;
        }
        if (GameCanvas.level.getHitW(0) <= 0) {
            return;
        }
        if (GameCanvas.level.getHitH(0) <= 0) {
            return;
        }
        if (!StatsStore.isColliding(GameCanvas.level, 0, false, enemy, x, true)) {
            return;
        }
        // roll (0 to 100) gives the doubled hit when it is at most player stat 9. For example,
        // stat 9 of 15 doubles about one roll in seven.
        int roll = GameRenderer.randomBetween(0, 100);
        battle.geometry.hitCombo[0] = 1;
        battle.geometry.hitCombo[1]++;
        battle.geometry.hitCombo[2] = 0;
        // Hitstun 11 is applied only to living units of types 20, 22 and 23 on side 0, and never
        // to one already playing its death action 25.
        if (StatsStore.getStatValue(object, x, 0) > 0 && StatsStore.getAction(object, x, 0) != 11) {
            if (enemy.getType(x) == 23) {
                if (enemy.getSide(x) == 0 && StatsStore.getAction(object, x, 0) != 25) {
                    StatsStore.queueAction(enemy, object, x, (byte) 11);
                }
            } else if ((enemy.getType(x) == 22 || enemy.getType(x) == 20) && StatsStore.getAction(object, x, 0) != 25) {
                StatsStore.queueAction(enemy, object, x, (byte) 11);
            }
        }
        battle.grid.showEffect(enemy.getX(x), enemy.getY(x) - enemy.getH(x) / 2, (short) 301, (byte) 0, (byte) 0, true, "", (byte) 0, (byte) 0, (byte) GameRenderer.randomBetween(0, 3), (short) 0);
        // The player's own combo advances on a landed hit: 16 to 17, 2 to 31, and 27 to 30 to 32
        // to 35. Other actions are left as they are.
        if (StatsStore.getAction(3, 0, 0) == 16) {
            StatsStore.queueAction(GameCanvas.level, 3, 0, (byte) 17);
        } else if (StatsStore.getAction(3, 0, 0) == 2) {
            StatsStore.queueAction(GameCanvas.level, 3, 0, (byte) 31);
        } else if (StatsStore.getAction(3, 0, 0) == 27) {
            StatsStore.queueAction(GameCanvas.level, 3, 0, (byte) 32);
        } else if (StatsStore.getAction(3, 0, 0) == 28) {
            StatsStore.queueAction(GameCanvas.level, 3, 0, (byte) 33);
        } else if (StatsStore.getAction(3, 0, 0) == 29) {
            StatsStore.queueAction(GameCanvas.level, 3, 0, (byte) 34);
        } else if (StatsStore.getAction(3, 0, 0) == 30) {
            StatsStore.queueAction(GameCanvas.level, 3, 0, (byte) 35);
        }
        if (enemy.getType(x) == 20) {
            // Player action 23 deals powerMul[1] times a roll in [power+minBonus, power+maxBonus],
            // with no defense, no 0 to 7 bonus and no floor. For example, powerMul[1] of 3 and a
            // roll of 20 give 60. The ring head advances even when the paused branch runs.
            if (StatsStore.getAction(3, 0, 0) == 23) {
                int damage = battle.geometry.powerMul[1] * GameRenderer.randomBetween(StatsStore.getStatValue(3, 0, 4) + battle.geometry.minBonus, StatsStore.getStatValue(3, 0, 4) + battle.geometry.maxBonus);
                battle.geometry.queueHead++;
                if (battle.geometry.queueHead >= 20) {
                    battle.geometry.queueHead = 0;
                }
                if (!battle.geometry.isPaused()) {
                    battle.geometry.queue[battle.geometry.queueHead][0] = 3;
                    battle.geometry.queueCount++;
                    battle.geometry.queue[battle.geometry.queueHead][1] = enemy.getX(x);
                    battle.geometry.queue[battle.geometry.queueHead][2] = enemy.getY(x) - enemy.getH(x);
                    battle.geometry.queue[battle.geometry.queueHead][3] = GameRenderer.randomBetween(-10, 10);
                    battle.geometry.queue[battle.geometry.queueHead][4] = damage;
                    StatsStore.setStatValue(object, x, 0, StatsStore.getStatValue(object, x, 0) - damage);
                    battle.geometry.hpBar = StatsStore.getStatValue(object, x, 0);
                    if (battle.geometry.hpBar < 0) {
                        battle.geometry.hpBar = 0;
                    }
                    battle.geometry.hpBarMax = StatsStore.getStatValue(object, x, 1);
                    battle.geometry.hpBarTimer = 0;
                } else {
                    int shownDamage = GameRenderer.randomBetween(battle.geometry.rollMin, battle.geometry.rollMax);
                    if (battle.geometry.defaultAction == 2) {
                        battle.geometry.retaliate = 1;
                    }
                    battle.geometry.queue[battle.geometry.queueHead][0] = battle.geometry.defaultAction;
                    battle.geometry.queueCount++;
                    battle.geometry.queue[battle.geometry.queueHead][1] = enemy.getX(x);
                    battle.geometry.queue[battle.geometry.queueHead][2] = enemy.getY(x) - enemy.getH(x);
                    battle.geometry.queue[battle.geometry.queueHead][3] = GameRenderer.randomBetween(-10, 10);
                    battle.geometry.queue[battle.geometry.queueHead][4] = shownDamage;
                }
            } else if (roll <= StatsStore.getStatValue(3, 0, 9)) {
                spawnAttack(battle.panel, 3, 0, object, x, 0, 1, 4, battle.geometry.minBonus, battle.geometry.maxBonus, 0, true, 2, 2);
            } else {
                spawnAttack(battle.panel, 3, 0, object, x, 0, 1, 4, battle.geometry.minBonus, battle.geometry.maxBonus, 0, true, 3, 1);
            }
            // The kill check skips units already in 25, so a unit cannot be credited twice.
            if (StatsStore.getStatValue(object, x, 0) <= 0 && StatsStore.getAction(object, x, 0) != 25) {
                this.kills++;
                // Here level*exp/divisor is truncated before it is multiplied by the ranks. With
                // ranks 1 and 1, level 1, exp 25 and divisor 10 that gives 4*2 = 8, where the
                // other kill paths give 100/10 = 10.
                int reward = (battle.geometry.rankA + 1) * (battle.geometry.rankM + 1) * (enemy.getLevel(x) * StatsStore.getStatValue(object, x, 3) / StatsStore.getStatValue(3, 0, 8));
                battle.geometry.experience = battle.geometry.experience + reward;
                GameCanvas.level.levelUp();
                setDead(x, true);
                reportKill(battle.panel, x);
                spawnDrops(battle.panel, x);
                battle.grid.showEffect(enemy.getX(x), enemy.getY(x) - enemy.getH(x) / 2, (short) 302, (byte) 0, (byte) 0, true, "", (byte) 0, (byte) 0, (byte) 0, (short) 0);
            }
        } else if (enemy.getType(x) == 22) {
            if (StatsStore.getAction(3, 0, 0) == 23) {
                int damage = battle.geometry.powerMul[1] * GameRenderer.randomBetween(StatsStore.getStatValue(3, 0, 4) + battle.geometry.minBonus, StatsStore.getStatValue(3, 0, 4) + battle.geometry.maxBonus);
                battle.geometry.queueHead++;
                if (battle.geometry.queueHead >= 20) {
                    battle.geometry.queueHead = 0;
                }
                if (!battle.geometry.isPaused()) {
                    battle.geometry.queue[battle.geometry.queueHead][0] = 3;
                    battle.geometry.queueCount++;
                    battle.geometry.queue[battle.geometry.queueHead][1] = enemy.getX(x);
                    battle.geometry.queue[battle.geometry.queueHead][2] = enemy.getY(x) - enemy.getH(x);
                    battle.geometry.queue[battle.geometry.queueHead][3] = GameRenderer.randomBetween(-10, 10);
                    battle.geometry.queue[battle.geometry.queueHead][4] = damage;
                    StatsStore.setStatValue(object, x, 0, StatsStore.getStatValue(object, x, 0) - damage);
                    battle.geometry.hpBar = StatsStore.getStatValue(object, x, 0);
                    if (battle.geometry.hpBar < 0) {
                        battle.geometry.hpBar = 0;
                    }
                    battle.geometry.hpBarMax = StatsStore.getStatValue(object, x, 1);
                    battle.geometry.hpBarTimer = 0;
                } else {
                    int shownDamage = GameRenderer.randomBetween(battle.geometry.rollMin, battle.geometry.rollMax);
                    battle.geometry.queue[battle.geometry.queueHead][0] = battle.geometry.defaultAction;
                    if (battle.geometry.defaultAction == 2) {
                        battle.geometry.retaliate = 1;
                    }
                    battle.geometry.queueCount++;
                    battle.geometry.queue[battle.geometry.queueHead][1] = enemy.getX(x);
                    battle.geometry.queue[battle.geometry.queueHead][2] = enemy.getY(x) - enemy.getH(x);
                    battle.geometry.queue[battle.geometry.queueHead][3] = GameRenderer.randomBetween(-10, 10);
                    battle.geometry.queue[battle.geometry.queueHead][4] = shownDamage;
                }
            } else if (roll <= StatsStore.getStatValue(3, 0, 9)) {
                spawnAttack(battle.panel, 3, 0, object, x, 0, 1, 4, battle.geometry.minBonus, battle.geometry.maxBonus, 0, true, 2, 2);
            } else {
                spawnAttack(battle.panel, 3, 0, object, x, 0, 1, 4, battle.geometry.minBonus, battle.geometry.maxBonus, 0, true, 3, 1);
            }
            if (StatsStore.getStatValue(object, x, 0) <= 0 && StatsStore.getAction(object, x, 0) != 25) {
                this.kills++;
                int reward = (battle.geometry.rankA + 1) * (battle.geometry.rankM + 1) * enemy.getLevel(x) * StatsStore.getStatValue(object, x, 3) / StatsStore.getStatValue(3, 0, 8);
                battle.geometry.experience = battle.geometry.experience + reward;
                GameCanvas.level.levelUp();
                setDead(x, true);
                reportKill(battle.panel, x);
                spawnDrops(battle.panel, x);
                battle.grid.showEffect(enemy.getX(x), enemy.getY(x) - enemy.getH(x) / 2, (short) 302, (byte) 0, (byte) 0, true, "", (byte) 0, (byte) 0, (byte) 0, (short) 0);
            }
        } else if (enemy.getType(x) == 23) {
            // Type 23 on side 0 is hit like types 20 and 22. Its death instead goes through action
            // 25, whose end in onActionEnd sets it dead and reports the kill, without drops.
            if (enemy.getSide(x) == 0) {
                if (StatsStore.getAction(3, 0, 0) == 23) {
                    int damage = battle.geometry.powerMul[1] * GameRenderer.randomBetween(StatsStore.getStatValue(3, 0, 4) + battle.geometry.minBonus, StatsStore.getStatValue(3, 0, 4) + battle.geometry.maxBonus);
                    battle.geometry.queueHead++;
                    if (battle.geometry.queueHead >= 20) {
                        battle.geometry.queueHead = 0;
                    }
                    if (!battle.geometry.isPaused()) {
                        battle.geometry.queue[battle.geometry.queueHead][0] = 3;
                        battle.geometry.queueCount++;
                        battle.geometry.queue[battle.geometry.queueHead][1] = enemy.getX(x);
                        battle.geometry.queue[battle.geometry.queueHead][2] = enemy.getY(x) - enemy.getH(x);
                        battle.geometry.queue[battle.geometry.queueHead][3] = GameRenderer.randomBetween(-10, 10);
                        battle.geometry.queue[battle.geometry.queueHead][4] = damage;
                        StatsStore.setStatValue(object, x, 0, StatsStore.getStatValue(object, x, 0) - damage);
                        battle.geometry.hpBar = StatsStore.getStatValue(object, x, 0);
                        if (battle.geometry.hpBar < 0) {
                            battle.geometry.hpBar = 0;
                        }
                        battle.geometry.hpBarMax = StatsStore.getStatValue(object, x, 1);
                        battle.geometry.hpBarTimer = 0;
                    } else {
                        int shownDamage = GameRenderer.randomBetween(battle.geometry.rollMin, battle.geometry.rollMax);
                        battle.geometry.queue[battle.geometry.queueHead][0] = battle.geometry.defaultAction;
                        if (battle.geometry.defaultAction == 2) {
                            battle.geometry.retaliate = 1;
                        }
                        battle.geometry.queueCount++;
                        battle.geometry.queue[battle.geometry.queueHead][1] = enemy.getX(x);
                        battle.geometry.queue[battle.geometry.queueHead][2] = enemy.getY(x) - enemy.getH(x);
                        battle.geometry.queue[battle.geometry.queueHead][3] = GameRenderer.randomBetween(-10, 10);
                        battle.geometry.queue[battle.geometry.queueHead][4] = shownDamage;
                    }
                } else if (roll <= StatsStore.getStatValue(3, 0, 9)) {
                    spawnAttack(battle.panel, 3, 0, object, x, 0, 1, 4, battle.geometry.minBonus, battle.geometry.maxBonus, 0, true, 2, 2);
                } else {
                    spawnAttack(battle.panel, 3, 0, object, x, 0, 1, 4, battle.geometry.minBonus, battle.geometry.maxBonus, 0, true, 3, 1);
                }
                if (StatsStore.getStatValue(object, x, 0) <= 0 && StatsStore.getAction(object, x, 0) != 25) {
                    this.kills++;
                    int reward = (battle.geometry.rankA + 1) * (battle.geometry.rankM + 1) * enemy.getLevel(x) * StatsStore.getStatValue(object, x, 3) / StatsStore.getStatValue(3, 0, 8);
                    battle.geometry.experience = battle.geometry.experience + reward;
                    GameCanvas.level.levelUp();
                    StatsStore.queueAction(enemy, object, x, (byte) 25);
                    battle.grid.showEffect(enemy.getX(x), enemy.getY(x) - enemy.getH(x) / 2, (short) 302, (byte) 0, (byte) 0, true, "", (byte) 0, (byte) 0, (byte) 1, (short) 0);
                }
            } else {
                // Type 23 on the other side uses the player's power minus penalty when
                // equipment[2] is 38 or 41. With equipment[0] 22 its rolls use [power-7, power] in
                // place of the bonus range. There is no paused branch, so hits apply even while
                // paused.
                int stat3 = StatsStore.getStatValue(3, 0, 4);
                if (battle.geometry.equipment[2] == 38 || battle.geometry.equipment[2] == 41) {
                    stat3 -= battle.geometry.penalty;
                }
                if (StatsStore.getAction(3, 0, 0) == 23) {
                    if (battle.geometry.equipment[0] == 22) {
                        int damage = battle.geometry.powerMul[1] * GameRenderer.randomBetween(stat3 - 7, stat3);
                        battle.geometry.queueHead++;
                        if (battle.geometry.queueHead >= 20) {
                            battle.geometry.queueHead = 0;
                        }
                        battle.geometry.queue[battle.geometry.queueHead][0] = 3;
                        battle.geometry.queueCount++;
                        battle.geometry.queue[battle.geometry.queueHead][1] = enemy.getX(x);
                        battle.geometry.queue[battle.geometry.queueHead][2] = enemy.getY(x) - enemy.getH(x);
                        battle.geometry.queue[battle.geometry.queueHead][3] = GameRenderer.randomBetween(-10, 10);
                        battle.geometry.queue[battle.geometry.queueHead][4] = damage;
                        StatsStore.setStatValue(object, x, 0, StatsStore.getStatValue(object, x, 0) - damage);
                        battle.geometry.hpBar = StatsStore.getStatValue(object, x, 0);
                        if (battle.geometry.hpBar < 0) {
                            battle.geometry.hpBar = 0;
                        }
                        battle.geometry.hpBarMax = StatsStore.getStatValue(object, x, 1);
                        battle.geometry.hpBarTimer = 0;
                    } else {
                        int damage = battle.geometry.powerMul[1] * GameRenderer.randomBetween(stat3 + battle.geometry.minBonus, stat3 + battle.geometry.maxBonus);
                        battle.geometry.queueHead++;
                        if (battle.geometry.queueHead >= 20) {
                            battle.geometry.queueHead = 0;
                        }
                        battle.geometry.queue[battle.geometry.queueHead][0] = 3;
                        battle.geometry.queueCount++;
                        battle.geometry.queue[battle.geometry.queueHead][1] = enemy.getX(x);
                        battle.geometry.queue[battle.geometry.queueHead][2] = enemy.getY(x) - enemy.getH(x);
                        battle.geometry.queue[battle.geometry.queueHead][3] = GameRenderer.randomBetween(-10, 10);
                        battle.geometry.queue[battle.geometry.queueHead][4] = damage;
                        StatsStore.setStatValue(object, x, 0, StatsStore.getStatValue(object, x, 0) - damage);
                        battle.geometry.hpBar = StatsStore.getStatValue(object, x, 0);
                        if (battle.geometry.hpBar < 0) {
                            battle.geometry.hpBar = 0;
                        }
                        battle.geometry.hpBarMax = StatsStore.getStatValue(object, x, 1);
                        battle.geometry.hpBarTimer = 0;
                    }
                } else if (roll <= StatsStore.getStatValue(3, 0, 9)) {
                    int damage;
                    if (battle.geometry.equipment[0] == 22) {
                        damage = 2 * GameRenderer.randomBetween(stat3 - 7, stat3);
                    } else {
                        damage = 2 * GameRenderer.randomBetween(stat3 + battle.geometry.minBonus, stat3 + battle.geometry.maxBonus);
                    }
                    // The doubled hit sets retaliate and the normal hit clears it. The other types
                    // leave retaliate unchanged on a normal hit.
                    battle.geometry.retaliate = 1;
                    battle.geometry.queueHead++;
                    if (battle.geometry.queueHead >= 20) {
                        battle.geometry.queueHead = 0;
                    }
                    battle.geometry.queue[battle.geometry.queueHead][0] = 2;
                    battle.geometry.queueCount++;
                    battle.geometry.queue[battle.geometry.queueHead][1] = enemy.getX(x);
                    battle.geometry.queue[battle.geometry.queueHead][2] = enemy.getY(x) - enemy.getH(x);
                    battle.geometry.queue[battle.geometry.queueHead][3] = GameRenderer.randomBetween(-10, 10);
                    battle.geometry.queue[battle.geometry.queueHead][4] = damage;
                    StatsStore.setStatValue(object, x, 0, StatsStore.getStatValue(object, x, 0) - damage);
                    battle.geometry.hpBar = StatsStore.getStatValue(object, x, 0);
                    if (battle.geometry.hpBar < 0) {
                        battle.geometry.hpBar = 0;
                    }
                    battle.geometry.hpBarMax = StatsStore.getStatValue(object, x, 1);
                    battle.geometry.hpBarTimer = 0;
                } else {
                    int damage;
                    if (battle.geometry.equipment[0] == 22) {
                        damage = GameRenderer.randomBetween(stat3 - 7, stat3);
                    } else {
                        damage = GameRenderer.randomBetween(stat3 + battle.geometry.minBonus, stat3 + battle.geometry.maxBonus);
                    }
                    battle.geometry.retaliate = 0;
                    battle.geometry.queueHead++;
                    if (battle.geometry.queueHead >= 20) {
                        battle.geometry.queueHead = 0;
                    }
                    battle.geometry.queue[battle.geometry.queueHead][0] = 3;
                    battle.geometry.queueCount++;
                    battle.geometry.queue[battle.geometry.queueHead][1] = enemy.getX(x);
                    battle.geometry.queue[battle.geometry.queueHead][2] = enemy.getY(x) - enemy.getH(x);
                    battle.geometry.queue[battle.geometry.queueHead][3] = GameRenderer.randomBetween(-10, 10);
                    battle.geometry.queue[battle.geometry.queueHead][4] = damage;
                    StatsStore.setStatValue(object, x, 0, StatsStore.getStatValue(object, x, 0) - damage);
                    battle.geometry.hpBar = StatsStore.getStatValue(object, x, 0);
                    if (battle.geometry.hpBar < 0) {
                        battle.geometry.hpBar = 0;
                    }
                    battle.geometry.hpBarMax = StatsStore.getStatValue(object, x, 1);
                    battle.geometry.hpBarTimer = 0;
                }
                if (StatsStore.getStatValue(object, x, 0) <= 0 && StatsStore.getAction(object, x, 0) != 25) {
                    this.kills++;
                    int reward = (battle.geometry.rankA + 1) * (battle.geometry.rankM + 1) * enemy.getLevel(x) * StatsStore.getStatValue(object, x, 3) / StatsStore.getStatValue(3, 0, 8);
                    battle.geometry.experience = battle.geometry.experience + reward;
                    GameCanvas.level.levelUp();
                    StatsStore.queueAction(enemy, object, x, (byte) 25);
                    battle.grid.showEffect(enemy.getX(x), enemy.getY(x) - enemy.getH(x) / 2, (short) 302, (byte) 0, (byte) 0, true, "", (byte) 0, (byte) 0, (byte) 1, (short) 0);
                }
            }
        } else if (enemy.getType(x) == 21) {
            // Type 21 gets no hitstun and no paused branch. Its kill check has no action-25 test
            // because it is set dead directly.
            if (StatsStore.getAction(3, 0, 0) == 23) {
                int damage = battle.geometry.powerMul[1] * GameRenderer.randomBetween(StatsStore.getStatValue(3, 0, 4) + battle.geometry.minBonus, StatsStore.getStatValue(3, 0, 4) + battle.geometry.maxBonus);
                battle.geometry.queueHead++;
                if (battle.geometry.queueHead >= 20) {
                    battle.geometry.queueHead = 0;
                }
                battle.geometry.queue[battle.geometry.queueHead][0] = 3;
                battle.geometry.queueCount++;
                battle.geometry.queue[battle.geometry.queueHead][1] = enemy.getX(x);
                battle.geometry.queue[battle.geometry.queueHead][2] = enemy.getY(x) - enemy.getH(x);
                battle.geometry.queue[battle.geometry.queueHead][3] = GameRenderer.randomBetween(-10, 10);
                battle.geometry.queue[battle.geometry.queueHead][4] = damage;
                StatsStore.setStatValue(object, x, 0, StatsStore.getStatValue(object, x, 0) - damage);
                battle.geometry.hpBar = StatsStore.getStatValue(object, x, 0);
                if (battle.geometry.hpBar < 0) {
                    battle.geometry.hpBar = 0;
                }
                battle.geometry.hpBarMax = StatsStore.getStatValue(object, x, 1);
                battle.geometry.hpBarTimer = 0;
            } else if (roll <= StatsStore.getStatValue(3, 0, 9)) {
                spawnAttack(battle.panel, 3, 0, object, x, 0, 1, 4, battle.geometry.minBonus, battle.geometry.maxBonus, 0, true, 2, 2);
            } else {
                spawnAttack(battle.panel, 3, 0, object, x, 0, 1, 4, battle.geometry.minBonus, battle.geometry.maxBonus, 0, true, 3, 1);
            }
            if (StatsStore.getStatValue(object, x, 0) <= 0) {
                this.kills++;
                int reward = (battle.geometry.rankA + 1) * (battle.geometry.rankM + 1) * enemy.getLevel(x) * StatsStore.getStatValue(object, x, 3) / StatsStore.getStatValue(3, 0, 8);
                battle.geometry.experience = battle.geometry.experience + reward;
                GameCanvas.level.levelUp();
                reportKill(battle.panel, x);
                spawnDrops(battle.panel, x);
                battle.grid.showEffect(enemy.getX(x), enemy.getY(x) - enemy.getH(x) / 2, (short) 302, (byte) 0, (byte) 0, true, "", (byte) 0, (byte) 0, (byte) 0, (short) 0);
                enemy.setDead(x, true);
            }
        } else if (enemy.getType(x) == 116) {
            // The boss's hits lower geometry.hp with the same power, penalty and equipment rules
            // as type 23 on the other side. The bar shows geometry hp against maxHp.
            int stat4 = StatsStore.getStatValue(3, 0, 4);
            if (battle.geometry.equipment[2] == 38 || battle.geometry.equipment[2] == 41) {
                stat4 -= battle.geometry.penalty;
            }
            if (StatsStore.getAction(3, 0, 0) == 23) {
                if (battle.geometry.equipment[0] == 22) {
                    int damage = battle.geometry.powerMul[1] * GameRenderer.randomBetween(stat4 - 7, stat4);
                    battle.geometry.queueHead++;
                    if (battle.geometry.queueHead >= 20) {
                        battle.geometry.queueHead = 0;
                    }
                    battle.geometry.queue[battle.geometry.queueHead][0] = 3;
                    battle.geometry.queueCount++;
                    battle.geometry.queue[battle.geometry.queueHead][1] = enemy.getX(x);
                    battle.geometry.queue[battle.geometry.queueHead][2] = enemy.getY(x) - enemy.getH(x);
                    battle.geometry.queue[battle.geometry.queueHead][3] = GameRenderer.randomBetween(-10, 10);
                    battle.geometry.queue[battle.geometry.queueHead][4] = damage;
                    battle.geometry.hp = battle.geometry.hp - damage;
                    battle.geometry.hpBar = battle.geometry.hp;
                    if (battle.geometry.hpBar < 0) {
                        battle.geometry.hpBar = 0;
                    }
                    battle.geometry.hpBarMax = battle.geometry.maxHp;
                    battle.geometry.hpBarTimer = 0;
                } else {
                    int damage = battle.geometry.powerMul[1] * GameRenderer.randomBetween(stat4 + battle.geometry.minBonus, stat4 + battle.geometry.maxBonus);
                    battle.geometry.queueHead++;
                    if (battle.geometry.queueHead >= 20) {
                        battle.geometry.queueHead = 0;
                    }
                    battle.geometry.queue[battle.geometry.queueHead][0] = 3;
                    battle.geometry.queueCount++;
                    battle.geometry.queue[battle.geometry.queueHead][1] = enemy.getX(x);
                    battle.geometry.queue[battle.geometry.queueHead][2] = enemy.getY(x) - enemy.getH(x);
                    battle.geometry.queue[battle.geometry.queueHead][3] = GameRenderer.randomBetween(-10, 10);
                    battle.geometry.queue[battle.geometry.queueHead][4] = damage;
                    battle.geometry.hp = battle.geometry.hp - damage;
                    battle.geometry.hpBar = battle.geometry.hp;
                    if (battle.geometry.hpBar < 0) {
                        battle.geometry.hpBar = 0;
                    }
                    battle.geometry.hpBarMax = battle.geometry.maxHp;
                    battle.geometry.hpBarTimer = 0;
                }
            } else if (roll <= StatsStore.getStatValue(3, 0, 9)) {
                int damage;
                if (battle.geometry.equipment[0] == 22) {
                    damage = 2 * GameRenderer.randomBetween(stat4 - 7, stat4);
                } else {
                    damage = 2 * GameRenderer.randomBetween(stat4 + battle.geometry.minBonus, stat4 + battle.geometry.maxBonus);
                }
                battle.geometry.retaliate = 1;
                battle.geometry.queueHead++;
                if (battle.geometry.queueHead >= 20) {
                    battle.geometry.queueHead = 0;
                }
                battle.geometry.queue[battle.geometry.queueHead][0] = 2;
                battle.geometry.queueCount++;
                battle.geometry.queue[battle.geometry.queueHead][1] = enemy.getX(x);
                battle.geometry.queue[battle.geometry.queueHead][2] = enemy.getY(x) - enemy.getH(x);
                battle.geometry.queue[battle.geometry.queueHead][3] = GameRenderer.randomBetween(-10, 10);
                battle.geometry.queue[battle.geometry.queueHead][4] = damage;
                battle.geometry.hp = battle.geometry.hp - damage;
                battle.geometry.hpBar = battle.geometry.hp;
                if (battle.geometry.hpBar < 0) {
                    battle.geometry.hpBar = 0;
                }
                battle.geometry.hpBarMax = battle.geometry.maxHp;
                battle.geometry.hpBarTimer = 0;
            } else {
                int damage;
                if (battle.geometry.equipment[0] == 22) {
                    damage = GameRenderer.randomBetween(stat4 - 7, stat4);
                } else {
                    damage = GameRenderer.randomBetween(stat4 + battle.geometry.minBonus, stat4 + battle.geometry.maxBonus);
                }
                battle.geometry.retaliate = 0;
                battle.geometry.queueHead++;
                if (battle.geometry.queueHead >= 20) {
                    battle.geometry.queueHead = 0;
                }
                battle.geometry.queue[battle.geometry.queueHead][0] = 3;
                battle.geometry.queueCount++;
                battle.geometry.queue[battle.geometry.queueHead][1] = enemy.getX(x);
                battle.geometry.queue[battle.geometry.queueHead][2] = enemy.getY(x) - enemy.getH(x);
                battle.geometry.queue[battle.geometry.queueHead][3] = GameRenderer.randomBetween(-10, 10);
                battle.geometry.queue[battle.geometry.queueHead][4] = damage;
                battle.geometry.hp = battle.geometry.hp - damage;
                battle.geometry.hpBar = battle.geometry.hp;
                if (battle.geometry.hpBar < 0) {
                    battle.geometry.hpBar = 0;
                }
                battle.geometry.hpBarMax = battle.geometry.maxHp;
                battle.geometry.hpBarTimer = 0;
            }
            // The boss dies once, guarded by bossDefeated. With controller code 63 it plays 25,
            // which sets it dead at its end. Otherwise the kill is reported at once, without
            // setDead or drops.
            if (battle.geometry.hp <= 0 && StatsStore.getAction(object, x, 0) != 25 && battle.geometry.bossDefeated == 0) {
                this.kills++;
                int reward = (battle.geometry.rankA + 1) * (battle.geometry.rankM + 1) * enemy.getLevel(x) * battle.geometry.bonusPower / StatsStore.getStatValue(3, 0, 8);
                battle.geometry.experience = battle.geometry.experience + reward;
                battle.geometry.bossDefeated = 1;
                GameCanvas.level.levelUp();
                if (Controller.getCode(0) == 63) {
                    StatsStore.queueAction(battle.panel, object, x, (byte) 25);
                } else {
                    reportKill(battle.panel, x);
                }
                battle.grid.showEffect(enemy.getX(x), enemy.getY(x) - enemy.getH(x) / 2, (short) 302, (byte) 0, (byte) 0, true, "", (byte) 0, (byte) 0, (byte) 1, (short) 0);
            }
        }
    }

    /**
     * The enemy's contact hit on the player. It needs a nonzero hit box on the unit, a collision
     * with the player, and a player action other than 17, 24, 25 or 26. The player's defense is
     * stat 5.
     */
    void tryCombatAction(GameObject object, int group, int x) {
        if (object.getHitW(x) > 0 && object.getHitH(x) > 0) {
            if (StatsStore.isColliding(GameCanvas.level, 0, true, object, x, false) && StatsStore.getAction(3, 0, 0) != 24 && StatsStore.getAction(3, 0, 0) != 25 && StatsStore.getAction(3, 0, 0) != 26 && StatsStore.getAction(3, 0, 0) != 17) {
                int stat = StatsStore.getStatValue(3, 0, 5);
                // Every unit except code 1003 raises contactFlag on contact.
                if (object.getCode(x) != 1003) {
                    battle.geometry.contactFlag = 1;
                }
                if (object.getType(x) == 20) {
                    // The call uses the attacker's stat 2 (attack) as power, the player's stat 5
                    // as defense, kind 1 and multiplier 1. For example, attack 25, defense 10 and
                    // a bonus roll of 3 give 18.
                    spawnAttack(GameCanvas.level, group, x, 3, 0, 0, 1, 2, 0, 0, stat, false, 1, 1);
                    battle.geometry.actedFlag = 1;
                } else if (object.getType(x) == 22) {
                    spawnAttack(GameCanvas.level, group, x, 3, 0, 0, 1, 2, 0, 0, stat, false, 1, 1);
                    battle.geometry.actedFlag = 1;
                } else if (object.getType(x) == 23) {
                    if (object.getSide(x) == 0) {
                        spawnAttack(GameCanvas.level, group, x, 3, 0, 0, 1, 2, 0, 0, stat, false, 1, 1);
                    } else {
                        // Armour penalties lower the player's defense against this type, raising
                        // the damage taken.
                        if (battle.geometry.equipment[1] == 30) {
                            stat -= battle.geometry.penaltyA;
                        }
                        if (battle.geometry.equipment[2] == 38 || battle.geometry.equipment[2] == 41) {
                            stat -= battle.geometry.penaltyB;
                        }
                        spawnAttack(GameCanvas.level, group, x, 3, 0, 0, 1, 2, 0, 0, stat, false, 1, 1);
                    }
                    // If the unit is in the middle of a move (3, 5, 17 to 20, or 22), the player
                    // is knocked into action 9.
                    if (object.getSide(x) == 1 && (StatsStore.getAction(group, x, 0) == 19 || StatsStore.getAction(group, x, 0) == 20 || StatsStore.getAction(group, x, 0) == 17 || StatsStore.getAction(group, x, 0) == 18 || StatsStore.getAction(group, x, 0) == 18 || StatsStore.getAction(group, x, 0) == 5 || StatsStore.getAction(group, x, 0) == 3 || StatsStore.getAction(group, x, 0) == 22)) {
                        StatsStore.queueAction(GameCanvas.level, 3, 0, (byte) 9);
                    }
                    battle.geometry.actedFlag = 1;
                } else if (object.getType(x) == 21) {
                    // Type 21 does not set actedFlag, so it can hit the player again on later
                    // frames.
                    spawnAttack(GameCanvas.level, group, x, 3, 0, 0, 1, 2, 0, 0, stat, false, 1, 1);
                } else if (object.getType(x) == 116) {
                    if (battle.geometry.equipment[1] == 30) {
                        stat -= battle.geometry.penaltyA;
                    }
                    if (battle.geometry.equipment[2] == 38 || battle.geometry.equipment[2] == 41) {
                        stat -= battle.geometry.penaltyB;
                    }
                    // Boss contact damage is bonusValue - defense + a roll of 0 to 7, floored at
                    // 1. For example, 40 - 30 + 2 = 12. It is subtracted from the player without a
                    // floor, and the check below fixes that.
                    int damage = battle.geometry.bonusValue - stat + GameRenderer.randomBetween(0, 7);
                    if (damage <= 0) {
                        damage = 1;
                    }
                    battle.geometry.queueHead++;
                    if (battle.geometry.queueHead >= 20) {
                        battle.geometry.queueHead = 0;
                    }
                    battle.geometry.queue[battle.geometry.queueHead][0] = 1;
                    battle.geometry.queueCount++;
                    battle.geometry.queue[battle.geometry.queueHead][1] = GameCanvas.level.getX(0);
                    battle.geometry.queue[battle.geometry.queueHead][2] = GameCanvas.level.getY(0) - GameCanvas.level.getH(0);
                    battle.geometry.queue[battle.geometry.queueHead][3] = GameRenderer.randomBetween(-10, 10);
                    battle.geometry.queue[battle.geometry.queueHead][4] = damage;
                    StatsStore.setStatValue(3, 0, 0, StatsStore.getStatValue(3, 0, 0) - damage);
                    if (StatsStore.getAction(group, x, 0) == 19 || StatsStore.getAction(group, x, 0) == 20 || StatsStore.getAction(group, x, 0) == 17 || StatsStore.getAction(group, x, 0) == 18 || StatsStore.getAction(group, x, 0) == 18 || StatsStore.getAction(group, x, 0) == 5 || StatsStore.getAction(group, x, 0) == 3 || StatsStore.getAction(group, x, 0) == 22) {
                        StatsStore.queueAction(GameCanvas.level, 3, 0, (byte) 9);
                    }
                }
                // A player reaching 0 hp is clamped to 0, put in action 24, and the status is
                // printed.
                if (StatsStore.getStatValue(3, 0, 0) <= 0) {
                    StatsStore.setStatValue(3, 0, 0, 0);
                    StatsStore.queueAction(GameCanvas.level, 3, 0, (byte) 24);
                    battle.gameScene.printStatus();
                }
            }
        }
    }

    // Remembers the closest unit in front of the player as the current target.
    void selectTarget(GameObject object, int group, int x) {
        int x2 = object.getX(x);
        int y = object.getY(x);
        int playerX = GameCanvas.level.getX(0);
        int playerY = GameCanvas.level.getY(0);
        short playerH = GameCanvas.level.getH(0);
        // Skips the marker unit (code 1000), removed units and units in action 1.
        if (object.getCode(x) == 1000 || object.isRemoved(x) || StatsStore.getAction(group, x, 0) == 1) {
            return;
        }
        // The vertical band runs from the player's top (y - h) to half the player's height below
        // the player's y.
        if (y <= playerY + playerH / 2 && y >= playerY - playerH) {
            // Facing right, a unit counts from 10 px behind to 120 px ahead. Only a distance
            // smaller than bestDist replaces the target. For example, with the player at 300, a
            // unit at 350 (distance 50) beats one at 380 (80). This method only ever lowers
            // bestDist.
            if (StatsStore.getAction(3, 0, 1) == 3) {
                if (x2 - playerX < 120 && x2 - playerX >= -10 && x2 - playerX < battle.geometry.bestDist) {
                    battle.geometry.itemCode = object.getCode(x);
                    battle.geometry.effectIndex = x;
                    // The marker unit (code 1000) is turned to the player's facing and marked with
                    // the target's group.
                    battle.panel.setFacing(battle.panel.findUnit((short) 1000), (byte) 3);
                    battle.panel.setMark(battle.panel.findUnit((short) 1000), (byte) group);
                    battle.geometry.targetFlag = 1;
                    battle.geometry.bestDist = x2 - playerX;
                }
            } else if (StatsStore.getAction(3, 0, 1) == 2 && playerX - x2 < 120 && playerX - x2 >= -10 && playerX - x2 < battle.geometry.bestDist) {
                battle.geometry.itemCode = object.getCode(x);
                battle.geometry.effectIndex = x;
                battle.panel.setFacing(battle.panel.findUnit((short) 1000), (byte) 2);
                battle.panel.setMark(battle.panel.findUnit((short) 1000), (byte) group);
                battle.geometry.targetFlag = 1;
                battle.geometry.bestDist = playerX - x2;
            }
        }
    }

    /**
     * The hit dealt by geometry.selectedUnit, a code-1003 unit in action 1 with a hit box, on
     * another unit it collides with. Damage is a normal player-power hit with kind 3 and
     * multiplier 1, followed by the usual kill handling for each type. The boss (116) takes no
     * damage here.
     */
    void tryCounter(GameObject object, int group, int x) {
        if (battle.panel.getCode(battle.geometry.selectedUnit) == 1003 && StatsStore.getAction(1, battle.geometry.selectedUnit, 0) == 1 && battle.panel.getHitW(battle.geometry.selectedUnit) > 0 && battle.panel.getHitH(battle.geometry.selectedUnit) > 0 && object.getCode(x) != 1003 && StatsStore.isColliding(battle.panel, battle.geometry.selectedUnit, false, object, x, true)) {
            // Hitstun 11 is applied to living units unless they are in action 9.
            if (StatsStore.getStatValue(group, x, 0) > 0 && StatsStore.getAction(group, x, 0) != 9) {
                StatsStore.queueAction(object, group, x, (byte) 11);
            }
            battle.grid.showEffect(object.getX(x), object.getY(x) - object.getH(x) / 2, (short) 301, (byte) 0, (byte) 0, true, "", (byte) 0, (byte) 0, (byte) 3, (short) 0);
            if (object.getType(x) == 20) {
                spawnAttack(battle.panel, 3, 0, group, x, 0, 1, 4, battle.geometry.minBonus, battle.geometry.maxBonus, 0, true, 3, 1);
                if (StatsStore.getStatValue(group, x, 0) <= 0) {
                    this.kills++;
                    int reward = (battle.geometry.rankA + 1) * (battle.geometry.rankM + 1) * object.getLevel(x) * StatsStore.getStatValue(group, x, 3) / StatsStore.getStatValue(3, 0, 8);
                    battle.geometry.experience = battle.geometry.experience + reward;
                    GameCanvas.level.levelUp();
                    setDead(x, true);
                    reportKill(battle.panel, x);
                    spawnDrops(battle.panel, x);
                    battle.grid.showEffect(object.getX(x), object.getY(x) - object.getH(x) / 2, (short) 302, (byte) 0, (byte) 0, true, "", (byte) 0, (byte) 0, (byte) 0, (short) 0);
                }
            } else if (object.getType(x) == 22) {
                spawnAttack(battle.panel, 3, 0, group, x, 0, 1, 4, battle.geometry.minBonus, battle.geometry.maxBonus, 0, true, 3, 1);
                if (StatsStore.getStatValue(group, x, 0) <= 0) {
                    this.kills++;
                    int reward = (battle.geometry.rankA + 1) * (battle.geometry.rankM + 1) * object.getLevel(x) * StatsStore.getStatValue(group, x, 3) / StatsStore.getStatValue(3, 0, 8);
                    battle.geometry.experience = battle.geometry.experience + reward;
                    GameCanvas.level.levelUp();
                    setDead(x, true);
                    reportKill(battle.panel, x);
                    spawnDrops(battle.panel, x);
                    battle.grid.showEffect(object.getX(x), object.getY(x) - object.getH(x) / 2, (short) 302, (byte) 0, (byte) 0, true, "", (byte) 0, (byte) 0, (byte) 0, (short) 0);
                }
            } else if (object.getType(x) == 23) {
                spawnAttack(battle.panel, 3, 0, group, x, 0, 1, 4, battle.geometry.minBonus, battle.geometry.maxBonus, 0, true, 3, 1);
                if (StatsStore.getStatValue(group, x, 0) <= 0 && StatsStore.getAction(group, x, 0) != 25) {
                    this.kills++;
                    int reward = (battle.geometry.rankA + 1) * (battle.geometry.rankM + 1) * object.getLevel(x) * StatsStore.getStatValue(group, x, 3) / StatsStore.getStatValue(3, 0, 8);
                    battle.geometry.experience = battle.geometry.experience + reward;
                    GameCanvas.level.levelUp();
                    // Type 23 dies through action 25, as in tryAttack, so its removal happens in
                    // onActionEnd.
                    StatsStore.queueAction(object, group, x, (byte) 25);
                    battle.grid.showEffect(object.getX(x), object.getY(x) - object.getH(x) / 2, (short) 302, (byte) 0, (byte) 0, true, "", (byte) 0, (byte) 0, (byte) 1, (short) 0);
                }
            } else if (object.getType(x) == 21) {
                spawnAttack(battle.panel, 3, 0, group, x, 0, 1, 4, battle.geometry.minBonus, battle.geometry.maxBonus, 0, true, 3, 1);
                if (StatsStore.getStatValue(group, x, 0) <= 0) {
                    this.kills++;
                    int reward = (battle.geometry.rankA + 1) * (battle.geometry.rankM + 1) * object.getLevel(x) * StatsStore.getStatValue(group, x, 3) / StatsStore.getStatValue(3, 0, 8);
                    battle.geometry.experience = battle.geometry.experience + reward;
                    GameCanvas.level.levelUp();
                    spawnDrops(battle.panel, x);
                    reportKill(battle.panel, x);
                    battle.grid.showEffect(object.getX(x), object.getY(x) - object.getH(x) / 2, (short) 302, (byte) 0, (byte) 0, true, "", (byte) 0, (byte) 0, (byte) 0, (short) 0);
                    // Type 21 is set dead after drops and the kill report, the same order
                    // tryAttack uses for it.
                    object.setDead(x, true);
                }
            }
        }
    }

}
