/*
 * Drives one FightCanvas directly to check the fight rules: damage and blocks, knock-back at the
 * edges, the special's cooldown, round and match results, pause and quit prompts, and the story
 * save. The fight stays paused, and each test steps it by calling paint on an off-screen image.
 * Static state carries from one test to the next, so newRound resets it first.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class FightRulesTest {

    private static FightCanvas fight;
    private static Graphics screen;

    @BeforeClass
    public static void startAStoppedFight() throws Exception {

        Phone.startPastLogo();
        fight = FightCanvas.getInstance();
        // its loop paints nothing while paused: the tests paint it themselves
        fight.paused = true;
        FightCanvas.loadArena(0);
        GameCanvas.loadPlayerImages();
        screen = Image.createImage(128, 128).getGraphics();

    }

    @Before
    public void newRound() throws Exception {

        GameCanvas.gameMode = 0;
        FightCanvas.levelIndex = 0;
        FightCanvas.gameState = 4;
        OpponentController.reset();
        fight.resetRound();
        FightCanvas.opponentCooldownStart = System.currentTimeMillis();
        set("winCount", 0);
        set("lossCount", 0);

    }

    /**
     * Writes a private fight field, narrowing value to int for int fields and storing a long
     * otherwise, so one helper sets both counts and millisecond times.
     */
    private static void set(String name, long value) throws Exception {

        Field field = FightCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        if ( field.getType() == int.class ) field.setInt(fight, (int) value);
        else field.setLong(fight, value);

    }

    private static int get(String name) throws Exception {

        Field field = FightCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.getInt(fight);

    }

    /**
     * Fighter at 50 and opponent at 70, 20 apart, the gap every hit in these tests is made from.
     */
    private static void near() {

        OpponentController.position = 50;
        OpponentController.target = 70;

    }

    @Test
    public void hitsTakeEnergyAndBlocksOnlyWhatPassesTheDefence() {

        // the opponent's punch on the fighter, who is knocked back
        near();
        // Opponent attack state 6 with a pending hit that may land: updateFighter is expected to
        // take punchDamage from energy, set hit state 9 and push the position below 50, away from
        // the opponent at 70.
        OpponentController.attackState = 6;
        OpponentController.pendingHit = 1;
        OpponentController.opponentCanHit = true;
        int energy = OpponentController.energy;
        OpponentController.updateFighter();
        assertEquals(energy - OpponentController.punchDamage, OpponentController.energy);
        assertEquals(9, OpponentController.state);
        assertTrue(OpponentController.position < 50);

        // blocked: the kick loses the defence, a weaker one does nothing
        near();
        // Fighter blocking (state 10) against kick state 5: a kick of defense plus 4 costs exactly
        // 4 energy, so only the part above the defence gets through.
        OpponentController.state = 10;
        OpponentController.attackState = 5;
        OpponentController.kickDamage = OpponentController.defense + 4;
        OpponentController.pendingHit = 1;
        OpponentController.opponentCanHit = true;
        energy = OpponentController.energy;
        OpponentController.updateFighter();
        assertEquals(energy - 4, OpponentController.energy);
        near();
        // attackState is still 5 from the step before; a kick one below the defence costs nothing.
        OpponentController.state = 10;
        OpponentController.kickDamage = OpponentController.defense - 1;
        OpponentController.pendingHit = 1;
        OpponentController.opponentCanHit = true;
        OpponentController.updateFighter();
        assertEquals(energy - 4, OpponentController.energy);

        // the fighter's punch on the opponent, then a kick into his block
        near();
        // A fighter punch (state 6) on an open opponent takes lightDamage from stamina and puts
        // the opponent in hit state 9.
        OpponentController.state = 6;
        OpponentController.attackPressed = 1;
        OpponentController.fighterCanHit = true;
        int stamina = OpponentController.stamina;
        OpponentController.updateOpponent();
        assertEquals(stamina - OpponentController.lightDamage, OpponentController.stamina);
        assertEquals(9, OpponentController.attackState);
        near();
        // A fighter kick on a blocking opponent: heavyDamage of opponentDefense plus 2 costs
        // exactly 2 stamina.
        OpponentController.state = 5;
        OpponentController.attackState = 10;
        OpponentController.heavyDamage = OpponentController.opponentDefense + 2;
        OpponentController.attackPressed = 1;
        OpponentController.fighterCanHit = true;
        stamina = OpponentController.stamina;
        OpponentController.updateOpponent();
        assertEquals(stamina - 2, OpponentController.stamina);

    }

    @Test
    public void knockBackStopsAtTheEdges() {

        OpponentController.position = 60;
        OpponentController.target = 90;
        // With the opponent to the right, knock-back moves the fighter left by walkSpeed, so 60
        // becomes 60 minus walkSpeed.
        OpponentController.knockBack(1);
        assertEquals(60 - FightCanvas.walkSpeed, OpponentController.position);

        // One past the left margin, the knock-back leaves the position where it was.
        OpponentController.position = FightCanvas.edgeMargin + 1;
        OpponentController.knockBack(2);
        assertEquals(FightCanvas.edgeMargin + 1, OpponentController.position);

        OpponentController.position = 40;
        // One short of the right margin of the 128-wide screen, the target is not shifted further
        // right.
        OpponentController.target = 128 - FightCanvas.edgeMargin - 1;
        OpponentController.shiftTarget(4, 0);
        assertEquals(128 - FightCanvas.edgeMargin - 1, OpponentController.target);

    }

    @Test
    public void specialOnlyOnceItsBarIsFull() {

        // Unpaused for the key presses, then paused again at the end as the setup left it.
        fight.paused = false;
        // A cooldown that started specialDelay plus 10 ms ago counts as a full bar: key 5 starts
        // the special (state 7) and restarts the cooldown at the present time.
        FightCanvas.cooldownStart = System.currentTimeMillis() - OpponentController.specialDelay - 10;
        fight.keyPressed('5');
        assertEquals(7, OpponentController.state);
        assertTrue(System.currentTimeMillis() - FightCanvas.cooldownStart < 1000);

        // Pressed again at once, with the bar just emptied, key 5 leaves the state at 0.
        OpponentController.state = 0;
        fight.keyPressed('5');
        assertEquals(0, OpponentController.state);
        fight.paused = true;

    }

    @Test
    public void roundGoesToTheKnockOutOrToTheMostEnergyLeftAtTheEnd() throws Exception {

        // Opponent stamina at 0 ends the round at paint: state 2, with the point going to
        // lossCount.
        OpponentController.stamina = 0;
        fight.paint(screen);
        assertEquals(2, FightCanvas.gameState);
        assertEquals(1, get("lossCount"));
        assertEquals(0, get("winCount"));

        FightCanvas.gameState = 4;
        OpponentController.stamina = 30;
        OpponentController.energy = 20;
        set("roundStartTime", System.currentTimeMillis() - 1000000L);
        // With roundStartTime 1000 s ago the clock is out, and stamina 30 above energy 20 gives
        // the round to winCount.
        fight.paint(screen);
        assertEquals(2, FightCanvas.gameState);
        assertEquals(1, get("winCount"));

    }

    @Test
    public void matchEndsAfterTwoRoundWinsOfEitherSide() throws Exception {

        // the player's second round: the finish, then the won match
        set("lossCount", 2);
        // With lossCount at 2 and state 2 held for 3 s, paint moves to the finish, state 10, with
        // an effect image loaded.
        FightCanvas.gameState = 2;
        set("stateStartTime", System.currentTimeMillis() - 3000L);
        fight.paint(screen);
        assertEquals(10, FightCanvas.gameState);
        assertNotNull(FightCanvas.effectImage);
        set("stateStartTime", System.currentTimeMillis() - 6000L);
        // After 6 s in state 10 comes the won match, state 7, and lossCount is reset to 0.
        fight.paint(screen);
        assertEquals(7, FightCanvas.gameState);
        assertEquals(0, get("lossCount"));

        // after the last opponent the story is complete and its save goes
        fight.saveProgress();
        // From state 7 at the last level, 3 s on, comes game complete (9), which deletes the save
        // made just before.
        FightCanvas.levelIndex = FightCanvas.levelCount - 1;
        set("stateStartTime", System.currentTimeMillis() - 3000L);
        fight.paint(screen);
        assertEquals(9, FightCanvas.gameState);
        assertFalse(FightCanvas.hasSave());

        // the opponent's second round: the lost match
        set("winCount", 2);
        FightCanvas.gameState = 10;
        set("stateStartTime", System.currentTimeMillis() - 6000L);
        // With winCount at 2, the finish after 6 s becomes the lost match, state 6.
        fight.paint(screen);
        assertEquals(6, FightCanvas.gameState);

    }

    @Test
    public void pauseAndTheQuitPromptGoBackToTheStateTheyLeft() throws Exception {

        // the round's result is on screen: resuming shows it again and counts no other round
        fight.paused = false;
        set("lossCount", 1);
        // From the round result (2), the right soft key pauses (8) and resumes, and the left soft
        // key opens the quit prompt (11), which the right soft key closes; each time state 2
        // returns and lossCount stays at 1.
        fight.setState(2);
        fight.keyPressed(Phone.RIGHT_SOFT);
        assertEquals(8, FightCanvas.gameState);
        fight.keyPressed(Phone.RIGHT_SOFT);
        assertEquals(2, FightCanvas.gameState);
        fight.keyPressed(Phone.LEFT_SOFT);
        assertEquals(11, FightCanvas.gameState);
        fight.keyPressed(Phone.RIGHT_SOFT);
        assertEquals(2, FightCanvas.gameState);
        assertEquals(1, get("lossCount"));
        fight.paused = true;

    }

    @Test
    public void losingTheScreenMidRoundPausesAndSavesTheStory() {

        fight.paused = false;
        FightCanvas.levelIndex = 2;
        FightCanvas.deleteSave();
        // Losing the screen pauses the fight in state 8 and writes the save, which loadSave reads
        // back as level 2.
        fight.hideNotify();
        assertTrue(fight.paused);
        assertEquals(8, FightCanvas.gameState);
        FightCanvas.levelIndex = 0;
        FightCanvas.loadSave();
        assertEquals(2, FightCanvas.levelIndex);

    }

    @Test
    public void storyProgressIsSavedAndReadBack() {

        FightCanvas.levelIndex = 3;
        fight.saveProgress();
        FightCanvas.levelIndex = 0;
        // loadSave sets the saved level; with no save it leaves levelIndex as it was, 4 here.
        FightCanvas.loadSave();
        assertEquals(3, FightCanvas.levelIndex);

        FightCanvas.deleteSave();
        FightCanvas.levelIndex = 4;
        FightCanvas.loadSave();
        assertEquals(4, FightCanvas.levelIndex);

    }

}
