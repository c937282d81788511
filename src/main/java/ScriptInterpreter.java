/*
 * Runs the commands of an event script, one call at a time. The interpreter owns a ScriptReader
 * built with itself as the command handler, so executeCommand receives each command number and
 * reads that command's arguments from the reader by position (getCodeAt for ints, getArgAt for
 * strings). Commands that span several calls return false until a counter or a state field on
 * game.geometry reaches its final value, and then return true. Most commands act on the shared
 * game.geometry fields, the static GameScreen fields and the objects that resolveTarget selects. A
 * script is started through loadScript and pushString, and close must come last because it drops
 * the canvas reference.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import engine.core.res.data.Dice;
import engine.core.res.data.ResourceScript;
import engine.core.script.ScriptCommandHandler;

/**
 * Passes itself to its own ScriptReader in the constructor, so the reader's command callbacks
 * arrive in executeCommand.
 */
public class ScriptInterpreter implements ScriptCommandHandler {
   /**
    * Created in the constructor. Every command reads its arguments from here by fixed position,
    * starting at 0 for each command.
    */
   public engine.core.script.ScriptReader script;
   public byte state;
   public boolean ready;
   boolean paused = false;
   GameCanvas game;
   int stringIndex = 0;
   /**
    * Shared by nextScriptInt and nextScriptString, so an int read and a string read both advance
    * this one position.
    */
   int intIndex = 0;
   int frameCount = 0;
   /**
    * Static, so it is shared by every instance. Within this class it is only ever set to false: in
    * the constructor, in close and in reset.
    */
   static boolean active = false;
   int timer = 0;
   /**
    * Set only by command 7, from its int codes 1 and 2.
    */
   int pendingX = 0;
   int counter = 0;
   int pendingY = 0;

   /**
    * Command 3 calls this after switching chapters, so the interpreter goes back to state 0 with
    * ready set.
    */
   public void resetState() {
      this.state = 0;
      this.ready = true;
   }

   /**
    * After this, any command or resolveTarget call that touches game throws a
    * NullPointerException, so nothing may run after close.
    */
   public void close() {
      this.script.release();
      active = false;
      this.game = null;
   }

   private int nextScriptInt() {
      return this.script.getCodeAt(this.intIndex++);
   }

   private String nextScriptString() {
      return this.script.getArgAt(this.intIndex++);
   }

   // Runs one step of a script command; returns true once the command has finished.
   public boolean executeCommand(int command) {
      // Command 0 is a two-call text box. The first call shows string argument 0 at x 12, y H/4,
      // with width W-24 and height 3H/4-80, and sets introState to 1. For example, with H 320 the
      // box starts at y 80 and is 160 tall. The command then returns false until introState is
      // moved to 2 somewhere else; it then clears introState and finishes.
      if (command == 0) {
         if (this.game.geometry.introState == 0) {
            this.game.gameScene.showText(this.script.getArgAt(0), 12, GameCanvas.screenHeight / 4, GameCanvas.screenWidth - 24, 3 * GameCanvas.screenHeight / 4 - 80);
            this.game.geometry.introState = 1;
         } else if (this.game.geometry.introState == 2) {
            this.game.geometry.introState = 0;
            return true;
         }
      } else if (command == 8) {
         // Command 8 sets the level flag numbered by code 0 and finishes at once.
         GameCanvas.level.setFlag(this.script.getCodeAt(0));
         return true;
      } else if (command == 14) {
         // Command 14 uses code 0 as a target id for 0, 1, 2 or 4. It copies that id into cameraX
         // and puts the target's index for code 1 into counter. For example, codes (2, 7) give
         // cameraX 2 and counter stage.lookup(7). An id of 3 or any other value changes neither
         // field, but the command still finishes.
         if (this.script.getCodeAt(0) == 0) {
            GameScreen.cameraX = 0;
            GameScreen.counter = this.resolveTarget(this.script.getCodeAt(0)).lookup((short)this.script.getCodeAt(1));
         } else if (this.script.getCodeAt(0) == 1) {
            GameScreen.cameraX = 1;
            GameScreen.counter = this.resolveTarget(this.script.getCodeAt(0)).lookup((short)this.script.getCodeAt(1));
         } else if (this.script.getCodeAt(0) == 2) {
            GameScreen.cameraX = 2;
            GameScreen.counter = this.resolveTarget(this.script.getCodeAt(0)).lookup((short)this.script.getCodeAt(1));
         } else if (this.script.getCodeAt(0) == 4) {
            GameScreen.cameraX = 4;
            GameScreen.counter = this.resolveTarget(this.script.getCodeAt(0)).lookup((short)this.script.getCodeAt(1));
         }

         return true;
      } else if (command != 2) {
         if (command == 21) {
            this.game.geometry.setMode(this.script.getCodeAt(0));
            this.game.gameScene.startTransition();
            return true;
         } else if (command == 4) {
            // Command 4 uses code 0 as the target and code 1 as the script id, which lookup turns
            // into that target's index. It moves the object to codes 2 and 3. It also sets a state
            // from codes 4 and 5, but only when code 5 is nonzero.
            this.resolveTarget(this.script.getCodeAt(0)).setPosition(this.resolveTarget(this.script.getCodeAt(0)).lookup((short)this.script.getCodeAt(1)), this.script.getCodeAt(2), this.script.getCodeAt(3));
            if (this.script.getCodeAt(5) != 0) {
               StatsStore.setStateWith(this.resolveTarget(this.script.getCodeAt(0)), this.script.getCodeAt(0), this.resolveTarget(this.script.getCodeAt(0)).lookup((short)this.script.getCodeAt(1)), (byte)this.script.getCodeAt(4), (byte)this.script.getCodeAt(5));
            }

            return true;
         } else if (command == 15) {
            // Commands 15 and 12 do nothing and finish immediately.
            return true;
         } else if (command == 10) {
            this.game.geometry.dialogOn = 1;
            return true;
         } else if (command == 11) {
            this.game.geometry.dialogOn = 0;
            return true;
         } else if (command == 6) {
            // Command 6 applies a pose from codes 1 and 2 on every call. It finishes only when
            // level object 0 stands in column code 3 and row code 4. At that point it sets that
            // object's state to code 5. Until then it returns false, so the pose is applied again
            // on each call.
            StatsStore.applyPose(this.resolveTarget(this.script.getCodeAt(0)), this.script.getCodeAt(0), (byte)this.script.getCodeAt(1), (byte)this.script.getCodeAt(2));
            if (engine.scene.Camera.getCameraCol(GameCanvas.level.getX(0)) == this.script.getCodeAt(3) && engine.scene.Camera.tileRow(GameCanvas.level.getY(0)) == this.script.getCodeAt(4)) {
               StatsStore.setState(GameCanvas.level, 3, 0, (byte)this.script.getCodeAt(5));
               return true;
            }
         } else if (command == 29) {
            // Spawns kind 301 at level object 0's x, a third of its box height above its y. For
            // example, a box height of 30 gives y-10.
            this.game.grid.spawn(GameCanvas.level.getX(0), GameCanvas.level.getY(0) - GameCanvas.level.getBoxH(0) / 3, (short)301, (byte)0, (byte)0, true, "", (byte)0, (byte)0, (byte)4, (short)0);
            return true;
         } else if (command == 28) {
            GameCanvas.level.setTile(0, this.script.getCodeAt(0), this.script.getCodeAt(1));
            return true;
         } else if (command == 25) {
            // Command 25 takes exactly 24 calls, counted in phaseCount. Call 1 sets
            // GameScreen.state to 19. Calls 2 to 23 return false. Call 24 clears the counters,
            // switches to mode 1 and starts a transition.
            ++this.game.geometry.phaseCount;
            if (this.game.geometry.phaseCount == 1) {
               GameScreen.state = 19;
               this.game.geometry.idleTicks = 0;
               this.game.geometry.actionTicks = 0;
            } else if (this.game.geometry.phaseCount == 24) {
               this.game.geometry.phaseState = 0;
               this.game.geometry.idleTicks = 0;
               this.game.geometry.actionTicks = 0;
               GameScreen.state = 0;
               this.game.geometry.phaseCount = 0;
               this.game.geometry.setMode(1);
               this.game.gameScene.startTransition();
               return true;
            }
         } else if (command == 24) {
            // Command 24 takes exactly 32 calls. Call 1 loads and starts the commerce script with
            // code 0 as its argument. Call 24 moves phaseState to 2. Call 32 clears everything and
            // finishes.
            ++this.game.geometry.phaseCount;
            if (this.game.geometry.phaseCount == 1) {
               GameScreen.state = 15;

               try {
                  this.game.gameScene.script = new ResourceScript("/commerce0.bin");
                  this.game.gameScene.script.start(5, 3, false);
               } catch (IOException e) {
               }

               // If the ResourceScript constructor throws, the assignment above never happens, so
               // the previous gameScene.script receives this argument.
               this.game.gameScene.script.setArg(this.script.getCodeAt(0));
               this.game.geometry.idleTicks = 0;
               this.game.geometry.actionTicks = 0;
            } else if (this.game.geometry.phaseCount == 24) {
               if (this.script.getCodeAt(0) == 9) {
                  // Only the code-9 case costs gold, by the Dice.roll(9, 3) amount.
                  this.game.gameScene.actions.setGold(this.game.gameScene.actions.getGold() - Dice.roll(9, 3));
               }

               this.game.geometry.phaseState = 2;
               this.game.geometry.idleTicks = 0;
               this.game.geometry.actionTicks = 0;
            } else if (this.game.geometry.phaseCount == 32) {
               this.game.geometry.phaseState = 0;
               this.game.geometry.idleTicks = 0;
               this.game.geometry.actionTicks = 0;
               GameScreen.state = 0;
               this.game.geometry.phaseCount = 0;
               return true;
            }
         } else if (command == 16) {
            // Ends with cameraX 3 and counter 0, the same values command 1 sets.
            GameScreen.cameraX = -1;
            GameScreen.counter = -1;
            GameScreen.cameraX = 3;
            GameScreen.counter = 0;
            return true;
         } else {
            if (command == 39) {
               // Command 39 stores code 0 as eqState. A value of 0 also resets selectedIndex to 0.
               this.game.geometry.eqState = this.script.getCodeAt(0);
               if (this.game.geometry.eqState == 0) {
                  this.game.geometry.selectedIndex = 0;
               }

               return true;
            } else if (command == 38) {
               this.resolveTarget(this.script.getCodeAt(0)).setFacing(this.resolveTarget(this.script.getCodeAt(0)).lookup((short)this.script.getCodeAt(1)), (byte)this.script.getCodeAt(2));
               return true;
            } else if (command == 9) {
               // Command 9 handles the special code 25 by removing the looked-up object. Any other
               // code 2 becomes a state set from codes 2 and 3.
               if (this.script.getCodeAt(2) == 25) {
                  this.resolveTarget(this.script.getCodeAt(0)).setRemoved(this.resolveTarget(this.script.getCodeAt(0)).lookup((short)this.script.getCodeAt(1)), true);
               } else {
                  StatsStore.setStateWith(this.resolveTarget(this.script.getCodeAt(0)), this.script.getCodeAt(0), this.resolveTarget(this.script.getCodeAt(0)).lookup((short)this.script.getCodeAt(1)), (byte)this.script.getCodeAt(2), (byte)this.script.getCodeAt(3));
               }

               return true;
            } else if (command == 13) {
               this.game.geometry.colorR = this.script.getCodeAt(0);
               this.game.geometry.colorG = this.script.getCodeAt(1);
               this.game.geometry.colorB = this.script.getCodeAt(2);
               return true;
            } else if (command == 33) {
               // Command 33 works like command 0 but places its box near the top (y 10, height
               // H-70). It finishes only after bgState is moved to 2 elsewhere.
               if (this.game.geometry.bgState == 0) {
                  this.game.gameScene.showText(this.script.getArgAt(0), 12, 10, GameCanvas.screenWidth - 24, GameCanvas.screenHeight - 70);
                  this.game.geometry.bgState = 1;
               } else if (this.game.geometry.bgState == 2) {
                  this.game.geometry.bgState = 0;
                  if (this.script.getCodeAt(1) == 2) {
                  }

                  return true;
               }
            } else if (command == 3) {
               // Command 3 loads chapter code 0 in three steps: it sets the chapter, loads that
               // chapter's entry from /mission.dat and saves the chapter. It then resets this
               // interpreter's state.
               engine.core.app.Controller.setChapter(this.script.getCodeAt(0), (byte)1);
               engine.core.app.Controller.loadFile("/mission.dat", this.script.getCodeAt(0));
               engine.core.app.Controller.saveChapter(this.script.getCodeAt(0));
               this.resetState();
               return true;
            } else if (command == 1) {
               // Command 1 unpauses the game, sets cameraX to 3 and counter to 0, and clears the
               // reader's strings.
               this.game.geometry.setPaused(false);
               GameScreen.cameraX = 3;
               GameScreen.counter = 0;
               this.script.clearStrings();
               return true;
            } else if (command == 12) {
               return true;
            } else if (command == 22) {
               // Command 22 takes 16 calls. busy stays 1 from call 1 until call 16. Call 10 resets
               // the game and sets phaseState to 17.
               ++this.game.geometry.stepCount;
               if (this.game.geometry.stepCount == 1) {
                  GameScreen.state = 1;
                  this.game.geometry.busy = 1;
                  this.game.geometry.idleTicks = 0;
                  this.game.geometry.actionTicks = 0;
               } else if (this.game.geometry.stepCount == 10) {
                  this.game.gameScene.resetGame();
                  this.game.geometry.phaseState = 17;
                  this.game.geometry.idleTicks = 0;
                  this.game.geometry.actionTicks = 0;
               } else if (this.game.geometry.stepCount == 16) {
                  this.game.geometry.phaseState = 0;
                  this.game.geometry.idleTicks = 0;
                  this.game.geometry.actionTicks = 0;
                  GameScreen.state = 0;
                  this.game.geometry.stepCount = 0;
                  this.game.geometry.busy = 0;
                  return true;
               }
            } else if (command == 23) {
               // Command 23 takes 24 calls. Call 1 starts an animation and sets the slot and
               // phase. Call 16 changes stats. Call 24 clears the counters and finishes.
               ++this.game.geometry.stepCount;
               if (this.game.geometry.stepCount == 1) {
                  GameScreen.state = 9;
                  this.game.gameScene.actions.startAnim(1, 4, false);
                  this.game.gameScene.actions.setSlot(2);
                  this.game.gameScene.actions.setPhase(3);
                  this.game.geometry.idleTicks = 0;
                  this.game.geometry.actionTicks = 0;
               } else if (this.game.geometry.stepCount == 16) {
                  this.game.geometry.stats[2] = 110;
                  this.game.geometry.stats[3] = 24;
                  // Capped at 99. For example, 97 plus 5 is 102, which is stored as 99.
                  this.game.geometry.stats[5] += 5;
                  if (this.game.geometry.stats[5] > 99) {
                     this.game.geometry.stats[5] = 99;
                  }

                  this.game.geometry.idleTicks = 0;
                  this.game.geometry.actionTicks = 0;
               } else if (this.game.geometry.stepCount == 24) {
                  this.game.geometry.phaseState = 0;
                  this.game.geometry.idleTicks = 0;
                  this.game.geometry.actionTicks = 0;
                  GameScreen.state = 0;
                  this.game.geometry.stepCount = 0;
                  this.game.geometry.busy = 0;
                  return true;
               }
            } else {
               if (command == 34) {
                  this.game.gameScene.actions.addItem(this.script.getCodeAt(0), 1);
                  return true;
               } else if (command == 5) {
                  // Unlike command 4, code 1 is passed straight through as the index, without
                  // going through lookup.
                  StatsStore.setStateWith(this.resolveTarget(this.script.getCodeAt(0)), this.script.getCodeAt(0), this.script.getCodeAt(1), (byte)this.script.getCodeAt(2), (byte)this.script.getCodeAt(3));
                  return true;
               } else if (command == 17) {
                  // Command 17 grants item 70 and 5000 gold, then switches to mode 1.
                  this.game.gameScene.actions.addItem(70, 1);
                  this.game.gameScene.actions.setGold(this.game.gameScene.actions.getGold() + 5000);
                  this.game.geometry.setMode(1);
                  this.game.gameScene.startTransition();
                  return true;
               } else if (command == 19) {
                  // Command 19 shows string argument 0 in the dialog box on its first call and
                  // sets hintState and hintStep to 1.
                  if (this.game.geometry.hintState == 0) {
                     this.game.gameScene.showText(this.script.getArgAt(0), GameRenderer.dialogX + 8, GameRenderer.dialogY + 88, 160, 65);
                     this.game.geometry.hintState = 1;
                     this.game.geometry.hintStep = 1;
                  }

                  // This runs in the same call as the display step. Since that step just set
                  // hintStep to 1, the command needs at least two calls. It finishes once hintStep
                  // is 2. The reward depends on code 1. Value 1 moves item 23 from the inventory
                  // into equipment slot 0. Value 2 raises a stat and the streak. Value 3 gives
                  // 30000 gold. Value 4 gives item 11. Any value above 100 is added as gold, so
                  // 250 gives 250 gold. Other values, such as 0 or 50, give nothing.
                  if (this.game.geometry.hintStep == 2) {
                     this.game.geometry.hintState = 0;
                     this.game.geometry.hintStep = 0;
                     if (this.script.getCodeAt(1) == 1) {
                        this.game.gameScene.actions.removeItem(23, 1);
                        this.game.geometry.equipment[0] = 23;
                        this.game.geometry.hasItem = 1;
                        this.game.geometry.itemTimer = 45;
                     } else if (this.script.getCodeAt(1) == 3) {
                        this.game.gameScene.actions.setGold(this.game.gameScene.actions.getGold() + 30000);
                     } else if (this.script.getCodeAt(1) == 2) {
                        StatsStore.setStatValue(3, 0, Dice.roll(9, 6), StatsStore.getStatValue(3, 0, Dice.roll(9, 6)) + Dice.roll(9, 7));
                        this.game.geometry.streak = this.game.geometry.streak + Dice.roll(9, 7);
                     } else if (this.script.getCodeAt(1) == 4) {
                        this.game.gameScene.actions.addItem(11, 1);
                     } else if (this.script.getCodeAt(1) > 100) {
                        this.game.gameScene.actions.setGold(this.game.gameScene.actions.getGold() + this.script.getCodeAt(1));
                     }

                     return true;
                  }
               } else {
                  if (command == 36) {
                     // Finishes only while helpShown is 0. Once helpShown is nonzero, every call
                     // returns false until something else clears it.
                     if (this.game.geometry.helpShown == 0) {
                        this.game.geometry.helpShown = 1;
                        return true;
                     }
                  } else if (command == 26) {
                     if (this.game.geometry.optState == 0) {
                        // Commands 26, 37, 27 and 20 index helpTexts by code 0 minus 24. So code
                        // 24 shows helpTexts[0], and a code below 24 throws
                        // ArrayIndexOutOfBoundsException. Command 26 finishes once optState
                        // reaches 3.
                        this.game.gameScene.showText(this.game.gameScene.helpTexts[this.script.getCodeAt(0) - 24], GameRenderer.dialogX + 8, GameRenderer.dialogY + 88, 160, 65);
                        this.game.geometry.optState = 1;
                        this.game.geometry.optDelay = 0;
                     }

                     if (this.game.geometry.optState == 3) {
                        this.game.geometry.optState = 0;
                        this.game.geometry.optDelay = 0;
                        return true;
                     }
                  } else if (command == 37) {
                     // Command 37 finishes once noticeState reaches 2. It uses the same optDelay
                     // field as command 26.
                     if (this.game.geometry.noticeState == 0) {
                        this.game.gameScene.showText(this.game.gameScene.helpTexts[this.script.getCodeAt(0) - 24], GameRenderer.dialogX + 8, GameRenderer.dialogY + 88, 160, 65);
                        this.game.geometry.noticeState = 1;
                        this.game.geometry.optDelay = 0;
                     }

                     if (this.game.geometry.noticeState == 2) {
                        this.game.geometry.noticeState = 0;
                        this.game.geometry.optDelay = 0;
                        return true;
                     }
                  } else if (command == 27) {
                     // Command 27 finishes once choiceStep reaches 2. It resets actionTicks both
                     // when it starts and when it ends.
                     if (this.game.geometry.choiceState == 0) {
                        this.game.gameScene.showText(this.game.gameScene.helpTexts[this.script.getCodeAt(0) - 24], GameRenderer.dialogX + 8, GameRenderer.dialogY + 88, 160, 65);
                        this.game.geometry.choiceState = 1;
                        this.game.geometry.choiceStep = 1;
                        this.game.geometry.actionTicks = 0;
                     }

                     if (this.game.geometry.choiceStep == 2) {
                        this.game.geometry.choiceState = 0;
                        this.game.geometry.choiceStep = 0;
                        this.game.geometry.actionTicks = 0;
                        return true;
                     }
                  } else if (command == 35) {
                     // Commands 35 and 30 show string argument 0 at dialogY+91. Each finishes once
                     // its own state field reaches 3.
                     if (this.game.geometry.txState == 0) {
                        this.game.gameScene.showText(this.script.getArgAt(0), GameRenderer.dialogX + 8, GameRenderer.dialogY + 91, 160, GameRenderer.dialogHeight);
                        this.game.geometry.txState = 1;
                     } else if (this.game.geometry.txState == 3) {
                        this.game.geometry.txState = 0;
                        return true;
                     }
                  } else if (command == 30) {
                     if (this.game.geometry.fxState == 0) {
                        this.game.gameScene.showText(this.script.getArgAt(0), GameRenderer.dialogX + 8, GameRenderer.dialogY + 91, 160, GameRenderer.dialogHeight);
                        this.game.geometry.fxState = 1;
                     } else if (this.game.geometry.fxState == 3) {
                        this.game.geometry.fxState = 0;
                        return true;
                     }
                  } else if (command == 32) {
                     // Commands 32 and 31 clear and set lockInput.
                     this.game.geometry.lockInput = 0;
                     return true;
                  } else if (command == 31) {
                     this.game.geometry.lockInput = 1;
                     return true;
                  } else if (command == 18) {
                     // Command 18 counts calls only while sceneState is 0. Call 1 sets
                     // GameScreen.state to 8 and turns the card on. Call 30 shows a random
                     // message, grants items and sets sceneState to 1. After that, calls neither
                     // count nor finish until sceneState is moved to 2 elsewhere.
                     if (this.game.geometry.sceneState == 0) {
                        ++this.game.geometry.phaseCount;
                        if (this.game.geometry.phaseCount == 1) {
                           GameScreen.state = 8;
                           this.game.gameScene.actions.startAnim(5, 3, false);
                           this.game.gameScene.actions.setSlot(0);
                           this.game.geometry.cardOn = 1;
                           this.game.geometry.idleTicks = 0;
                           this.game.geometry.actionTicks = 0;
                        } else if (this.game.geometry.phaseCount == 30) {
                           this.game.geometry.phaseState = 15;
                           this.game.gameScene.showText(this.game.geometry.messages[Dice.roll(70, 3)], GameRenderer.dialogX + 8, GameRenderer.dialogY + 48, 160, 124);
                           this.game.geometry.idleTicks = 0;
                           this.game.geometry.actionTicks = 0;
                           this.game.gameScene.actions.addItem(14, 1);
                           this.game.gameScene.actions.addItem(0, 3);
                           this.game.gameScene.actions.addItem(3, 3);
                           this.game.gameScene.actions.addItem(23, 1);
                           this.game.gameScene.actions.addItem(6, 1);
                           // Swaps the item 70 that command 17 grants for item 71.
                           this.game.gameScene.actions.removeItem(70, 1);
                           this.game.gameScene.actions.addItem(71, 1);
                           this.game.gameScene.actions.startAnim(5, 3, false);
                           this.game.gameScene.actions.setSlot(0);
                           this.game.geometry.sceneState = 1;
                        }
                     } else if (this.game.geometry.sceneState == 2) {
                        this.game.geometry.phaseState = 0;
                        this.game.geometry.idleTicks = 0;
                        this.game.geometry.actionTicks = 0;
                        GameScreen.state = 0;
                        this.game.geometry.phaseCount = 0;
                        this.game.geometry.cardOn = 0;
                        return true;
                     }
                  } else if (command == 20) {
                     // Command 20 shows a help text near the bottom, at y H-64. Command 7 uses the
                     // same endActive and endStep fields. Each of them finishes once endStep
                     // reaches 2.
                     if (this.game.geometry.endActive == 0) {
                        this.game.gameScene.showText(this.game.gameScene.helpTexts[this.script.getCodeAt(0) - 24], 12, GameCanvas.screenHeight - 64, GameCanvas.screenWidth - 24, GameRenderer.dialogHeight);
                        this.game.geometry.endActive = 1;
                        this.game.geometry.endStep = 1;
                     }

                     if (this.game.geometry.endStep == 2) {
                        this.game.geometry.endActive = 0;
                        this.game.geometry.endStep = 0;
                        return true;
                     }
                  } else if (command == 7) {
                     if (this.game.geometry.endActive == 0) {
                        // Command 7 shows string argument 0 instead of a help text, at y H-62. It
                        // also keeps codes 1 and 2 in pendingX and pendingY.
                        this.game.gameScene.showText(this.script.getArgAt(0), 12, GameCanvas.screenHeight - 62, GameCanvas.screenWidth - 24, GameRenderer.dialogHeight);
                        this.pendingX = this.script.getCodeAt(1);
                        this.pendingY = this.script.getCodeAt(2);
                        this.game.geometry.endActive = 1;
                        this.game.geometry.endStep = 1;
                     }

                     if (this.game.geometry.endStep == 2) {
                        System.out.println("dev_endhead?????????????");
                        this.game.geometry.endActive = 0;
                        this.game.geometry.endStep = 0;
                        return true;
                     }
                  }
               }
            }
         }
      } else {
         // Command 2 waits using the static GameRenderer.loopCount. A code 0 of N takes N+1 calls.
         // For example, with N 3 the counts 1, 2 and 3 return false, and count 4 resets the
         // counter to 0 and finishes.
         ++GameRenderer.loopCount;
         if (GameRenderer.loopCount > this.script.getCodeAt(0)) {
            GameRenderer.loopCount = 0;
            return true;
         }
      }

      // Reached by every unfinished multi-call command and by any command number not handled
      // above. An unknown command therefore never finishes.
      return false;
   }

   /**
    * Clears both argument cursors, counter, timer and the static flag. state and ready are left
    * unchanged.
    */
   public void reset() {
      this.stringIndex = 0;
      this.counter = 0;
      this.intIndex = 0;
      active = false;
      this.timer = 0;
   }

   /**
    * The script is opened before the text is pushed. A failed open is only printed, so the text is
    * still pushed.
    */
   public void loadAndRun(String path, String text) {
      this.loadScript(path);
      this.pushString(text);
   }

   // Starts the event script /script/SCRIPT.txt that a finished task names, with ARG as its string parameter.
   public void assign(int script, int arg) {
      // For example, assign(12, 3) opens /script/12.txt and pushes "3".
      this.loadAndRun("/script/" + script + ".txt", String.valueOf(arg));
   }

   public void loadScript(String path) {
      try {
         // Any exception is printed and swallowed, so the caller cannot tell that the open failed.
         this.script.openScript(path);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public void renderFrame(Graphics graphics) {
      // Draws nothing with graphics; it only counts frames.
      ++this.frameCount;
   }

   public void handleEvent(int event) {
   }

   public ScriptInterpreter(GameCanvas game) {
      // Passes this object as the reader's command handler, then starts the reader unpaused.
      this.script = new engine.core.script.ScriptReader(this, false, 3, 5, 5);
      this.game = game;
      this.script.setPaused(false);
      active = false;
   }

   public void addString(String text) {
      this.script.addString(text);
   }

   public void processString(String text) {
      this.script.parseString(text);
   }

   /**
    * Returns true whatever the reader does with the text.
    */
   public boolean pushString(String text) {
      this.script.pushString(text);
      return true;
   }

   /**
    * Reads through stringIndex from the reader's int list. This is separate from the getCodeAt
    * positions that nextScriptInt reads.
    */
   private int nextArgInt() {
      return this.script.getIntAt(this.stringIndex++);
   }

   private String nextArgString() {
      return this.script.getStringAt(this.stringIndex++);
   }

   // The argument is ignored: the index always goes back to zero and zero is returned.
   public int resetStringIndex(int index) {
      int previous = 0;
      this.stringIndex = 0;
      return previous;
   }

   // Maps a script target id to the game object it addresses.
   engine.scene.GameObject resolveTarget(int target) {
      // Ids 0 to 4 map to board, panel, stage, the static level and grid. Any other id returns
      // null. Callers call lookup on the result directly, so an unknown target id in a script
      // throws a NullPointerException.
      if (target == 0) {
         return this.game.board;
      } else if (target == 1) {
         return this.game.panel;
      } else if (target == 2) {
         return this.game.stage;
      } else if (target == 3) {
         return GameCanvas.level;
      } else {
         return target == 4 ? this.game.grid : null;
      }
   }
}
