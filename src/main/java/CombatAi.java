/*
 * Runs the per-frame behaviour of an indexed pool of scene objects and settles combat between them
 * and two other groups: level object 0 and the entries of game.panel. For each index, update sets
 * a velocity by type or subtype, applies this object's outgoing hits to panel entries
 * (performAttacks), then may apply an incoming hit to level object 0 (attemptAttack), and finally
 * steps the object. onActionEnd runs when an object's action finishes and removes it once it
 * leaves the camera view, or spawns follow-up objects and changes scene state. All results go
 * through shared state: StatsStore tables, and game.geometry's popup ring buffer, HP bar fields,
 * experience and flags.
 */
import engine.core.app.Controller;
import engine.scene.Camera;
import engine.scene.GameObject;

public class CombatAi extends GameObject
{
    /**
     * Canvas whose geometry, panel and grid hold the shared combat state that every method here
     * reads and writes.
     */
    private GameCanvas game;

    public CombatAi(boolean active, GameCanvas game)
    {
        super(active);
        this.game = game;
    }

    public void onEnter()
    {
    }

    public void onExit()
    {
    }

    public void onReset()
    {
    }

    /**
     * Order matters: velocities are set first, then both hit checks run against the current
     * positions, and only then does step move the object, so a hit is judged on where the object
     * was at the start of the frame.
     */
    public void update(int idx)
    {
        // Subtypes 49 and 50 fall diagonally at 8 per frame: direction 0 gives dx -10, any other
        // direction gives dx 10.
        if (getSubType(idx) == 50 || getSubType(idx) == 49)
        {
            if (getDirection(idx) == 0)
            {
                setVelocity(idx, (byte)-10, (byte)8);
            }
            else
            {
                setVelocity(idx, (byte)10, (byte)8);
            }
        }
        // the skill-2 shadow (200) runs off the screen the way its variant points (0 left, 1 right), as onActionEnd expects
        if (getType(idx) == 200)
        {
            // Any variant other than 0 moves at +12, not only variant 1.
            setVelocity(idx, (byte)(getVariant(idx) == 0 ? -12 : 12), (byte)0);
        }
        if (getType(idx) == 303)
        {
            // Type 303 copies level object 0's velocity and adds its own dy, so it rides along
            // with that object; for example level dx 3, dy -2 and own dy 1 give (3, -1).
            setVelocity(idx, (byte)GameCanvas.level.getDx(0), (byte)(GameCanvas.level.getDy(0) + getDy(idx)));
        }
        // performAttacks returns at once for removed objects, so a removed index deals no outgoing
        // damage.
        performAttacks(idx);
        // attemptAttack runs only while actedFlag is 0, level object 0's action (StatsStore 3, 0,
        // field 0) is not 20 to 23, and the game is not paused. Once a damaging hit sets actedFlag
        // to 1, no object reaches attemptAttack again until actedFlag returns to 0.
        if (this.game.geometry.actedFlag == 0 && StatsStore.getAction(3, 0, 0) != 21 && StatsStore.getAction(3, 0, 0) != 22 && StatsStore.getAction(3, 0, 0) != 23 && StatsStore.getAction(3, 0, 0) != 20 && !this.game.geometry.isPaused())
        {
            attemptAttack(idx);
        }
        step(idx);
    }

    /**
     * Checks are tried in this order and the first match wins, so a type-21 object with subtype 49
     * uses the type-21 rule, not the subtype rule.
     */
    public void onActionEnd(int idx)
    {
        if (getType(idx) == 21)
        {
            // Example with camera x 100, screen width 240 and object width 16: the object is
            // removed at x >= 356 or x <= -140.
            if (getX(idx) >= Camera.getX() + GameCanvas.screenWidth + getWidth(idx) || getX(idx) <= Camera.getX() - GameCanvas.screenWidth)
            {
                setRemoved(idx, true);
            }
        }
        else if (getSubType(idx) == 50 || getSubType(idx) == 49)
        {
            // Variant 0 is removed once it is a full width past the left edge or one height below
            // the screen. Variant 1 is removed past the right edge or two screen heights down.
            // Other variants are never removed by this rule.
            if (getVariant(idx) == 0)
            {
                if (getX(idx) <= Camera.getX() - getWidth(idx) || getY(idx) >= Camera.getY() + GameCanvas.screenHeight + getHeight(idx))
                {
                    setRemoved(idx, true);
                }
            }
            else if (getVariant(idx) == 1 && (getX(idx) >= Camera.getX() + GameCanvas.screenWidth + getWidth(idx) || getY(idx) >= Camera.getY() + GameCanvas.screenHeight + GameCanvas.screenHeight + getHeight(idx)))
            {
                setRemoved(idx, true);
            }
        }
        else if (getSubType(idx) == 52)
        {
            // Subtype 52 goes once above the top of the view. Subtype 53 goes once below the
            // bottom.
            if (getY(idx) < Camera.getY())
            {
                setRemoved(idx, true);
            }
        }
        else if (getSubType(idx) == 53)
        {
            if (getY(idx) > Camera.getY() + GameCanvas.screenHeight)
            {
                setRemoved(idx, true);
            }
        }
        else if (getType(idx) == 200)
        {
            // Same bounds as subtypes 49 and 50, except that variant 0 also allows two screen
            // heights below before removal.
            if (getVariant(idx) == 0)
            {
                if (getX(idx) <= Camera.getX() - getWidth(idx) || getY(idx) >= Camera.getY() + GameCanvas.screenHeight + GameCanvas.screenHeight + getHeight(idx))
                {
                    setRemoved(idx, true);
                }
            }
            else if (getVariant(idx) == 1 && (getX(idx) >= Camera.getX() + GameCanvas.screenWidth + getWidth(idx) || getY(idx) >= Camera.getY() + GameCanvas.screenHeight + GameCanvas.screenHeight + getHeight(idx)))
            {
                setRemoved(idx, true);
            }
        }
        else if (getType(idx) == 300)
        {
            if (getVariant(idx) == 3)
            {
                // Parks panel entry effectIndex 40 pixels below the visible area.
                this.game.panel.setY(this.game.geometry.effectIndex, Camera.getY() + GameCanvas.screenHeight + 40);
                // Both spawns put a type-300 object at level object 0's position. They differ only
                // in the boolean argument, which is true only when field 1 of level object 0's
                // action is 2.
                if (StatsStore.getAction(3, 0, 1) == 2)
                {
                    this.game.grid.spawn(GameCanvas.level.getX(0), GameCanvas.level.getY(0), (short)300, (byte)0, (byte)0, true, "", (byte)4, (byte)0, (byte)3, (short)0);
                }
                else
                {
                    this.game.grid.spawn(GameCanvas.level.getX(0), GameCanvas.level.getY(0), (short)300, (byte)0, (byte)0, false, "", (byte)4, (byte)0, (byte)3, (short)0);
                }
            }
            else if (getVariant(idx) == 4)
            {
                if (StatsStore.getAction(3, 0, 1) == 2)
                {
                    // When action field 1 is 2, the effectIndex entry goes one level-object width
                    // to the left, half its height up, and gets state (1, 2). Otherwise it goes
                    // one width to the right with state (1, 3). In both cases it becomes the
                    // selected unit.
                    this.game.panel.setPosition(this.game.geometry.effectIndex, GameCanvas.level.getX(0) - GameCanvas.level.getWidth(0), GameCanvas.level.getY(0) - GameCanvas.level.getHeight(0) / 2);
                    StatsStore.setStateWith(this.game.panel, 1, this.game.geometry.effectIndex, (byte)1, (byte)2);
                    this.game.geometry.selectedUnit = this.game.geometry.effectIndex;
                }
                else
                {
                    this.game.panel.setPosition(this.game.geometry.effectIndex, GameCanvas.level.getX(0) + GameCanvas.level.getWidth(0), GameCanvas.level.getY(0) - GameCanvas.level.getHeight(0) / 2);
                    StatsStore.setStateWith(this.game.panel, 1, this.game.geometry.effectIndex, (byte)1, (byte)3);
                    this.game.geometry.selectedUnit = this.game.geometry.effectIndex;
                }
            }
            // Every type-300 object is removed when its action ends, whatever its variant.
            setRemoved(idx, true);
        }
        else if (getType(idx) == 304)
        {
            // Type 304 survives its action ending only while level object 0's action is 38.
            if (StatsStore.getAction(3, 0, 0) != 38)
            {
                setRemoved(idx, true);
            }
        }
        else if (getType(idx) == 301)
        {
            setRemoved(idx, true);
            // Variant 11 also moves the scene to state 5, refreshes gameScene and resets level
            // object 0's state to 0.
            if (getVariant(idx) == 11)
            {
                this.game.geometry.sceneState = 5;
                this.game.gameScene.refresh();
                StatsStore.setState(GameCanvas.level, 3, 0, (byte)0);
            }
        }
        else if (getType(idx) == 116)
        {
            // Type 116 is removed only when it is wholly past the left edge, or more than its
            // width past the right edge.
            if (getX(idx) + getWidth(idx) < Camera.getX() || getX(idx) - getWidth(idx) > Camera.getX() + GameCanvas.screenWidth)
            {
                setRemoved(idx, true);
            }
        }
        else
        {
            // Any other type is removed as soon as its action ends.
            setRemoved( idx, true);
        }
    }

    /**
     * Applies this object's hit to level object 0, whose values live in StatsStore table 3, entry
     * 0. Position is read first so that a replacement spawn after removal appears at the same
     * spot.
     */
    void attemptAttack(int idx)
    {
        int x1 = getX(idx);
        int y1 = getY(idx);
        // A zero or negative hitbox never hits.
        if (getHitW(idx) <= 0 || getHitH(idx) <= 0)
        {
            return;
        }
        // No hit when there is no overlap, or when level object 0's action is 24, 25, 26 or 17.
        // Action 24 is set below when its stat 0 reaches 0, so a depleted target takes no further
        // hits while in that state.
        if (!StatsStore.isColliding(GameCanvas.level, 0, true, this.game.grid, idx, false) || StatsStore.getAction(3, 0, 0) == 24 || StatsStore.getAction(3, 0, 0) == 25 || StatsStore.getAction(3, 0, 0) == 26 || StatsStore.getAction(3, 0, 0) == 17)
        {
            return;
        }
        // Defence value: stat 5 of level object 0.
        int nAmtDef = StatsStore.getStatValue(3, 0, 5);
        // contactFlag is set on any overlap, even for types below that deal no damage.
        this.game.geometry.contactFlag = 1;
        // Attack roll is variant times 100, plus the attack bonus, plus a random value from
        // randomBetween(0, 7). Example: variant 0, bonus 12 and random 3 give 15.
        int roll1 = getVariant(idx) * 100 + getAttackBonus(idx) + GameRenderer.randomBetween(0, 7);
        if (getType(idx) == 23 || getType(idx) == 21 || getType(idx) == 116)
        {
            // For subtypes 49 and 52, and for type 116, specific equipment IDs in slots 1 and 2
            // lower the defence by penaltyA and penaltyB.
            if (getSubType(idx) == 49 || getSubType(idx) == 52 || getType(idx) == 116)
            {
                if (this.game.geometry.equipment[1] == 30)
                {
                    nAmtDef -= this.game.geometry.penaltyA;
                }
                if (this.game.geometry.equipment[2] == 38 || this.game.geometry.equipment[2] == 41)
                {
                    nAmtDef -= this.game.geometry.penaltyB;
                }
            }
            // Marks that a damaging hit has been taken, which stops update from calling
            // attemptAttack.
            this.game.geometry.actedFlag = 1;
            // Damage is roll minus defence when positive. Example: roll 15 against defence 10
            // lowers stat 0 by 5 and shows 5. Otherwise exactly 1 is taken.
            if (roll1 > nAmtDef)
            {
                StatsStore.setStatValue(3, 0, 0, StatsStore.getStatValue(3, 0, 0) + nAmtDef - roll1);
                // damage popups are kept in a ring buffer of 20 entries
                this.game.geometry.popupIndex++;
                // The popup index advances before it is written and wraps from 19 back to 0, so
                // damagePopups is a ring of 20 that overwrites its oldest entry; popupCount keeps
                // counting past 20.
                if (this.game.geometry.popupIndex >= 20)
                {
                    this.game.geometry.popupIndex = 0;
                }
                // Popup layout: [0] kind (1 for damage taken here, 3 for damage dealt in
                // performAttacks), [1] x, [2] y at the top of the target, [3] random horizontal
                // jitter from -10 to 10, [4] amount shown.
                this.game.geometry.damagePopups[this.game.geometry.popupIndex][0] = 1;
                this.game.geometry.popupCount++;
                this.game.geometry.damagePopups[this.game.geometry.popupIndex][1] = GameCanvas.level.getX(0);
                this.game.geometry.damagePopups[this.game.geometry.popupIndex][2] = GameCanvas.level.getY(0) - GameCanvas.level.getHeight(0);
                this.game.geometry.damagePopups[this.game.geometry.popupIndex][3] = GameRenderer.randomBetween(-10,10);
                this.game.geometry.damagePopups[this.game.geometry.popupIndex][4] = roll1 - nAmtDef;
            }
            else
            {
                // A roll that does not beat defence still takes 1, shown as a popup of 1.
                StatsStore.setStatValue(3, 0, 0, StatsStore.getStatValue(3, 0, 0) - 1);
                this.game.geometry.popupIndex++;
                if (this.game.geometry.popupIndex >= 20)
                {
                    this.game.geometry.popupIndex = 0;
                }
                this.game.geometry.damagePopups[this.game.geometry.popupIndex][0] = 1;
                this.game.geometry.popupCount++;
                this.game.geometry.damagePopups[this.game.geometry.popupIndex][1] = GameCanvas.level.getX(0);
                this.game.geometry.damagePopups[this.game.geometry.popupIndex][2] = GameCanvas.level.getY(0) - GameCanvas.level.getHeight(0);
                this.game.geometry.damagePopups[this.game.geometry.popupIndex][3] = GameRenderer.randomBetween(-10, 10);
                this.game.geometry.damagePopups[this.game.geometry.popupIndex][4] = 1;
            }
            // A type-23 attacker is spent on hit and replaced by a new type-23 object at its
            // pre-hit position with different spawn arguments.
            if (getType(idx) == 23)
            {
                setRemoved(idx, true);
                spawn(x1, y1, (short)23, (byte)0, (byte)0, true, "", (byte)0, (byte)0, (byte)14, (short)51);
            }
            // Stat 0 is clamped at 0 and level object 0 enters state 24, which the guard above
            // then uses to reject further hits.
            if (StatsStore.getStatValue(3, 0, 0) <= 0)
            {
                StatsStore.setStatValue(3, 0, 0, 0);
                StatsStore.setState(GameCanvas.level, 3, 0, (byte)24);
            }
        }
    }

    /**
     * Applies this object's hits to panel entries of types 20, 21, 22, 23 and 116. Only type 200,
     * and type 300 with subtype 64, deal damage. Nothing in this method remembers earlier hits, so
     * a target that overlaps for several frames is hit on each of them.
     */
    void performAttacks(int idx)
    {
        if (isRemoved(idx))
        {
            return;
        }
        if (getType(idx) == 200)
        {
            if (getHitW(idx) <= 0 || getHitH(idx) <= 0)
            {
                return;
            }
            int j = 0;
            // Normal targets keep HP in StatsStore table 1 at their panel index, while type 116
            // uses geometry.hp and geometry.maxHp.
            int blocks = this.game.panel.getCount();
            for (int idx2 = 0; idx2 < blocks; idx2++)
            {
                if (!this.game.panel.isRemoved(idx2) && (this.game.panel.getType(idx2) == 21 || this.game.panel.getType(idx2) == 20 || this.game.panel.getType(idx2) == 22 || this.game.panel.getType(idx2) == 23 || this.game.panel.getType(idx2) == 116) && StatsStore.isColliding(this.game.panel, idx2, true, this.game.grid, idx, false))
                {
                    // Starts as stat 4 of level object 0. It is used directly as the random range
                    // only on the equipment[0] == 22 paths, after the optional penalty.
                    int nAmtDef = StatsStore.getStatValue(3, 0, 4);
                    // Spawns a type-301 effect at the target's mid-height on every hit.
                    // onActionEnd removes it later, and variant 11 would also switch the scene.
                    spawn(this.game.panel.getX(idx2), this.game.panel.getY(idx2) - this.game.panel.getHeight(idx2) / 2, (short)301, (byte)0, (byte)0, true, "", (byte)0, (byte)0, (byte)3, (short)0);
                    // hitCombo: [0] is set active, [1] counts hits, and [2] is reset to 0 on each
                    // hit.
                    this.game.geometry.hitCombo[0] = 1;
                    this.game.geometry.hitCombo[1] = this.game.geometry.hitCombo[1] + 1;
                    this.game.geometry.hitCombo[2] = 0;
                    if (this.game.panel.getType(idx2) != 116)
                    {
                        int roll1 = 0;
                        // Only a type-23 target facing direction 1 is eligible for the penalty and
                        // the equipment[0] == 22 range of nAmtDef-7 to nAmtDef.
                        if (this.game.panel.getType(idx2) == 23 && this.game.panel.getDirection(idx2) == 1)
                        {
                            if (this.game.geometry.equipment[2] == 38 || this.game.geometry.equipment[2] == 41)
                            {
                                nAmtDef -= this.game.geometry.penalty;
                            }
                            if (this.game.geometry.equipment[0] == 22)
                            {
                                // The multiply happens before the integer divide: attackPower 3
                                // and random 10 give 30 * 2 / 3 = 20.
                                roll1 = (this.game.geometry.attackPower[1] * GameRenderer.randomBetween(nAmtDef - 7, nAmtDef)) * 2 / 3;
                            }
                            else
                            {
                                roll1 = (this.game.geometry.attackPower[1] * GameRenderer.randomBetween(StatsStore.getStatValue(3, 0, 4) + this.game.geometry.minBonus, StatsStore.getStatValue(3, 0, 4) + this.game.geometry.maxBonus)) * 2 / 3;
                            }
                        }
                        else
                        {
                            // Default range is stat 4 plus minBonus up to stat 4 plus maxBonus,
                            // scaled to two thirds.
                            roll1 = (this.game.geometry.attackPower[1] * GameRenderer.randomBetween(StatsStore.getStatValue(3, 0, 4) + this.game.geometry.minBonus, StatsStore.getStatValue(3, 0, 4) + this.game.geometry.maxBonus)) * 2 / 3;
                        }
                        this.game.geometry.popupIndex++;
                        if (this.game.geometry.popupIndex >= 20)
                        {
                            this.game.geometry.popupIndex = 0;
                        }
                        this.game.geometry.damagePopups[this.game.geometry.popupIndex][0] = 3;
                        this.game.geometry.popupCount++;
                        this.game.geometry.damagePopups[this.game.geometry.popupIndex][1] = this.game.panel.getX(idx2);
                        this.game.geometry.damagePopups[this.game.geometry.popupIndex][2] = this.game.panel.getY(idx2) - this.game.panel.getHeight(idx2);
                        this.game.geometry.damagePopups[this.game.geometry.popupIndex][3] = GameRenderer.randomBetween(-10,10);
                        this.game.geometry.damagePopups[this.game.geometry.popupIndex][4] = roll1;
                        // The HP bar shows the target's new HP clamped at 0 against its stat 1 as
                        // maximum. The timer is reset so the bar shows afresh.
                        StatsStore.setStatValue(1, idx2, 0, StatsStore.getStatValue(1, idx2, 0) - roll1);
                        this.game.geometry.hpBar = StatsStore.getStatValue(1, idx2, 0);
                        if (this.game.geometry.hpBar < 0)
                        {
                            this.game.geometry.hpBar = 0;
                        }
                        this.game.geometry.hpBarMax = StatsStore.getStatValue(1, idx2, 1);
                        this.game.geometry.hpBarTimer = 0;
                        if (StatsStore.getStatValue(1, idx2, 0) <= 0)
                        {
                            // Experience is (rankA+1) * (rankM+1) * target variant * target stat 3
                            // / level object 0's stat 8, using integer division, so stat 8 must be
                            // nonzero. Example: ranks 0 and 1, variant 2, stat 3 of 5 and divisor
                            // 4 give 1*2*2*5/4 = 5, while a variant of 0 gives nothing.
                            int nGain = (this.game.geometry.rankA + 1) * (this.game.geometry.rankM + 1) * this.game.panel.getVariant(idx2) * StatsStore.getStatValue(1, idx2, 3) / StatsStore.getStatValue(3, 0, 8);
                            this.game.geometry.experience += nGain;
                            GameCanvas.level.levelUp();
                            this.game.panel.setRemoved(idx2, true);
                            this.game.panel.spawnDrops(this.game.panel, idx2);
                            this.game.panel.reportKill(this.game.panel, idx2);
                            spawn(this.game.panel.getX(idx2), this.game.panel.getY(idx2) - this.game.panel.getHeight(idx2) / 2, (short)302, (byte)0, (byte)0, true, "", (byte)0, (byte)0, (byte)0, (short)0);
                        }
                    }
                    else
                    {
                        // Type 116 takes full attackPower without the two-thirds scale, and the
                        // equipment penalty applies without any direction check.
                        int roll1 = 0;
                        if (this.game.geometry.equipment[2] == 38 || this.game.geometry.equipment[2] == 41)
                        {
                            nAmtDef -= this.game.geometry.penalty;
                        }
                        if (this.game.geometry.equipment[0] == 22)
                        {
                            roll1 = this.game.geometry.attackPower[1] * GameRenderer.randomBetween(nAmtDef - 7, nAmtDef);
                        }
                        else
                        {
                            roll1 = this.game.geometry.attackPower[1] * GameRenderer.randomBetween(StatsStore.getStatValue(3, 0, 4) + this.game.geometry.minBonus, StatsStore.getStatValue(3, 0, 4) + this.game.geometry.maxBonus);
                        }
                        this.game.geometry.popupIndex++;
                        if (this.game.geometry.popupIndex >= 20)
                        {
                            this.game.geometry.popupIndex = 0;
                        }
                        this.game.geometry.damagePopups[this.game.geometry.popupIndex][0] = 3;
                        this.game.geometry.popupCount++;
                        this.game.geometry.damagePopups[this.game.geometry.popupIndex][1] = this.game.panel.getX(idx2);
                        this.game.geometry.damagePopups[this.game.geometry.popupIndex][2] = this.game.panel.getY(idx2) - this.game.panel.getHeight(idx2);
                        this.game.geometry.damagePopups[this.game.geometry.popupIndex][3] = GameRenderer.randomBetween(-10,10);
                        this.game.geometry.damagePopups[this.game.geometry.popupIndex][4] = roll1;
                        this.game.geometry.hp -= roll1;
                        this.game.geometry.hpBar = this.game.geometry.hp;
                        if (this.game.geometry.hpBar < 0)
                        {
                            this.game.geometry.hpBar = 0;
                        }
                        this.game.geometry.hpBarMax = this.game.geometry.maxHp;
                        this.game.geometry.hpBarTimer = 0;
                        // Reward and kill handling run only once: bossDefeated stays 1 after the
                        // first defeat, and any later hits here just lower hp.
                        if (this.game.geometry.hpBar > 0 || this.game.geometry.bossDefeated != 0)
                        {
                            continue;
                        }
                        // Same experience formula as for other targets, but with bonusPower in
                        // place of the target's stat 3.
                        int nGain = (this.game.geometry.rankA + 1) * (this.game.geometry.rankM + 1) * this.game.panel.getVariant(idx2) * this.game.geometry.bonusPower / StatsStore.getStatValue(3, 0, 8);
                        this.game.geometry.experience += nGain;
                        this.game.geometry.bossDefeated = 1;
                        GameCanvas.level.levelUp();
                        // The panel entry is removed only when Controller has at least one entry
                        // and the first code is 63. Drops, the kill report and the type-302 effect
                        // happen in either case.
                        if (Controller.getCount() > 0 && Controller.getCode(0) == 63)
                        {
                            this.game.panel.setRemoved(idx2, true);
                        }
                        this.game.panel.spawnDrops(this.game.panel, idx2);
                        this.game.panel.reportKill(this.game.panel, idx2);
                        spawn(this.game.panel.getX(idx2), this.game.panel.getY(idx2) - this.game.panel.getHeight(idx2) / 2, (short)302, (byte)0, (byte)0, true, "", (byte)0, (byte)0, (byte)0, (short)0);
                    }
                }
            }
        }
        else if (getType(idx) == 300)
        {
            int j = 0;
            // A type-300 object deals hits only with subtype 64; other subtypes do nothing here.
            if (getSubType(idx) == 64)
            {
                int blocks = this.game.panel.getCount();
                for (int idx2 = 0; idx2 < blocks; idx2++)
                {
                    // The hitbox test is repeated for each candidate, so a zero-size hitbox skips
                    // every target.
                    if (!this.game.panel.isRemoved(idx2) && (this.game.panel.getType(idx2) == 21 || this.game.panel.getType(idx2) == 20 || this.game.panel.getType(idx2) == 22 || this.game.panel.getType(idx2) == 23 || this.game.panel.getType(idx2) == 116) && getHitW(idx) > 0 && getHitH(idx) > 0)
                    {
                        if (!StatsStore.isColliding(this.game.panel, idx2, true, this.game.grid, idx, false))
                        {
                            continue;
                        }
                        int nAmtDef = StatsStore.getStatValue(3, 0, 4);
                        this.game.geometry.hitCombo[0] = 1;
                        this.game.geometry.hitCombo[1] = this.game.geometry.hitCombo[1] + 1;
                        this.game.geometry.hitCombo[2] = 0;
                        // Types 22 and 20 are put into state 11 on every hit, paused or not.
                        if (this.game.panel.getType(idx2) == 22 || this.game.panel.getType(idx2) == 20)
                        {
                            StatsStore.setState(this.game.panel, 1, idx2, (byte)11);
                        }
                        // The slot is advanced before the paused check, so both branches below
                        // write to the same new popup entry.
                        this.game.geometry.popupIndex++;
                        if (this.game.geometry.popupIndex >= 20)
                        {
                            this.game.geometry.popupIndex = 0;
                        }
                        // When not paused, damage follows the type-200 rules but uses
                        // skillPower[1], with no two-thirds scale and no type-301 effect spawn.
                        if (!this.game.geometry.isPaused())
                        {
                            if (this.game.panel.getType(idx2) != 116)
                            {
                                int roll1 = 0;
                                if (this.game.panel.getType(idx2) == 23 && this.game.panel.getDirection(idx2) == 1)
                                {
                                    if (this.game.geometry.equipment[2] == 38 || this.game.geometry.equipment[2] == 41)
                                    {
                                        nAmtDef -= this.game.geometry.penalty;
                                    }
                                    if (this.game.geometry.equipment[0] == 22)
                                    {
                                        roll1 = this.game.geometry.skillPower[1] * GameRenderer.randomBetween(nAmtDef - 7, nAmtDef);
                                    }
                                    else
                                    {
                                        roll1 = this.game.geometry.skillPower[1] * GameRenderer.randomBetween(StatsStore.getStatValue(3, 0, 4) + this.game.geometry.minBonus, StatsStore.getStatValue(3, 0, 4) + this.game.geometry.maxBonus);
                                    }
                                }
                                else
                                {
                                    roll1 = this.game.geometry.skillPower[1] * GameRenderer.randomBetween(StatsStore.getStatValue(3, 0, 4) + this.game.geometry.minBonus, StatsStore.getStatValue(3, 0, 4) + this.game.geometry.maxBonus);
                                }
                                this.game.geometry.damagePopups[this.game.geometry.popupIndex][0] = 3;
                                this.game.geometry.popupCount++;
                                this.game.geometry.damagePopups[this.game.geometry.popupIndex][1] = this.game.panel.getX(idx2);
                                this.game.geometry.damagePopups[this.game.geometry.popupIndex][2] = this.game.panel.getY(idx2) - this.game.panel.getHeight(idx2);
                                this.game.geometry.damagePopups[this.game.geometry.popupIndex][3] = GameRenderer.randomBetween(-10,10);
                                this.game.geometry.damagePopups[this.game.geometry.popupIndex][4] = roll1;
                                StatsStore.setStatValue(1, idx2, 0, StatsStore.getStatValue(1, idx2, 0) - roll1);
                                this.game.geometry.hpBar = StatsStore.getStatValue(1, idx2, 0);
                                if (this.game.geometry.hpBar < 0)
                                {
                                    this.game.geometry.hpBar = 0;
                                }
                                this.game.geometry.hpBarMax = StatsStore.getStatValue(1, idx2, 1);
                                this.game.geometry.hpBarTimer = 0;
                                if (StatsStore.getStatValue(1, idx2, 0) <= 0)
                                {
                                    int nGain = (this.game.geometry.rankA + 1) * (this.game.geometry.rankM + 1) * this.game.panel.getVariant(idx2) * StatsStore.getStatValue(1, idx2, 3) / StatsStore.getStatValue(3, 0, 8);
                                    this.game.geometry.experience += nGain;
                                    GameCanvas.level.levelUp();
                                    this.game.panel.setRemoved(idx2, true);
                                    this.game.panel.spawnDrops(this.game.panel, idx2);
                                    this.game.panel.reportKill(this.game.panel, idx2);
                                    spawn(this.game.panel.getX(idx2), this.game.panel.getY(idx2) - this.game.panel.getHeight(idx2) / 2, (short)302, (byte)0, (byte)0, true, "", (byte)0, (byte)0, (byte)0, (short)0);
                                }
                            }
                            else
                            {
                                int roll1 = 0;
                                if (this.game.geometry.equipment[2] == 38 || this.game.geometry.equipment[2] == 41)
                                {
                                    nAmtDef -= this.game.geometry.penalty;
                                }
                                if (this.game.geometry.equipment[0] == 22)
                                {
                                    roll1 = this.game.geometry.skillPower[1] * GameRenderer.randomBetween(nAmtDef - 7, nAmtDef);
                                }
                                else
                                {
                                    roll1 = this.game.geometry.skillPower[1] * GameRenderer.randomBetween(StatsStore.getStatValue(3, 0, 4) + this.game.geometry.minBonus, StatsStore.getStatValue(3, 0, 4) + this.game.geometry.maxBonus);
                                }
                                this.game.geometry.damagePopups[this.game.geometry.popupIndex][0] = 3;
                                this.game.geometry.popupCount++;
                                this.game.geometry.damagePopups[this.game.geometry.popupIndex][1] = this.game.panel.getX(idx2);
                                this.game.geometry.damagePopups[this.game.geometry.popupIndex][2] = this.game.panel.getY(idx2) - this.game.panel.getHeight(idx2);
                                this.game.geometry.damagePopups[this.game.geometry.popupIndex][3] = GameRenderer.randomBetween(-10,10);
                                this.game.geometry.damagePopups[this.game.geometry.popupIndex][4] = roll1;
                                this.game.geometry.hp -= roll1;
                                this.game.geometry.hpBar = this.game.geometry.hp;
                                if (this.game.geometry.hpBar < 0)
                                {
                                    this.game.geometry.hpBar = 0;
                                }
                                this.game.geometry.hpBarMax = this.game.geometry.maxHp;
                                this.game.geometry.hpBarTimer = 0;
                                // Same once-only gating as the type-200 path, through
                                // bossDefeated.
                                if (this.game.geometry.hpBar <= 0 && this.game.geometry.bossDefeated == 0)
                                {
                                    int nGain = (this.game.geometry.rankA + 1) * (this.game.geometry.rankM + 1) * this.game.panel.getVariant(idx2) * this.game.geometry.bonusPower / StatsStore.getStatValue(3, 0, 8);
                                    this.game.geometry.experience += nGain;
                                    this.game.geometry.bossDefeated = 1;
                                    GameCanvas.level.levelUp();
                                    if (Controller.getCount() > 0 && Controller.getCode(0) == 63)
                                    {
                                        this.game.panel.setRemoved(idx2, true);
                                    }
                                    this.game.panel.reportKill(this.game.panel, idx2);
                                    this.game.panel.spawnDrops(this.game.panel, idx2);
                                    spawn(this.game.panel.getX(idx2), this.game.panel.getY(idx2) - this.game.panel.getHeight(idx2) / 2, (short)302, (byte)0, (byte)0, true, "", (byte)0, (byte)0, (byte)0, (short)0);
                                }
                            }
                        }
                        else
                        {
                            // While paused, no HP changes. Only a popup is written, with kind
                            // defaultAction and a random amount between rollMin and rollMax.
                            int roll1 = GameRenderer.randomBetween(this.game.geometry.rollMin, this.game.geometry.rollMax);
                            this.game.geometry.damagePopups[this.game.geometry.popupIndex][0] = this.game.geometry.defaultAction;
                            // A defaultAction of 2 also raises the retaliate flag.
                            if (this.game.geometry.defaultAction == 2)
                            {
                                this.game.geometry.retaliate = 1;
                            }
                            this.game.geometry.popupCount++;
                            this.game.geometry.damagePopups[this.game.geometry.popupIndex][1] = this.game.panel.getX(idx2);
                            this.game.geometry.damagePopups[this.game.geometry.popupIndex][2] = this.game.panel.getY(idx2) - this.game.panel.getHeight(idx2);
                            this.game.geometry.damagePopups[this.game.geometry.popupIndex][3] = GameRenderer.randomBetween(-10,10);
                            this.game.geometry.damagePopups[this.game.geometry.popupIndex][4] = roll1;
                        }
                    }
                }
            }
        }
    }
}
