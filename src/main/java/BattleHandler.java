/*
 * Drives one player unit through a numeric state machine kept in StatsStore under type 3, index 0,
 * and moves it against Camera's 16-pixel tile map. Key presses and releases go through
 * dispatchKeyPress and dispatchKeyRelease to handleCommand, which checks the current state, spends
 * stat value 2 on costed moves and requests new states; applyAction starts the skill states. Each
 * update call advances the shared timers in game.geometry, spawns effects on fixed animation
 * frames, then runs moveUnit and step. onActionEnd picks the successor of the current state, while
 * levelUp and resetState rewrite stat values and experience thresholds. All mutable fields read or
 * changed here live on the shared GameCanvas, not in this object.
 */
import engine.scene.Camera;
import engine.scene.Effects;
import engine.scene.GameObject;
import engine.core.app.Controller;

/**
 * Extends GameObject, so the unqualified getX, getY, getH, getFrame, setOffset and step calls act
 * on this object's own units, while most movement and state work targets the unit held in
 * game.level.
 */
public class BattleHandler extends GameObject {

    /**
     * Every flag, timer, position and stat this handler reads or changes is reached through this
     * reference (geometry, level, grid, panel, board, controller), so it must be set before any
     * other method runs.
     */
    private GameCanvas game;

    /**
     * Stores the canvas reference; every other method dereferences game, so a null gameRef is not
     * caught here but fails on the first call that uses it.
     */
    public BattleHandler(GameCanvas gameRef) {
        super(true);
        this.game = gameRef;
        setLayer(1, (byte) 3);
    }

    /**
     * setStateWith sets state and direction together, whereas setState is given only the state;
     * this puts the unit in state 0 with direction 3, the value applyAction reads as facingRight
     * true.
     */
    @Override
    public void onEnter() {
        // entering the game, the hero stands facing right as gotoScene spawned him
        StatsStore.setStateWith(game.level, 3, 0, (byte) 0, (byte) 3);
    }

    /**
     * Index 1, 2 and 3 request states 21, 22 and 23 directly; index 4 first copies position and
     * facing into geometry and requests state 20, which onActionEnd turns into 21 with the effect
     * timer running. Any other index changes nothing.
     */
    void applyAction(int skillIndex) {
        // Refuses while the state is any of these ten values; handleCommand calls in only from
        // states 0 and 1, which are not among them.
        if (StatsStore.getStat(3, 0, 0) == 3 ||
            StatsStore.getStat(3, 0, 0) == 4 ||
            StatsStore.getStat(3, 0, 0) == 19 ||
            StatsStore.getStat(3, 0, 0) == 36 ||
            StatsStore.getStat(3, 0, 0) == 5 ||
            StatsStore.getStat(3, 0, 0) == 6 ||
            StatsStore.getStat(3, 0, 0) == 37 ||
            StatsStore.getStat(3, 0, 0) == 16 ||
            StatsStore.getStat(3, 0, 0) == 18 ||
            StatsStore.getStat(3, 0, 0) == 17) {
            return;
        }
        
        if (skillIndex == 1) {
            StatsStore.setState(game.level, 3, 0, (byte) 21);
        } else if (skillIndex == 2) {
            StatsStore.setState(game.level, 3, 0, (byte) 22);
        } else if (skillIndex == 3) {
            StatsStore.setState(game.level, 3, 0, (byte) 23);
        } else if (skillIndex == 4) {
            // Copies the level unit's position into geometry so the effect spawns in update start
            // from where the skill was used, even if the unit moves afterwards.
            game.geometry.posX = game.level.getX(0);
            game.geometry.posY = game.level.getY(0);
            // Marks the skill active; update counts skillFrame up to skill[3] and then clears this
            // flag, and handleCommand(10) refuses a paid use while it is 1.
            game.geometry.skill[0] = 1;
            
            // Direction 2 clears facingRight and 3 sets it; any other direction leaves facingRight
            // as it was.
            if (StatsStore.getStat(3, 0, 1) == 2) {
                game.geometry.facingRight = false;
            } else if (StatsStore.getStat(3, 0, 1) == 3) {
                game.geometry.facingRight = true;
            }
            
            StatsStore.setState(game.level, 3, 0, (byte) 20);
        }
    }

    public void onExit() {
    }

    @Override
    public void onReset() {
    }

    /**
     * Per-tick work for the unit at index g, done only when its type is 200, the type gotoScene
     * registers as "hero" and spawns. Timer blocks run before the frame-triggered spawns, and
     * moveUnit adjusts the offsets before step(g) is called.
     */
    public void update(int g) {
        if (game.level.getType(g) == 200) {
            // Controller work is held in slots; only slot 0 is examined each tick.
            if (Controller.getCount() > 0) {
                // While geometry.busy is positive the whole rest of update is skipped, including
                // every timer, spawn and moveUnit, not just the controller step.
                if (game.geometry.busy > 0) {
                    return;
                }
                // Only slot type 3 is acted on; the pixel position is turned into tile coordinates
                // by dividing by 16, so x 100 gives column 6.
                if (Controller.getSlotType(0) == 3) {
                    Controller.reachTile(game.geometry.getMode(), 0, getX(0) / 16, getY(0) / 16);
                    // When the task for slot 0 reports 3, the script goes to game.controller, the
                    // geometry is paused, the unit returns to state 0 and the slot is cleared;
                    // clearing last keeps getScript(0) and getSlotType(0) valid for the assign
                    // call.
                    if (3 == Controller.getTaskState(Controller.getTaskId(0))) {
                        game.controller.assign(Controller.getScript(0), Controller.getSlotType(0));
                        game.geometry.setPaused(true);
                        StatsStore.setState(game.level, 3, 0, (byte) 0);
                        Controller.clearSlot(0);
                    }
                }
            }
            
            // attackStage lasts four ticks after onActionEnd sets it; handleCommand(5) reads it
            // inside that window to continue the chain, and once it drops to 0 the next press
            // starts over at state 2.
            if (game.geometry.attackStage > 0) {
                game.geometry.attackFrame++;
                if (game.geometry.attackFrame >= 4) {
                    game.geometry.attackFrame = 0;
                    game.geometry.attackStage = 0;
                }
            }
            // guardState, set to 1 or 2 by commands 3 and 4, lasts four ticks the same way; a
            // second press of the same direction inside that window is what triggers state 16
            // there.
            if (game.geometry.guardState > 0) {
                game.geometry.guardFrame++;
                if (game.geometry.guardFrame >= 4) {
                    game.geometry.guardFrame = 0;
                    game.geometry.guardState = 0;
                }
            }
            
            // The effect started when state 20 ends runs for 16 ticks and spawns on ticks 0, 4, 8
            // and 12, each further from the stored position: 60, 100, 140 and 180 pixels ahead in
            // the facing direction.
            if (game.geometry.effectActive == 1) {
                if (game.geometry.effectFrame % 4 == 0) {
                    // facingRight picks both the side of the stored position and the flip flag
                    // passed to spawn.
                    if (game.geometry.facingRight) {
                        game.grid.spawn(game.geometry.posX + 60 + game.geometry.effectFrame * 10, game.geometry.posY, 
                            (short) 300, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0, (short) 0);
                    } else {
                        game.grid.spawn(game.geometry.posX - 60 - game.geometry.effectFrame * 10, game.geometry.posY, 
                            (short) 300, (byte) 0, (byte) 0, true, "", (byte) 0, (byte) 0, (byte) 0, (short) 0);
                    }
                }
                game.geometry.effectFrame++;
                if (game.geometry.effectFrame >= 16) {
                    game.geometry.effectFrame = 0;
                    game.geometry.effectActive = 0;
                }
            }
            // Skill duration: skillFrame counts to skill[3], so with skill[3] of 30 the flag
            // clears on the thirtieth tick after it was set.
            if (game.geometry.skill[0] == 1) {
                game.geometry.skillFrame++;
                if (game.geometry.skillFrame >= game.geometry.skill[3]) {
                    game.geometry.skillFrame = 0;
                    game.geometry.skill[0] = 0;
                }
            }
            
            // Fires on the call where the state is 21, no skill timer runs and the animation frame
            // is exactly 22; while skill[0] is still 1, as it is right after state 20 hands over
            // to 21, this spawn is skipped.
            if ((StatsStore.getStat(3, 0, 0) == 21) && 
                    game.geometry.skill[0] == 0 && 
                    getFrame(g) == 22) {
                // Spawns 75 pixels to the facing side, flipped for direction 2; any direction
                // other than 2 or 3 spawns nothing.
                if (StatsStore.getStat(3, 0, 1) == 2) {
                    game.grid.spawn(getX(0) - 75, getY(0), 
                        (short) 300, (byte) 0, (byte) 0, true, "", (byte) 0, (byte) 0, (byte) 0, (short) 64); 
                } else if (StatsStore.getStat(3, 0, 1) == 3) {
                    game.grid.spawn(getX(0) + 75, getY(0), 
                        (short) 300, (byte) 0, (byte) 0, false, "", (byte) 1, (byte) 0, (byte) 0, (short) 64); 
                }
            }
            
            // State 22 spawns once at frame 36, 45 pixels to the facing side and 13 pixels up,
            // again only for directions 2 and 3.
            if ((StatsStore.getStat(3, 0, 0) == 22) 
                    && getFrame(g) == 36) {
                if (StatsStore.getStat(3, 0, 1) == 2) {
                    game.grid.spawn(getX(0) - 45, getY(0) - 13, 
                        (short) 200, (byte) 0, (byte) 0, true, "", (byte) 0, (byte) 0, (byte) 26, (short) 0); 
                } else if (StatsStore.getStat(3, 0, 1) == 3) {
                    game.grid.spawn(getX(0) + 45, getY(0) - 13, 
                        (short) 200, (byte) 0, (byte) 0, false, "", (byte) 1, (byte) 0, (byte) 26, (short) 0); 
                }
            }
            // State 14 spawns at frame 49 beside the panel box chosen by geometry.effectIndex, on
            // its right edge for direction 2 and its left edge for any other direction, at y minus
            // half the unit height plus 1.
            if ((StatsStore.getStat(3, 0, 0) == 14) 
                    && getFrame(g) == 49) {
                if (StatsStore.getStat(3, 0, 1) == 2) {
                    game.grid.spawn(game.panel.getX(game.geometry.effectIndex) + game.panel.getBoxW(game.geometry.effectIndex), getY(0) - getH(0)/2 + 1, 
                        (short) 300, (byte) 0, (byte) 0, true, "", (byte) 3, (byte) 0, (byte) 2, (short) 0); 
                } else {
                    game.grid.spawn(game.panel.getX(game.geometry.effectIndex) - game.panel.getBoxW(game.geometry.effectIndex), getY(0) - getH(0)/2 + 1, 
                        (short) 300, (byte) 0, (byte) 0, false, "", (byte) 3, (byte) 0, (byte) 2, (short) 0); 
                }
            }
            
            // dash, shield and rage share one layout: index 0 is the active flag set by commands
            // 7, 8 and 9, index 2 the cost taken from stat value 2, and index 3 the tick count
            // before the flag clears.
            if (game.geometry.dash[0] == 1) {
                game.geometry.dashFrame++;
                if (game.geometry.dashFrame >= game.geometry.dash[3]) {
                    game.geometry.dashFrame = 0;
                    game.geometry.dash[0] = 0;
                }
            }
            
            if (game.geometry.shield[0] == 1) {
                game.geometry.shieldFrame++;
                if (game.geometry.shieldFrame >= game.geometry.shield[3]) {
                    game.geometry.shieldFrame = 0;
                    game.geometry.shield[0] = 0;
                }
            }
            
            if (game.geometry.rage[0] == 1) {
                game.geometry.rageFrame++;
                if (game.geometry.rageFrame >= game.geometry.rage[3]) {
                    game.geometry.rageFrame = 0;
                    game.geometry.rage[0] = 0;
                }
            }
            
            // In state 1 with an attack pending, the horizontal offset is forced to 14 pixels
            // toward the facing side while the vertical offset already present is kept; this
            // writes this object's offset, not game.level's.
            if (StatsStore.getStat(3, 0, 0) == 1 && game.geometry.pendingAttack > 0) {
                if (StatsStore.getStat(3, 0, 1) == 2) {
                    setOffset(0, (byte) -14, (byte) getDy(0));
                } else if (StatsStore.getStat(3, 0, 1) == 3) {
                    setOffset(0, (byte) 14, (byte) getDy(0));
                }
            }
            
            // Collision runs for level unit g with edgeStop false, so walking states with no
            // support start falling instead of stopping at the edge.
            moveUnit(game.level, 3, g, false);
            step(g);
        }
    }

    /**
     * Maps the current state to its successor; at most one branch runs per call, so a state set
     * here is not itself advanced until the next call.
     */
    public void onActionEnd(int g) {
        // The attack chain: states 2, 27, 28 and 29 (and 31 to 34 in the same positions) record
        // the next attackStage and, while guarding is still 1, go straight to the next chain
        // state; otherwise they return to 0 and leave attackStage for handleCommand(5) to use
        // within its four-tick window.
        if (StatsStore.getStat(3, 0, 0) == 2 || 
                StatsStore.getStat(3, 0, 0) == 31) {
            game.geometry.attackFrame = 0;
            game.geometry.attackStage = 1;
            if (game.geometry.guarding == 1) {
                StatsStore.setState(game.level, 3, 0, (byte) 27);
            } else {
                StatsStore.setState(game.level, 3, 0, (byte) 0);
            }
        } else if (StatsStore.getStat(3, 0, 0) == 27 ||
                    StatsStore.getStat(3, 0, 0) == 32) {
            game.geometry.attackFrame = 0;
            game.geometry.attackStage = 2;
            if (game.geometry.guarding == 1) {
                StatsStore.setState(game.level, 3, 0, (byte) 28);
            } else {
                StatsStore.setState(game.level, 3, 0, (byte) 0);
            }
        } else if (StatsStore.getStat(3, 0, 0) == 28 ||
                    StatsStore.getStat(3, 0, 0) == 33) {
            game.geometry.attackFrame = 0;
            game.geometry.attackStage = 3;
            if (game.geometry.guarding == 1) {
                StatsStore.setState(game.level, 3, 0, (byte) 29);
            } else {
                StatsStore.setState(game.level, 3, 0, (byte) 0);
            }
        } else if (StatsStore.getStat(3, 0, 0) == 29 ||
                    StatsStore.getStat(3, 0, 0) == 34) {
            game.geometry.attackFrame = 0;
            game.geometry.attackStage = 4;
            if (game.geometry.guarding == 1) {
                StatsStore.setState(game.level, 3, 0, (byte) 30);
            } else {
                StatsStore.setState(game.level, 3, 0, (byte) 0);
            }
        } else if (StatsStore.getStat(3, 0, 0) == 30 ||
                    StatsStore.getStat(3, 0, 0) == 35) {
            // The last hit branches on geometry.stats[0]: below 3 the chain restarts at state 2
            // with stage 0, at 3 or more it sets stage 5 and moves to state 16; either way only
            // while guarding is 1, else state 0.
            if (game.geometry.stats[0] < 3) {
                game.geometry.attackFrame = 0;
                game.geometry.attackStage = 0;
                if (game.geometry.guarding == 1) {
                    StatsStore.setState(game.level, 3, 0, (byte) 2);
                } else {
                    StatsStore.setState(game.level, 3, 0, (byte) 0);
                }
            } else {
                game.geometry.attackFrame = 0;
                game.geometry.attackStage = 5;
                if (game.geometry.guarding == 1) {
                    StatsStore.setState(game.level, 3, 0, (byte) 16);
                } else {
                    StatsStore.setState(game.level, 3, 0, (byte) 0);
                }
            }
        
        } else if (StatsStore.getStat(3, 0, 0) == 1) {
            
            // A finished state 1 is renewed from stance: 0 goes to state 0, 1 and 2 restart state
            // 1 with directions 2 and 3; while paused nothing is set and the state stays 1.
            if (!game.geometry.isPaused()) {
                if (game.geometry.stance == 0) {
                    StatsStore.setState(game.level, 3, 0, (byte) 0);
                } else if (game.geometry.stance == 1) {
                    StatsStore.setStateWith(game.level, 3, 0, (byte) 1, (byte) 2);
                } else if (game.geometry.stance == 2) {
                    StatsStore.setStateWith(game.level, 3, 0, (byte) 1, (byte) 3);
                }
            }
            
        } else if (StatsStore.getStat(3, 0, 0) == 3) {
            // 3 leads to 5 and 4 to 6, the states moveUnit lets land when they move down.
            StatsStore.setState(game.level, 3, 0, (byte) 5);
            
        } else if (StatsStore.getStat(3, 0, 0) == 4) {
            StatsStore.setState(game.level, 3, 0, (byte) 6);
            
        } else if (StatsStore.getStat(3, 0, 0) == 19) {
            
            // State 19 goes to 37 only when sneaking, hiding and guarding are all unset, and to 36
            // otherwise; 36 then ends in 37.
            if (game.geometry.sneaking != 1 && game.geometry.hiding != 1 && game.geometry.guarding != 1) {
                StatsStore.setState(game.level, 3, 0, (byte) 37);
            } else {
                StatsStore.setState(game.level, 3, 0, (byte) 36);
            }
            
        } else if (StatsStore.getStat(3, 0, 0) == 36) {
            StatsStore.setState(game.level, 3, 0, (byte) 37);
        
        } else if (StatsStore.getStat(3, 0, 0) == 16) {
            // rx and wxl are the two x positions probed one pixel below y for support.
            int y = game.level.getY(0);
            int lx = game.level.getX(0);
            int rx = lx + game.level.getBoxX(0);
            int wx = game.level.getX(0);
            int wxl = wx + game.level.getBoxX(0) + game.level.getBoxW(0);
            game.level.getDx(0);
            game.level.getDy(0);
            
            // nothing solid under the box: fall instead of landing
            if (Camera.getTile(rx, y + 1) == 0 && Camera.getTile(wxl, y + 1) == 0 || 
                Camera.getTile(rx, y + 1) == 55 && Camera.getTile(wxl, y + 1) == 55 ||
                Camera.getTile(rx, y + 1) == 0 && Camera.getTile(wxl, y + 1) == 55 || 
                Camera.getTile(rx, y + 1) == 55 && Camera.getTile(wxl, y + 1) == 0) {
                // Zeroes the level unit's offset as the fall starts.
                StatsStore.setState(game.level, 3, 0, (byte) 6);
                game.level.setOffset(0, (byte) 0, (byte) 0);
            } else {
                // Supported: state 18, whose end restores state 1 or 0 from stance.
                StatsStore.setState(game.level, 3, 0, (byte) 18);
            }
    
        } else if (StatsStore.getStat(3, 0, 0) == 18) {
            if (game.geometry.stance == 1 ) {
                StatsStore.setStateWith(game.level, 3, 0, (byte) 1, (byte) 2);
            } else if (game.geometry.stance == 2 ) {
                StatsStore.setStateWith(game.level, 3, 0, (byte) 1, (byte) 3);
            } else {
                StatsStore.setState(game.level, 3, 0, (byte) 0);
            }
        } else if (StatsStore.getStat(3, 0, 0) == 17) {
            // With stats[0] below 3, state 17 always ends in 6; otherwise guarding chooses between
            // 19 and 6.
            if (game.geometry.stats[0] < 3 ) {
                StatsStore.setState(game.level, 3, 0, (byte) 6);
            } else {
                if (game.geometry.guarding == 1) {
                    StatsStore.setState(game.level, 3, 0, (byte) 19);
                } else {
                    StatsStore.setState(game.level, 3, 0, (byte) 6);
                }
            }
        } else if (StatsStore.getStat(3, 0, 0) == 20) {
            // State 20 hands over to 21 with the skill flag set and the 16-tick effect started, so
            // update spawns from the position applyAction(4) stored.
            game.geometry.skill[0] = 1;
            game.geometry.effectActive = 1;
            StatsStore.setState(game.level, 3, 0, (byte) 21);
        
        } else if (StatsStore.getStat(3, 0, 0) == 21 ||
                    StatsStore.getStat(3, 0, 0) == 22) {
            StatsStore.setState(game.level, 3, 0, (byte) 0);
        
        } else if (StatsStore.getStat(3, 0, 0) == 23) {
            // State 23 turns the unit round as it ends: direction 2 becomes 3, anything else
            // becomes 2.
            StatsStore.setState(game.level, 3, 0, (byte) 0);
            StatsStore.setDirection(game.level, (byte) 3, 0, StatsStore.getStat(3, 0, 1) == 2 ?
                                                            (byte) 3 : (byte) 2);
        } else if (StatsStore.getStat(3, 0, 0) == 7) {
            if (game.geometry.stance == 1 ) {
                StatsStore.setStateWith(game.level, 3, 0, (byte) 1, (byte) 2);
            } else if (game.geometry.stance == 2 ) {
                StatsStore.setStateWith(game.level, 3, 0, (byte) 1, (byte) 3);
            } else {
                StatsStore.setState(game.level, 3, 0, (byte) 0);
            }
            
        } else if (StatsStore.getStat(3, 0, 0) == 5 ||
                StatsStore.getStat(3, 0, 0) == 6 ||
                StatsStore.getStat(3, 0, 0) == 37 ) {
            // Ending 5, 6 or 37 clears sneaking and hiding, which handleCommand(5) sets on the way
            // into state 19.
            game.geometry.sneaking = 0;
            game.geometry.hiding = 0;
            
        } else if (StatsStore.getStat(3, 0, 0) == 12) {
            // Item 1001 moves the unit to the board entry at effectIndex, at that entry's y minus
            // its height plus 67, and requests 8; item 1004 moves it to the entry's own position
            // and requests 3. Both take the facing of the panel entry found for id 1000; other
            // item codes change nothing.
            if (game.geometry.itemCode == 1001) {
                game.level.setPosition(0, game.board.getX(game.geometry.effectIndex), game.board.getY(game.geometry.effectIndex) - game.board.getH(game.geometry.effectIndex) + 67);
                StatsStore.setStateWith(game.level, 3, 0, (byte) 8, game.panel.getFacing(game.panel.find((short) 1000)));
            } else if (game.geometry.itemCode == 1004) {
                game.level.setPosition(0, game.board.getX(game.geometry.effectIndex), game.board.getY(game.geometry.effectIndex));
                StatsStore.setStateWith(game.level, 3, 0, (byte) 3, game.panel.getFacing(game.panel.find((short) 1000)));
            }
        } else if (StatsStore.getStat(3, 0, 0) == 13) {
            StatsStore.setStateWith(game.level, 3, 0, (byte) 3, game.panel.getFacing(game.panel.find((short) 1000)));
            
        } else if (StatsStore.getStat(3, 0, 0) == 14) {
            StatsStore.setStateWith(game.level, 3, 0, (byte) 15, game.panel.getFacing(game.panel.find((short) 1000)));
            
        } else if (StatsStore.getStat(3, 0, 0) == 15) {
            StatsStore.setState(game.level, 3, 0, (byte) 0);
            
        } else if (StatsStore.getStat(3, 0, 0) == 11) {
            StatsStore.setState(game.level, 3, 0, (byte) 0);
            
        } else if (StatsStore.getStat(3, 0, 0) == 39) {
            StatsStore.setState(game.level, 3, 0, (byte) 0);
            
        } else if (StatsStore.getStat(3, 0, 0) == 9) {
            StatsStore.setState(game.level, 3, 0, (byte) 10);
            
        } else if (StatsStore.getStat(3, 0, 0) == 24) {
            StatsStore.setState(game.level, 3, 0, (byte) 25);
            
        } else if (StatsStore.getStat(3, 0, 0) == 26 && !game.geometry.isPaused()) {
            // State 26 raises pendingAction as it ends unless paused; the state itself is left at
            // 26.
            game.geometry.pendingAction = 1;
        }
    }

    /**
     * Applies one command number from the key dispatchers; positive numbers are presses and
     * negative ones releases, and no branch here matches a negative number, so releases do nothing
     * beyond the state check.
     */
    public void handleCommand(int cmd) {
        // In any of these states every command is ignored and no geometry field changes.
        if (StatsStore.getStat(3, 0, 0) == 16 ||
                StatsStore.getStat(3, 0, 0) == 18 ||
                StatsStore.getStat(3, 0, 0) == 21 ||
                StatsStore.getStat(3, 0, 0) == 22 ||
                StatsStore.getStat(3, 0, 0) == 23 ||
                StatsStore.getStat(3, 0, 0) == 15 ||
                StatsStore.getStat(3, 0, 0) == 14 ||
                StatsStore.getStat(3, 0, 0) == 24 ||
                StatsStore.getStat(3, 0, 0) == 25 ||
                StatsStore.getStat(3, 0, 0) == 26 ||
                StatsStore.getStat(3, 0, 0) == 21 ||
                StatsStore.getStat(3, 0, 0) == 22 ||
                StatsStore.getStat(3, 0, 0) == 23 ||
                StatsStore.getStat(3, 0, 0) == 20 ||
                StatsStore.getStat(3, 0, 0) == 10 ||
                StatsStore.getStat(3, 0, 0) == 11 ||
                StatsStore.getStat(3, 0, 0) == 9) {
            return;
        }
        
        // Command 5, from key '5' or action 8.
        if (cmd == 5) { 
            if (StatsStore.getStat(3, 0, 0) == 8) {
                return;
            }
            // In state 17 the press is ignored while stats[0] is below 3, the same case in which
            // onActionEnd always sends 17 to 6.
            if (StatsStore.getStat(3, 0, 0) == 17 &&
                    game.geometry.stats[0] < 3) {
                return;
            }
            
            // stance is cleared before the state checks, so it is 0 even when no state changes.
            game.geometry.stance = 0;
            // From states 3, 4, 5, 6, 17 and 19 the press sets hiding; in 19 it also sets
            // sneaking, otherwise it requests 19.
            if (StatsStore.getStat(3, 0, 0) == 3 ||
                    StatsStore.getStat(3, 0, 0) == 5 ||
                    StatsStore.getStat(3, 0, 0) == 4 ||
                    StatsStore.getStat(3, 0, 0) == 6 ||
                    StatsStore.getStat(3, 0, 0) == 19 ||
                    StatsStore.getStat(3, 0, 0) == 17) {
                
                game.geometry.hiding = 1;
                if (StatsStore.getStat(3, 0, 0) == 19) {
                    game.geometry.sneaking = 1;
                    game.geometry.hiding = 1;
                } else {
                    StatsStore.setState(game.level, 3, 0, (byte) 19);
                }
            } else if (StatsStore.getStat(3, 0, 0) != 19 &&
                    StatsStore.getStat(3, 0, 0) != 36 &&
                    StatsStore.getStat(3, 0, 0) != 37 &&
                    StatsStore.getStat(3, 0, 0) != 16 &&
                    StatsStore.getStat(3, 0, 0) != 18 &&
                    StatsStore.getStat(3, 0, 0) != 17) {
                // The alternate chain states 31 to 35 ignore the press, leaving guarding as it
                // was.
                if (StatsStore.getStat(3, 0, 0) == 31 ||
                        StatsStore.getStat(3, 0, 0) == 32 ||
                        StatsStore.getStat(3, 0, 0) == 33 ||
                        StatsStore.getStat(3, 0, 0) == 34 ||
                        StatsStore.getStat(3, 0, 0) == 35) {
                    return;
                }
                // guarding stays 1 until dispatchKeyRelease clears it, and onActionEnd uses it to
                // keep the chain going; attackStage picks where to join: 0 starts at 2, stages 1
                // to 4 join at 27 to 30, and 5 goes to 16.
                game.geometry.guarding = 1;
                if (game.geometry.attackStage == 1) {
                    game.geometry.attackFrame = 0;
                    StatsStore.setState(game.level, 3, 0, (byte) 27);
                } else if (game.geometry.attackStage == 2) {
                    game.geometry.attackFrame = 0;
                    StatsStore.setState(game.level, 3, 0, (byte) 28);
                } else if (game.geometry.attackStage == 3) {
                    game.geometry.attackFrame = 0;
                    StatsStore.setState(game.level, 3, 0, (byte) 29);
                } else if (game.geometry.attackStage == 4) {
                    game.geometry.attackFrame = 0;
                    StatsStore.setState(game.level, 3, 0, (byte) 30);
                } else if (game.geometry.attackStage == 5) {
                    game.geometry.attackFrame = 0;
                    StatsStore.setState(game.level, 3, 0, (byte) 16);
                } else {
                    game.geometry.attackFrame = 0;
                    StatsStore.setState(game.level, 3, 0, (byte) 2);
                }
            }
            
        } else if (cmd == 3) {
            // Command 3, from key '4' or action 2; stance 1 is recorded even when the state makes
            // the command return early, so dispatchKeyRelease and onActionEnd see it.
            game.geometry.stance = 1;
            if (StatsStore.getStat(3, 0, 0) == 19 ||
                    StatsStore.getStat(3, 0, 0) == 36 ||
                    StatsStore.getStat(3, 0, 0) == 16 ||
                    StatsStore.getStat(3, 0, 0) == 18 ||
                    StatsStore.getStat(3, 0, 0) == 17 ||
                    StatsStore.getStat(3, 0, 0) == 8) {
                return;
            }
            // Because && binds tighter than ||, this reads: state not 3, 4, 5, 6 or 37, or
            // guardState already 1. Those cases take the first branch; states 3 to 6 and 37
            // without a second tap only turn to direction 2.
            if (StatsStore.getStat(3, 0, 0) != 3 &&
                    StatsStore.getStat(3, 0, 0) != 5 &&
                    StatsStore.getStat(3, 0, 0) != 4 &&
                    StatsStore.getStat(3, 0, 0) != 6 &&
                    StatsStore.getStat(3, 0, 0) != 37 ||
                    game.geometry.guardState == 1) {
                if (game.geometry.guardState == 1) {
                    // A second tap within four ticks costs 6 plus half stat value 8, rounded down;
                    // at 7 that is 6 + 3 = 9, and state 16 with direction 2 starts only if stat
                    // value 2 covers it.
                    if (StatsStore.getStatValue(3, 0, 2) >= 6 + StatsStore.getStatValue(3, 0, 8) / 2) {
                        StatsStore.setStatValue(3, 0, 2, StatsStore.getStatValue(3, 0, 2) - 6 - StatsStore.getStatValue(3, 0, 8) / 2);
                        StatsStore.setStateWith(game.level, 3, 0, (byte) 16, (byte) 2);
                    } else {
                        // Too little: raises the insufficient flag and restarts its timer, leaving
                        // the state unchanged.
                        game.geometry.insufficient = 1;
                        game.geometry.insufficientTimer = 0;
                    }
                } else {
                    StatsStore.setStateWith(game.level, 3, 0, (byte) 1, (byte) 2);
                }
            } else {
                StatsStore.setDirection(game.level, (byte) 3, 0, (byte) 2);
            }
            
            // Set after the checks, opening the four-tick window that update counts down for a
            // second tap.
            game.geometry.guardState = 1;
            
        } else if (cmd == 4) {
            // Command 4, from key '6' or action 5, mirrors command 3 with stance 2, direction 3
            // and guardState 2.
            game.geometry.stance = 2;
            if (StatsStore.getStat(3, 0, 0) == 19 ||
                    StatsStore.getStat(3, 0, 0) == 36 ||
                    StatsStore.getStat(3, 0, 0) == 16 ||
                    StatsStore.getStat(3, 0, 0) == 18 ||
                    StatsStore.getStat(3, 0, 0) == 17 ||
                    StatsStore.getStat(3, 0, 0) == 8) {
                return;
            }
            if (StatsStore.getStat(3, 0, 0) != 3 &&
                    StatsStore.getStat(3, 0, 0) != 5 &&
                    StatsStore.getStat(3, 0, 0) != 4 &&
                    StatsStore.getStat(3, 0, 0) != 6 &&
                    StatsStore.getStat(3, 0, 0) != 37
                    || game.geometry.guardState == 2) {
                
                if (game.geometry.guardState == 2) {
                    if (StatsStore.getStatValue(3, 0, 2) >= 6 + StatsStore.getStatValue(3, 0, 8) / 2) {
                        StatsStore.setStatValue(3, 0, 2, StatsStore.getStatValue(3, 0, 2) - 6 - StatsStore.getStatValue(3, 0, 8) / 2);
                        StatsStore.setStateWith(game.level, 3, 0, (byte) 16, (byte) 3);
                    } else {
                        game.geometry.insufficient = 1;
                        game.geometry.insufficientTimer = 0;
                    }
                } else {
                    StatsStore.setStateWith(game.level, 3, 0, (byte) 1, (byte) 3);
                }
            } else {
                StatsStore.setDirection(game.level, (byte) 3, 0, (byte) 3);
            }
            
            game.geometry.guardState = 2;
            
        } else if (cmd == 1) {
            // Command 1, from key '2' or action 1: outside the listed states it requests 3 from
            // any state other than 3 to 6 and 37, requests 4 when pressed again in 3 or 5, and
            // does nothing in 4, 6 and 37.
            if (StatsStore.getStat(3, 0, 0) == 16 ||
                    StatsStore.getStat(3, 0, 0) == 18 ||
                    StatsStore.getStat(3, 0, 0) == 17 ||
                    StatsStore.getStat(3, 0, 0) == 19 ||
                    StatsStore.getStat(3, 0, 0) == 36 ||
                    StatsStore.getStat(3, 0, 0) == 8) {
                return;
            }
            if (StatsStore.getStat(3, 0, 0) != 3 &&
                    StatsStore.getStat(3, 0, 0) != 4 &&
                    StatsStore.getStat(3, 0, 0) != 5 &&
                    StatsStore.getStat(3, 0, 0) != 6 &&
                    StatsStore.getStat(3, 0, 0) != 37) {
                StatsStore.setState(game.level, 3, 0, (byte) 3);
            } else if (StatsStore.getStat(3, 0, 0) == 3 ||
                    StatsStore.getStat(3, 0, 0) == 5) {
                StatsStore.setState(game.level, 3, 0, (byte) 4);
            }
            
        } else if (cmd == 2) {
            // Command 2, from key '8' or action 6, samples three tiles on the row 14 pixels below
            // y, at x and 15 pixels to each side.
            byte middle = Camera.getTile(game.level.getX(0), game.level.getY(0) - 1 + 15);
            byte left = Camera.getTile(game.level.getX(0) - 15, game.level.getY(0) - 1 + 15);
            byte right = Camera.getTile(game.level.getX(0) + 15, game.level.getY(0) - 1 + 15);
            
            // In state 0, a 3 under any of the three points, or 0 under all three, moves the unit
            // down 30 pixels and requests 6; in state 8 the press requests 37 instead.
            if (StatsStore.getStat(3, 0, 0) != 5 &&
                    StatsStore.getStat(3, 0, 0) != 6 &&
                    StatsStore.getStat(3, 0, 0) != 37 &&
                    0 == StatsStore.getStat(3, 0, 0) &&
                    (3 == middle ||
                    3 == left ||
                    3 == right)) {
                game.level.setY(0, game.level.getY(0) + 30);
                StatsStore.setState(game.level, 3, 0, (byte) 6);
            } else if (StatsStore.getStat(3, 0, 0) == 0
                    && middle == 0 && left == 0 && right == 0) {
                game.level.setY(0, game.level.getY(0) + 30);
                StatsStore.setState(game.level, 3, 0, (byte) 6);
            } else if (StatsStore.getStat(3, 0, 0) == 8) {
                StatsStore.setState(game.level, 3, 0, (byte) 37);
            }
            
        } else if (cmd == 7) {
            // Commands 7, 8 and 9 (keys '1', '3', '7') work only in states 0 and 1: enough stat
            // value 2 and an inactive flag spend the cost and start skills 1, 2 and 3; too little
            // raises the insufficient flag, and an active flag simply ignores the press.
            if (StatsStore.getStat(3, 0, 0) == 1 || StatsStore.getStat(3, 0, 0) == 0) {
                if (StatsStore.getStatValue(3, 0, 2) >= game.geometry.dash[2]) {
                    if (game.geometry.dash[0] == 0) {
                        game.geometry.dash[0] = 1;
                        StatsStore.setStatValue(3, 0, 2, StatsStore.getStatValue(3, 0, 2) - game.geometry.dash[2]);
                        applyAction(1);
                    }
                } else {
                    game.geometry.insufficient = 1;
                    game.geometry.insufficientTimer = 0;
                }
            }
        } else if (cmd == 8) {
            if (StatsStore.getStat(3, 0, 0) == 1 || StatsStore.getStat(3, 0, 0) == 0) {
                if (StatsStore.getStatValue(3, 0, 2) >= game.geometry.shield[2]) {
                    if (game.geometry.shield[0] == 0) {
                        game.geometry.shield[0] = 1;
                        StatsStore.setStatValue(3, 0, 2, StatsStore.getStatValue(3, 0, 2) - game.geometry.shield[2]);
                        applyAction(2);
                    }
                } else {
                    game.geometry.insufficient = 1;
                    game.geometry.insufficientTimer = 0;
                }
            }
        } else if (cmd == 9) {
            if (StatsStore.getStat(3, 0, 0) == 1 || StatsStore.getStat(3, 0, 0) == 0) {
                if (StatsStore.getStatValue(3, 0, 2) >= game.geometry.rage[2]) {
                    if (game.geometry.rage[0] == 0) {
                        game.geometry.rage[0] = 1;
                        StatsStore.setStatValue(3, 0, 2, StatsStore.getStatValue(3, 0, 2) - game.geometry.rage[2]);
                        applyAction(3);
                    }
                } else {
                    game.geometry.insufficient = 1;
                    game.geometry.insufficientTimer = 0;
                }
            }
        } else if (cmd == 10) {
            // Command 10 (key '9'): while skill[5] is nonzero the skill starts free and skill[5]
            // drops by one; otherwise it costs skill[2] unless paused, and while paused it starts
            // free without checking skill[0].
            if (StatsStore.getStat(3, 0, 0) == 1 || StatsStore.getStat(3, 0, 0) == 0) {
                if (game.geometry.skill[5] == 0) {
                    if (!game.geometry.isPaused()) {
                        if (StatsStore.getStatValue(3, 0, 2) >= game.geometry.skill[2]) {
                            if (game.geometry.skill[0] == 0) {
                                StatsStore.setStatValue(3, 0, 2, StatsStore.getStatValue(3, 0, 2) - game.geometry.skill[2]);
                                applyAction(4);
                            }
                        } else {
                            game.geometry.insufficient = 1;
                            game.geometry.insufficientTimer = 0;
                        }
                    } else {
                        applyAction(4);
                    }
                    
                } else if (game.geometry.skill[0] == 0) {
                    applyAction(4);
                    game.geometry.skill[5]--;
                }
            }
        } else if (cmd == 6) {
            // Command 6 (key '0') acts only in states 0 and 1: if the panel entry for id 1000 has
            // mark 1 it costs 10 plus half stat value 8 (level 7 gives 13) and requests 14 facing
            // that entry; otherwise items 1001 and 1004 request 12 at no cost.
            if (StatsStore.getStat(3, 0, 0) == 8) {
                return;
            }
            if (StatsStore.getStat(3, 0, 0) == 0 || StatsStore.getStat(3, 0, 0) == 1) {
                if (game.panel.getMark(game.panel.find((short) 1000)) == 1) {
                    if (StatsStore.getStatValue(3, 0, 2) >= 10 + StatsStore.getStatValue(3, 0, 8) / 2) {
                        StatsStore.setStatValue(3, 0, 2, StatsStore.getStatValue(3, 0, 2) - 10 - StatsStore.getStatValue(3, 0, 8) / 2);
                        StatsStore.setStateWith(game.level, 3, 0, (byte) 14, game.panel.getFacing(game.panel.find((short) 1000)));
                    } else {
                        game.geometry.insufficient = 1;
                        game.geometry.insufficientTimer = 0;
                    }
                } else if (game.geometry.itemCode == 1001 || game.geometry.itemCode == 1004) {
                    StatsStore.setStateWith(game.level, 3, 0, (byte) 12, game.panel.getFacing(game.panel.find((short) 1000)));
                }
            }
            
        } else if (cmd == 12) {
            // Command 12 (key '#') requests 16 for 6 plus half stat value 8, or at no cost while
            // paused.
            if (StatsStore.getStat(3, 0, 0) == 19 ||
                    StatsStore.getStat(3, 0, 0) == 36 ||
                    StatsStore.getStat(3, 0, 0) == 16 ||
                    StatsStore.getStat(3, 0, 0) == 18 ||
                    StatsStore.getStat(3, 0, 0) == 17 ||
                    StatsStore.getStat(3, 0, 0) == 8) {
                return;
            }
            if (!game.geometry.isPaused()) {
                if (StatsStore.getStatValue(3, 0, 2) >= 6 + StatsStore.getStatValue(3, 0, 8) / 2) {
                    StatsStore.setStatValue(3, 0, 2, StatsStore.getStatValue(3, 0, 2) - 6 - StatsStore.getStatValue(3, 0, 8) / 2);
                    StatsStore.setState(game.level, 3, 0, (byte) 16);
                } else {
                    game.geometry.insufficient = 1;
                    game.geometry.insufficientTimer = 0;
                }
            } else {
                StatsStore.setState(game.level, 3, 0, (byte) 16);
            }
        }
    }

    // key codes ('0'-'9', '*', '#') and game actions map to commands
    public void dispatchKeyPress(int k) {
        // Each key code is paired with an action code so either input produces the same command.
        if ((k == 50) || (k == 1)) { 
            handleCommand(1);
        } else if ((k == 56) || (k == 6)) {
            handleCommand(2);
        } else if ((k == 52) || (k == 2)) {
            handleCommand(3);
        } else if ((k == 54) || (k == 5)) {
            handleCommand(4);
        } else if ((k == 53) || (k == 8)) {
            handleCommand(5);
        } else if (k == 48) {
            handleCommand(6);
        } else if (k == 49) {
            handleCommand(7);
        } else if (k == 51) {
            handleCommand(8);
        } else if (k == 55) {
            handleCommand(9);
        } else if (k == 57) {
            handleCommand(10);
        } else if (k == 42) {
            handleCommand(11);
        } else if (k == 35) {
            handleCommand(12);
        }
    }

    /**
     * Sends the negated command, then, unless paused, undoes held-key effects: releasing '5' or
     * action 8 clears hiding and guarding, so the chain ends at the current hit, and releasing a
     * direction drops state 1 to 0 and clears stance.
     */
    public void dispatchKeyRelease(int k) {
        if ((k == 50) || (k == 1)) { 
            handleCommand(-1);
        } else if ((k == 56) || (k == 6)) {
            handleCommand(-2);
        } else if ((k == 52) || (k == 2)) {
            handleCommand(-3);
        } else if ((k == 54) || (k == 5)) {
            handleCommand(-4);
        } else if ((k == 53) || (k == 8)) {
            handleCommand(-5);
        } else if (k == 48) {
            handleCommand(-6);
        } else if (k == 49) {
            handleCommand(-7);
        } else if (k == 51) {
            handleCommand(-8);
        } else if (k == 55) {
            handleCommand(-9);
        } else if (k == 57) {
            handleCommand(-10);
        } else if (k == 42) {
            handleCommand(-11);
        } else if (k == 35) {
            handleCommand(-12);
        }

        // While paused the held flags are left as they are.
        if (game.geometry.isPaused()) {
            return;
        }

        if ((k == 53) || (k == 8)) {
            game.geometry.hiding = 0;
            game.geometry.guarding = 0;
        } else if ((k == 52) || (k == 2) || (k == 54) || (k == 5)) {
            if (StatsStore.getStat(3, 0, 0) == 1) {
                StatsStore.setState(game.level, 3, 0, (byte) 0);
            }
            game.geometry.stance = 0;
        }
    }
    
    /**
     * Raises at most one level per call, so experience several levels ahead needs repeated calls;
     * at level 50 or above the else branch pins experience to the threshold.
     */
    public void levelUp() {
        if (game.geometry.experience >= game.geometry.expNext) {
            
            // Stat value 8 serves as the level counter: it rises by one per call and this test
            // keeps it from passing 50.
            if (StatsStore.getStatValue(3, 0, 8) < 50) {
                // Spawns id 303, the number gotoScene registers under "up", 5 pixels above the
                // unit's top.
                game.grid.spawn(getX(0), getY(0) - getH(0) - 5, (short) 303, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0, (short) 0);
                // Experience carries over: 800 against a threshold of 725 leaves 75 toward the
                // next level.
                game.geometry.experience = game.geometry.experience - game.geometry.expNext;
                
                StatsStore.setStatValue(3, 0, 8, StatsStore.getStatValue(3, 0, 8) + 1);
                int lvl = StatsStore.getStatValue(3, 0, 8);
                // Stat values 0 and 1 get the same value, as do 2 and 3; at level 5 with every
                // bonus 0 they are 136 and 150, stat value 4 is 37 and stat value 5 is 21.
                StatsStore.setStatValue(3, 0, 
                        0, 6 * lvl + 6 + 100 + game.geometry.atkBase + game.geometry.atkBonus + game.geometry.atkItem);
                StatsStore.setStatValue(3, 0, 
                        1, 6 * lvl + 6 + 100 + game.geometry.atkBase + game.geometry.atkBonus + game.geometry.atkItem);
                StatsStore.setStatValue(3, 0, 
                        2, 8 * lvl + 10 + 100 + game.geometry.hpBase + game.geometry.hpBonus + game.geometry.hpItem);
                StatsStore.setStatValue(3, 0, 
                        3, 8 * lvl + 10 + 100 + game.geometry.hpBase + game.geometry.hpBonus + game.geometry.hpItem);
                StatsStore.setStatValue(3, 0, 
                        4, 5 * lvl + 12 + game.geometry.spdBase + game.geometry.spdBonus + game.geometry.spdItem + game.geometry.stats[1]);
                StatsStore.setStatValue(3, 0, 
                        5, 2 * lvl + 11 + game.geometry.defBase + game.geometry.defBonus + game.geometry.defItem + game.geometry.defExtra);
                
                // Thresholds grow in four bands of the new level L: up to 19 it is 9L²+100L (level
                // 5: 725), 20 to 29 is 20L²+160L (level 20: 11200), 30 to 44 is 130L²+240L (level
                // 30: 124200), and 45 to 50 is 500L²+700L (level 45: 1044000).
                if (StatsStore.getStatValue(3, 0, 8) <= 19) { 
                    game.geometry.expNext = 9 * lvl * lvl + 100 * lvl;
                } else if (StatsStore.getStatValue(3, 0, 8) > 19 && StatsStore.getStatValue(3, 0, 8) <= 29) { 
                    lvl = StatsStore.getStatValue(3, 0, 8);
                    game.geometry.expNext = 20 * lvl * lvl + 160 * lvl;
                } else if (StatsStore.getStatValue(3, 0, 8) > 29 && StatsStore.getStatValue(3, 0, 8) <= 44) { 
                    lvl = StatsStore.getStatValue(3, 0, 8);
                    game.geometry.expNext = 130 * lvl * lvl + 240 * lvl;
                } else if (StatsStore.getStatValue(3, 0, 8) > 44 && StatsStore.getStatValue(3, 0, 8) <= 50) { 
                    lvl = StatsStore.getStatValue(3, 0, 8);
                    game.geometry.expNext = 500 * lvl * lvl + 700 * lvl;
                }
                
                // The popup opens at levels 10, 20, 30 and 40 only; the text box is filled only
                // when empty, so a message already showing is kept.
                if (StatsStore.getStatValue(3, 0, 8) % 10 == 0 && StatsStore.getStatValue(3, 0, 8) != 50 && StatsStore.getStatValue(3, 0, 8) != 0) {
                    game.geometry.popupShown = 1;
                    game.geometry.popupTimer = 0;
                    game.geometry.popupX = GiftPopupArea.left + 8;
                    game.geometry.popupY = GiftPopupArea.top + 8 + 0;
                    if (GameCanvas.textBox.isEmpty()) {
                        GameCanvas.textBox.setText(game.geometry.messages[63], 160, GiftPopupArea.textHeight, false, 0, 0xffffff);
                    }
                }
            } else {
                game.geometry.experience = game.geometry.expNext;
            }
            
            // Caps at 32000, run in both branches: when stat value 1 exceeds it both 0 and 1
            // become 32000, likewise 3 with 2, while 4 and 5 are capped alone.
            if (StatsStore.getStatValue(3, 0, 1) > 32000) {
                StatsStore.setStatValue(3, 0, 1, 32000);
                StatsStore.setStatValue(3, 0, 0, 32000);
            }
            if (StatsStore.getStatValue(3, 0, 3) > 32000) {
                StatsStore.setStatValue(3, 0, 3, 32000);
                StatsStore.setStatValue(3, 0, 2, 32000);
            }
            if (StatsStore.getStatValue(3, 0, 4) > 32000) {
                StatsStore.setStatValue(3, 0, 4, 32000);
            }
            
            if (StatsStore.getStatValue(3, 0, 5) > 32000) {
                StatsStore.setStatValue(3, 0, 5, 32000);
            }
        }
    }

    /**
     * Clears stance, guard, attack, sneak and hide fields and reloads stat values 0 to 5, 8 and 9
     * from their initial values; initial values 6 and 7 go to geometry.experience and expNext
     * instead. The dash, shield, rage, skill and effect timers are not touched.
     */
    public void resetState() {
        game.geometry.stance = 0;
        game.geometry.guarding = 0;
        game.geometry.attackStage = 0;
        game.geometry.attackFrame = 0;
        game.geometry.sneaking = 0;
        game.geometry.hiding = 0;
        game.geometry.guardState = 0;
        game.geometry.guardFrame = 0;
        
        StatsStore.setStatValue(3, 0, 0, StatsStore.getInitialStat(3, 0, 0));
        StatsStore.setStatValue(3, 0, 1, StatsStore.getInitialStat(3, 0, 1));
        StatsStore.setStatValue(3, 0, 2, StatsStore.getInitialStat(3, 0, 2));
        StatsStore.setStatValue(3, 0, 3, StatsStore.getInitialStat(3, 0, 3));
        StatsStore.setStatValue(3, 0, 4, StatsStore.getInitialStat(3, 0, 4));
        StatsStore.setStatValue(3, 0, 5, StatsStore.getInitialStat(3, 0, 5));
        game.geometry.experience = StatsStore.getInitialStat(3, 0, 6);
        game.geometry.expNext = StatsStore.getInitialStat(3, 0, 7);
        
        StatsStore.setStatValue(3, 0, 8, StatsStore.getInitialStat(3, 0, 8));
        StatsStore.setStatValue(3, 0, 9, StatsStore.getInitialStat(3, 0, 9));
    }

    /**
     * Registers effect id 200 with index 0 and ids 300 to 304 with indices 1 to 5, then spawns a
     * type 200 unit at (86, 414) in game.level slot 0, the type update acts on.
     */
    public void gotoScene() {
        Effects.register((short) 200, "hero", 0);
        Effects.register((short) 300, "hand", 1);
        Effects.register((short) 301, "daji", 2);
        Effects.register((short) 302, "gdie", 3);
        Effects.register((short) 303, "up", 4);
        Effects.register((short) 304, "tb", 5);
        game.level.spawnAt(0, 86, 414, (short) 200, 
                (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0, (short) 200);
    }

    // moves a unit by its offset and resolves collisions against the 16px tile map
    void moveUnit(GameObject obj, int type, int index, boolean edgeStop) {
        // dx and dy are the pending offsets, left and right the box's horizontal edges, and x, y
        // the anchor; collisions are probed at y + dy, the feet row after the move.
        int dx = obj.getDx(index);
        int dy = obj.getDy(index);
        int x = obj.getX(index);
        int y = obj.getY(index);
        int left = obj.getX(index) + obj.getBoxX(index);
        int right = obj.getX(index) + obj.getBoxX(index) + obj.getBoxW(index);
        // Three cases by state: the walking and chain states listed (0, 1, 2, 11, 18, 27 to 29, 31
        // to 34) get ground handling below; every other state is handled as airborne here.
        if (StatsStore.getStat(type, index, 0) != 0 && StatsStore.getStat(type, index, 0) != 1
                && StatsStore.getStat(type, index, 0) != 18 && StatsStore.getStat(type, index, 0) != 2
                && StatsStore.getStat(type, index, 0) != 31 && StatsStore.getStat(type, index, 0) != 27
                && StatsStore.getStat(type, index, 0) != 32 && StatsStore.getStat(type, index, 0) != 28
                && StatsStore.getStat(type, index, 0) != 33 && StatsStore.getStat(type, index, 0) != 29
                && StatsStore.getStat(type, index, 0) != 34 && StatsStore.getStat(type, index, 0) != 11) {
            // Precedence makes this (state neither 10 nor 25) or dy <= 0, so the else branch below
            // is state 10 or 25 moving down.
            if (StatsStore.getStat(type, index, 0) != 10 && StatsStore.getStat(type, index, 0) != 25 || dy <= 0) {
                // Only states 5, 6 and 37 moving down test their bottom corners; other airborne
                // states keep their offsets in this pass.
                if ((StatsStore.getStat(type, index, 0) == 5 || StatsStore.getStat(type, index, 0) == 6
                        || StatsStore.getStat(type, index, 0) == 37) && dy > 0) {
                    if (dx >= 0) {
                        // Moving right, the trailing left corner is tested first: on a 1 or 3 the
                        // unit lands at once; if only the leading right corner meets one, the tile
                        // 16 pixels above it decides between blocking and landing.
                        if (Camera.getTile(left + dx, y + dy) != 1
                                && Camera.getTile(left + dx, y + dy) != 3) {
                            if (Camera.getTile(right + dx, y + dy) == 1
                                    || Camera.getTile(right + dx, y + dy) == 3) {
                                // A nonzero tile of 6 or less above the corner stops the
                                // horizontal step and lets the fall continue; a 0 there lets the
                                // unit land on the corner's cell.
                                if (Camera.getTile(right + dx, y + dy - 16) != 0
                                        && Camera.getTile(right + dx, y + dy - 16) <= 6) {
                                    dx = 0;
                                    obj.setOffset(index, (byte) dx, (byte) dy);
                                } else {
                                    StatsStore.setState(obj, type, index, (byte) 7);
                                    // Sets dy so y + dy becomes tileRow(y + dy) * 16 - 1; if
                                    // tileRow gives 6 for y 100 plus dy 10, the target is 95 and
                                    // dy becomes -5. The value then passes a byte cast, which
                                    // holds -128 to 127.
                                    dy = Camera.tileRow((long) (y + dy)) * 16 - 1 - y;
                                    obj.setOffset(index, (byte) dx, (byte) dy);
                                }
                            }
                        } else {
                            StatsStore.setState(obj, type, index, (byte) 7);
                            dy = Camera.tileRow((long) (y + dy)) * 16 - 1 - y;
                            obj.setOffset(index, (byte) dx, (byte) dy);
                        }
                    } else if (dx < 0) {
                        if (Camera.getTile(right + dx, y + dy) != 1
                                && Camera.getTile(right + dx, y + dy) != 3) {
                            if (Camera.getTile(left + dx, y + dy) == 1
                                    || Camera.getTile(left + dx, y + dy) == 3) {
                                if (Camera.getTile(left + dx, y + dy - 16) != 0
                                        && Camera.getTile(left + dx, y + dy - 16) <= 6) {
                                    dx = 0;
                                    obj.setOffset(index, (byte) dx, (byte) dy);
                                } else {
                                    StatsStore.setState(obj, type, index, (byte) 7);
                                    dy = Camera.tileRow((long) (y + dy)) * 16 - 1 - y;
                                    obj.setOffset(index, (byte) dx, (byte) dy);
                                }
                            }
                        } else {
                            StatsStore.setState(obj, type, index, (byte) 7);
                            dy = Camera.tileRow((long) (y + dy)) * 16 - 1 - y;
                            obj.setOffset(index, (byte) dx, (byte) dy);
                        }
                    }
                }
            } else if (Camera.getTile(right, y + dy) == 1 || Camera.getTile(right, y + dy) == 3
                    || Camera.getTile(left, y + dy) == 1 || Camera.getTile(left, y + dy) == 3) {
                // State 10 or 25 moving down onto a 1 or 3 under either corner lands as 11 or 26,
                // with y snapped to tileRow(y + dy) * 16 - 1 and both offsets cleared.
                if (StatsStore.getStat(type, index, 0) == 10) {
                    StatsStore.setState(obj, type, index, (byte) 11);
                } else if (StatsStore.getStat(type, index, 0) == 25) {
                    StatsStore.setState(obj, type, index, (byte) 26);
                }
                obj.setY(index, Camera.tileRow((long) (y + dy)) * 16 - 1);
                dx = 0;
                dy = 0;
                obj.setOffset(index, (byte) dx, (byte) dy);
            }
        } else if (edgeStop) {
            // edgeStop: a horizontal step is cancelled when the cell one pixel below the next
            // position and the cell a further 16 pixels below the leading edge are both 0, so the
            // unit halts at a drop.
            if (dx > 0) {
                if (Camera.getTile(x + dx, y + 1) == 0 && Camera.getTile(right + dx, y + 1 + 16) == 0) {
                    dx = 0;
                    obj.setOffset(index, (byte) dx, (byte) dy);
                }
            } else if (dx < 0 && Camera.getTile(left + dx, y + 1) == 0
                    && Camera.getTile(x + dx, y + 1 + 16) == 0) {
                dx = 0;
                obj.setOffset(index, (byte) dx, (byte) dy);
            }
        } else if (Camera.getTile(left, y + 1) == 0 && Camera.getTile(right, y + 1) == 0
                || Camera.getTile(left, y + 1) == 55 && Camera.getTile(right, y + 1) == 55
                || Camera.getTile(left, y + 1) == 0 && Camera.getTile(right, y + 1) == 55
                || Camera.getTile(left, y + 1) == 55 && Camera.getTile(right, y + 1) == 0) {
            // Walking states with only 0 or 55 under both corners start falling as state 5 and
            // lose their offsets, the same pair test onActionEnd uses for state 16.
            StatsStore.setState(obj, type, index, (byte) 5);
            dx = 0;
            dy = 0;
            obj.setOffset(index, (byte) dx, (byte) dy);
        }
        // Second pass for any move still pending: (dx | dy) is nonzero exactly when either is. It
        // reads the locals, which earlier branches may have zeroed while setting the object's
        // offset.
        if ((dx | dy) != 0) {
            int x1 = obj.getX(index);
            int y1 = obj.getY(index);
            int x2 = obj.getX(index);
            int y2 = obj.getY(index);
            // The four box edges after the move; subtracting dx again gives the column before it,
            // and the bottom uses getH rather than a box height.
            int boxLeft = x1 + (obj.getBoxX(index) + dx);
            int boxRight = x2 + (obj.getBoxX(index) + obj.getBoxW(index) + dx);
            int boxTop = y1 + (obj.getBoxY(index) + dy);
            int boxBottom = y2 + (obj.getBoxY(index) + obj.getH(index) + dy);
            // Rising: a 1 at the top edge over the original columns ends the rise, turning 3 into
            // 5 and 4 into 6, adding dy to y and clearing the offsets; any corner in a 1
            // afterwards keeps only the vertical offset.
            if (dy < 0) {
                if (Camera.getTile(boxLeft - dx, boxTop) == 1 || Camera.getTile(boxRight - dx, boxTop) == 1) {
                    if (StatsStore.getStat(type, index, 0) == 3) {
                        StatsStore.setState(obj, type, index, (byte) 5);
                    } else if (StatsStore.getStat(type, index, 0) == 4) {
                        StatsStore.setState(obj, type, index, (byte) 6);
                    }
                    obj.setY(index, obj.getY(index) + dy);
                    obj.setOffset(index, (byte) 0, (byte) 0);
                }
                if (Camera.getTile(boxLeft, boxBottom) == 1 || Camera.getTile(boxRight, boxBottom) == 1
                        || Camera.getTile(boxLeft, boxTop) == 1 || Camera.getTile(boxRight, boxTop) == 1) {
                    obj.setOffset(index, (byte) 0, (byte) obj.getDy(index));
                }
            } else if (dy > 0) {
                // Falling: a 2 under the right corner, or a 1 with a 2 above, and likewise a 4
                // under the left corner, take the positioned landings below; otherwise a 1 with a
                // 0 above under either corner is plain ground.
                if (Camera.getTile(boxRight, boxBottom) != 2 && (Camera.getTile(boxRight, boxBottom) != 1
                        || Camera.getTile(boxRight, boxBottom - 16) != 2)) {
                    if (Camera.getTile(boxLeft, boxBottom) != 4 && (Camera.getTile(boxLeft, boxBottom) != 1
                            || Camera.getTile(boxLeft, boxBottom - 16) != 4)) {
                        // State 25 lands as 26, 10 as 11, and others as 7 unless guarding is 1 or
                        // attackStage is 4, in which case the state is kept; y snaps to
                        // tileRow(boxBottom) * 16 - 1 and offsets clear.
                        if (Camera.getTile(boxLeft, boxBottom) == 1 && Camera.getTile(boxLeft, boxBottom - 16) == 0
                                || Camera.getTile(boxRight, boxBottom) == 1 && Camera.getTile(boxRight, boxBottom - 16) == 0) {
                            if (StatsStore.getStat(type, index, 0) == 25) {
                                StatsStore.setState(obj, type, index, (byte) 26);
                            } else if (StatsStore.getStat(type, index, 0) == 10) {
                                StatsStore.setState(obj, type, index, (byte) 11);
                            } else if (game.geometry.guarding != 1 && game.geometry.attackStage != 4) {
                                StatsStore.setState(obj, type, index, (byte) 7);
                            }
                            obj.setY(index, Camera.tileRow((long) boxBottom) * 16 - 1);
                            obj.setOffset(index, (byte) 0, (byte) 0);
                        } else if (Camera.getTile(boxLeft, boxBottom) == 1 || Camera.getTile(boxRight, boxBottom) == 1) {
                            // A 1 with something above it acts as a wall: the horizontal part
                            // stops and the vertical part continues.
                            obj.setOffset(index, (byte) 0, (byte) obj.getDy(index));
                        }
                    } else {
                        // Landing on a 4 sets y from the x position inside the 16-pixel cell: with
                        // boxLeft 37 and tileRow 6, y is 96 - 1 + 5 = 100, so y shifts one pixel
                        // per pixel of x; otherwise x snaps to the next cell edge.
                        StatsStore.setState(obj, type, index, (byte) 7);
                        obj.setOffset(index, (byte) 0, (byte) 0);
                        if (Camera.getTile(boxLeft, boxBottom) == 4) {
                            obj.setX(index, boxLeft - obj.getBoxX(index));
                            obj.setY(index, Camera.tileRow((long) boxBottom) * 16 - 1 + (boxLeft - boxLeft / 16 * 16));
                        } else {
                            obj.setX(index, boxLeft / 16 * 16 + 16 - obj.getBoxX(index));
                            obj.setY(index, Camera.tileRow((long) boxBottom) * 16 - 1);
                        }
                    }
                } else {
                    // Landing on a 2 mirrors this: y = (boxBottom / 16 + 1) * 16 - 1 - (boxRight
                    // mod 16); with boxBottom 100 and boxRight 37 that is 112 - 1 - 5 = 106.
                    StatsStore.setState(obj, type, index, (byte) 7);
                    obj.setOffset(index, (byte) 0, (byte) 0);
                    if (Camera.getTile(boxRight, boxBottom) == 2) {
                        obj.setX(index, boxRight + obj.getBoxX(index));
                        obj.setY(index, (boxBottom / 16 + 1) * 16 - 1 - (boxRight - boxRight / 16 * 16));
                        obj.getX(index);
                        obj.getY(index);
                    } else {
                        obj.setX(index, boxRight / 16 * 16 + obj.getBoxX(index));
                        obj.setY(index, Camera.tileRow((long) boxBottom) * 16 - 1);
                    }
                }
            } else if (dx < 0) {
                // Level moves to the left meeting 2 or 4 cells rewrite the vertical offset from
                // the position inside the cell; when no special case applies it becomes plus or
                // minus dx, one pixel vertically per pixel across.
                if (Camera.getTile(boxRight, boxBottom - dx) != 2 && Camera.getTile(boxRight - dx, boxBottom - dy) != 2) {
                    if (Camera.getTile(boxLeft, boxBottom) != 4 && Camera.getTile(boxLeft - dx, boxBottom - dy) != 4) {
                        // Otherwise a 1 at the left edge is a wall and only the horizontal part is
                        // dropped.
                        if (Camera.getTile(boxLeft, boxTop) == 1 || Camera.getTile(boxLeft, boxBottom) == 1) {
                            obj.setOffset(index, (byte) 0, (byte) obj.getDy(index));
                        }
                    } else if (Camera.getTile(boxLeft - dx, boxBottom - dy) == 0 && Camera.getTile(boxLeft, boxBottom + dx) == 4) {
                        // With boxLeft 40 and dx -3, (43 / 16) * 16 is 32, so the vertical offset
                        // becomes -(32 - 40) = 8.
                        obj.setOffset(index, (byte) obj.getDx(index), (byte) -((boxLeft - dx) / 16 * 16 - boxLeft));
                    } else if (Camera.getTile(boxLeft - dx, boxBottom - dy) == 4 && Camera.getTile(boxLeft, boxBottom + dx) == 0) {
                        obj.setOffset(index, (byte) obj.getDx(index), (byte) -(boxLeft - dx - (boxLeft - dx) / 16 * 16));
                    } else {
                        // With dx -3 this gives the offset (-3, -3).
                        obj.setOffset(index, (byte) obj.getDx(index), (byte) obj.getDx(index));
                    }
                } else if (Camera.getTile(boxRight - dx, boxBottom - dy) == 0 && Camera.getTile(boxRight, boxBottom - dx) == 2) {
                    obj.setOffset(index, (byte) obj.getDx(index), (byte) ((boxRight - dx) / 16 * 16 - boxRight));
                } else if (Camera.getTile(boxRight - dx, boxBottom - dy) == 2 && Camera.getTile(boxRight, boxBottom - dx) == 1) {
                    obj.setOffset(index, (byte) obj.getDx(index), (byte) (boxRight - dx - (boxRight - dx) / 16 * 16));
                } else {
                    // With dx -3 this gives the offset (-3, 3).
                    obj.setOffset(index, (byte) obj.getDx(index), (byte) -obj.getDx(index));
                }
            } else if (dx > 0) {
                // Moving right uses the same tests with the corners' roles mirrored; a 1 at the
                // right edge stops the horizontal part.
                if (Camera.getTile(boxRight, boxBottom) != 2 && Camera.getTile(boxRight - dx, boxBottom - dy) != 2) {
                    if (Camera.getTile(boxLeft, boxBottom + dx) != 4 && Camera.getTile(boxLeft - dx, boxBottom - dy) != 4) {
                        if (Camera.getTile(boxRight, boxTop) == 1 || Camera.getTile(boxRight, boxBottom) == 1) {
                            obj.setOffset(index, (byte) 0, (byte) obj.getDy(index));
                        }
                    } else if (Camera.getTile(boxLeft - dx, boxBottom - dy) == 0 && Camera.getTile(boxLeft, boxBottom + dx) == 4) {
                        // With boxLeft 37 the vertical offset is 37 - 32 = 5.
                        obj.setOffset(index, (byte) obj.getDx(index), (byte) (boxLeft - boxLeft / 16 * 16));
                    } else if (Camera.getTile(boxLeft - dx, boxBottom - dy) == 4 && Camera.getTile(boxLeft, boxBottom + dx) == 1) {
                        obj.setOffset(index, (byte) obj.getDx(index), (byte) (boxLeft / 16 * 16 - (boxLeft - dx)));
                    } else {
                        obj.setOffset(index, (byte) obj.getDx(index), (byte) obj.getDx(index));
                    }
                } else if (Camera.getTile(boxRight - dx, boxBottom - dy) == 0 && Camera.getTile(boxRight, boxBottom - dx) == 2) {
                    obj.setOffset(index, (byte) obj.getDx(index), (byte) -(boxRight - boxRight / 16 * 16));
                } else if (Camera.getTile(boxRight - dx, boxBottom - dy) == 2 && Camera.getTile(boxRight, boxBottom - dx) == 0) {
                    obj.setOffset(index, (byte) obj.getDx(index), (byte) -(boxRight / 16 * 16 - (boxRight - dx)));
                } else {
                    obj.setOffset(index, (byte) obj.getDx(index), (byte) -obj.getDx(index));
                }
            }
        }
    }
}
