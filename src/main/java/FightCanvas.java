/*
 * Runs the fight screen: a full-screen canvas whose own thread asks for a repaint every 60 ms, and
 * each paint both draws and advances a numbered state machine held in gameState. setState stamps
 * the entry time and decides whether moves are allowed, and paint compares elapsed time per state
 * to move from round intro (1) through countdown (3), fight (4) and round result (2) to the next
 * round or the 5-second finishing sequence (10), then to states 6, 7 or 9. Key handlers write
 * movement values and fighter states into static fields shared with OpponentController, which
 * updates both fighters, while the drawing helpers cut animation frames out of sprite strips using
 * the frameBounds, frameOffsets and frameIndexes tables. Pausing shifts the round clock and
 * cooldown starts forward by the paused span, and in game mode 0 the level index is kept in the
 * record store "GAME".
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// Game canvas
public final class FightCanvas extends FullCanvas implements Constants, Runnable {
	/**
	 * Created on the first getInstance call; because the constructor starts the repaint thread,
	 * each extra FightCanvas built another way would start another loop.
	 */
	private static FightCanvas instance = null;

	/**
	 * Long.MIN_VALUE marks a timer as not set; getRemainingTime tests roundStartTime and
	 * freezeTime against it.
	 */
	private long stateStartTime = Long.MIN_VALUE;
	private long roundStartTime = Long.MIN_VALUE;
	private long freezeTime = Long.MIN_VALUE;
	private long pauseStartTime = Long.MIN_VALUE;
	private long resumeTime = Long.MIN_VALUE;

	/**
	 * Public and static because drawHud and the special-move key measure cooldowns from it;
	 * shiftTimers moves it forward by the paused span.
	 */
	public static long cooldownStart = Long.MIN_VALUE;
	public static long opponentCooldownStart = Long.MIN_VALUE;

	/**
	 * Per-match round counters; reaching 2 in either one ends the match when the round result
	 * times out, and both are cleared when state 10 ends or the player quits.
	 */
	private static int lossCount = 0;
	private static int winCount = 0;

	/**
	 * Set only by setState: true in states 3, 4 and 5, false otherwise; the walk action mapped to
	 * 2 and the 4 key check it.
	 */
	private boolean moveAllowed = false;

	public static int scoreTotal = 0;

	public static int gameState = 0;

	/**
	 * Subtracted in getRemainingTime and in the state 10 countdown; resetTimers and the entry into
	 * the fight state set it back to zero.
	 */
	public long pausedDuration = 0L;

	/**
	 * While true, run only yields and never repaints, so nothing advances until it is cleared.
	 */
	public boolean paused = false;
	// the state the pause screen or the quit prompt goes back to
	private int resumeState = 4;

	public int frameCounter = 0;

	/**
	 * Zero-based; messages show roundNumber + 1, and mode 2 keeps raising it without a match
	 * limit.
	 */
	public static int roundNumber = 0;
	public static int fighterIndex = 0;
	public static int levelIndex = 0;
	/**
	 * One entry per character row of frameBounds; in mode 0 the level advances only while
	 * levelIndex + 1 stays below this count.
	 */
	public static final int levelCount = frameBounds.length;

	/**
	 * scrollX is the arena's horizontal shift, kept inside -128..128 by updateScroll; scrollSpeed
	 * and dashSpeed are the per-step movement it subtracts, and bgOffsetY is the vertical shift
	 * passed to drawArena.
	 */
	public static int scrollX = 0;
	public static int bgOffsetY = 0;
	public static int scrollSpeed = 0;
	public static int jumpImpulse = 0;
	public static int dashSpeed = 0;

	/**
	 * Tuning values: walk speed for scrollSpeed, jump impulse, dash step for special moves, the
	 * divisor turning the fighter's vertical offset into bgOffsetY, and the screen-edge margin
	 * that starts scrolling.
	 */
	public static int walkSpeed = 2;
	public static int jumpPower = 1;
	public static int dashStep = 4;
	public static int rowDivisor = 10;
	public static int edgeMargin = 10;

	/**
	 * Left sheets belong to the player's character and are loaded by GameCanvas.loadPlayerImages;
	 * right sheets belong to the current level's opponent and are loaded by loadArena. The special
	 * sheets are used only for character 5, for frames 8 and up.
	 */
	public static Image leftSprite;
	public static Image leftSpecialSprite;
	public static Image rightSprite;
	public static Image rightSpecialSprite;
	public static Image arenaImage;
	public static Image backgroundImage;
	public static Image effectImage;
	public static Image shadowImage;

	/**
	 * Drive drawFatality: effectProgress is the position or frame count of the current effect and
	 * effectSpeed its per-frame step; both are reset before state 10 starts and by the # key.
	 */
	public static int effectProgress = 0;
	public static int effectSpeed = 0;

	/**
	 * Switches state 10 from normal fighter drawing to drawFatality.
	 */
	public static boolean fatalityShown = false;

	/**
	 * Per-level stripe colours indexed by levelIndex in drawStripe: the upper 22 rows take
	 * topBarColors, the lower 4 rows bottomBarColors.
	 */
	public static int[] topBarColors = { 3824186, 6709041, 6709041, 6709041, 10966861, 4536686 };
	public static int[] bottomBarColors = { 6912617, 8946796, 8946796, 8946796, 12090484, 11181272 };

	/**
	 * Position within the current animation of each side; the frame drawers advance them once per
	 * drawn frame unless that side is frozen.
	 */
	public static int fighterFrame = 0;
	public static int opponentFrame = 0;

	/**
	 * -1 means no arena loaded, so the first loadArena call always loads.
	 */
	public static int loadedArena = -1;

	/**
	 * Reads the player's choice before the thread starts, so fighterIndex is set before the first
	 * paint.
	 */
	public FightCanvas() {
		GameCanvas.loadSelectPlayer();
		fighterIndex = GameCanvas.playerIndex;
		(new Thread(this)).start();
	}

	public static FightCanvas getInstance() {
		if (instance == null)
			instance = new FightCanvas();
		return instance;
	}

	/**
	 * Repaints are only requested here; the actual work happens in paint, on the display thread.
	 */
	public void run() {
		while (!Midlet.exiting) {
			if (paused)
				Thread.yield();
			else {

				repaint();
				// one frame of the fight every 60 ms, so it runs at the same pace on any phone
				try {
					Thread.sleep(60L);
				} catch (InterruptedException e) {
				}
			}

		}
	}

	public static boolean hasSave() {
		return Util.recordExists("GAME");
	}

	public static void deleteSave() {
		Util.deleteRecord("GAME");
	}

	/**
	 * Images are loaded first because setState(1) and the first paint draw with them; progress is
	 * saved before the timers restart, and the canvas is shown last.
	 */
	public void startGame() {
		loadArena(levelIndex);

		if (leftSprite == null)
			GameCanvas.loadPlayerImages();
		OpponentController.reset();

		roundSound.play();

		setState(1);

		if (GameCanvas.gameMode == 0)
			saveProgress();
		resetTimers();

		Midlet.getDisplay().setCurrent(this);
	}

	/**
	 * Puts freezeTime back to its unset value so getRemainingTime counts down from the new
	 * roundStartTime.
	 */
	private final void resetTimers() {
		pausedDuration = 0L;
		roundStartTime = System.currentTimeMillis();
		cooldownStart = System.currentTimeMillis();
		opponentCooldownStart = System.currentTimeMillis();
		freezeTime = Long.MIN_VALUE;
	}

	/**
	 * Adds the paused span to each start time so elapsed time excludes the pause. Example: round
	 * started at 10000, pause marked at 15000, resumed at 18000 gives roundStartTime 13000, so
	 * elapsed time at resume is 5000 again. Needs markPause to have run first.
	 */
	private final void shiftTimers() {
		resumeTime = System.currentTimeMillis();
		roundStartTime = roundStartTime + resumeTime - pauseStartTime;
		cooldownStart = cooldownStart + resumeTime - pauseStartTime;
		opponentCooldownStart = opponentCooldownStart + resumeTime - pauseStartTime;
	}

	public final void markPause() {
		pauseStartTime = System.currentTimeMillis();
	}

	/**
	 * With no round start it returns pausedDuration; while not frozen it returns round length
	 * minus elapsed time, where the length is 180000 / (difficulty + 1) ms: 180000 at difficulty
	 * 0, 90000 at 1, 60000 at 2; once frozen it returns freezeTime - roundStartTime +
	 * pausedDuration.
	 */
	private final long getRemainingTime() {
		if (roundStartTime == Long.MIN_VALUE)
			return pausedDuration;
		if (freezeTime == Long.MIN_VALUE)
			return roundStartTime + 180000 / (GameCanvas.difficulty + 1) - System.currentTimeMillis() - pausedDuration;
		return freezeTime - roundStartTime + pausedDuration;
	}

	/**
	 * Every state change restarts stateStartTime and blocks movement. Only states 3, 4 and 5 allow
	 * movement again. The pause screen (8) and the quit prompt (11) also keep the state they leave,
	 * which resuming enters again. States that are not listed only record the new state.
	 */
	public final void setState(int state) {
		// The leaving state must be saved before gameState is overwritten, or resuming could not
		// return to it.
		if (state == 8 || state == 11)
			resumeState = gameState;
		gameState = state;
		stateStartTime = System.currentTimeMillis();
		moveAllowed = false;
		switch (gameState) {
		// A new round starts clean: opponent and motion values reset, pause flag cleared.
		case 1:
			OpponentController.reset();
			resetRound();
			paused = false;
			break;
		case 2:
			roundSound.play();
			resetRound();
			break;
		// The countdown restarts the round clock and cooldown timers, so cooldowns start empty
		// when the fight begins.
		case 3:
			moveAllowed = true;
			resetTimers();
			break;
		case 4:
			moveAllowed = true;
			break;
		case 5:
			moveAllowed = true;
			break;
		case 6:
			roundSound.play();
			break;
		case 7:
			roundSound.play();
			break;
		// Entered after the last level, so the saved level is dropped.
		case 9:
			deleteSave();
			break;
		// resetTimers matters here: paint's state 10 countdown is measured from roundStartTime.
		case 10:
			resetTimers();
			resetRound();
			OpponentController.reset();
			break;
		}
	}

	/**
	 * In the fight state the time comes from roundStartTime, which shiftTimers moves after a
	 * pause, so paused time is excluded; other states use stateStartTime, which is not shifted.
	 */
	private final long getStateElapsed() {
		if (gameState == 4)
			return System.currentTimeMillis() - roundStartTime;
		return System.currentTimeMillis() - stateStartTime;
	}

	/**
	 * Without a store levelIndex stays as it was; otherwise it is the single int read from record
	 * 1, and any exception is printed and leaves levelIndex unchanged.
	 */
	public static void loadSave() {
		if (!hasSave())
			return;
		if (!hasSave()) {
			levelIndex = 0;
		} else
			try {
				RecordStore rs = RecordStore.openRecordStore("GAME", false);
				try {
					ByteArrayInputStream bais = new ByteArrayInputStream(rs.getRecord(1));
					DataInputStream dataIn = new DataInputStream(bais);
					levelIndex = dataIn.readInt();
				} finally {
					rs.closeRecordStore();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	/**
	 * Deletes and recreates the store so the int lands in record 1 of a fresh store, which is the
	 * record loadSave reads; markPause runs first so pauseStartTime is current if a resume
	 * follows.
	 */
	public void saveProgress() {
		markPause();
		deleteSave();
		try {
			RecordStore recordStore = RecordStore.openRecordStore("GAME", true);
			try {
				ByteArrayOutputStream byteOut = new ByteArrayOutputStream(100);

				DataOutputStream dataOut = new DataOutputStream(byteOut);

				dataOut.writeInt(levelIndex);

				// The record is the four bytes of the int written by DataOutputStream.
				recordStore.addRecord(byteOut.toByteArray(), 0, byteOut.size());
			} finally {
				recordStore.closeRecordStore();
			}
		} catch (RecordStoreException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The first switch handles game actions mapped by Util.mapKey. Raw key codes go through the
	 * default branch, where the negative codes are the soft keys and the positive ones are keypad
	 * digits and symbols.
	 */
	public void keyPressed(int keyCode) {
		// Mapped actions 5 and 2 walk in opposite directions with state 1 until keyReleased stops
		// them; 1 jumps with state 11. Of those, only action 2 also needs moveAllowed.
		switch (Util.mapKey(keyCode, this)) {
		case 6:
			if (paused || !moveAllowed)
				return;
			break;
		case 5:
			if (paused || OpponentController.fighterFrozen)
				return;
			scrollSpeed = walkSpeed;
			OpponentController.state = 1;
			break;
		case 2:
			if (paused || !moveAllowed || OpponentController.fighterFrozen)
				return;
			scrollSpeed = -walkSpeed;
			OpponentController.state = 1;
			break;
		case 1:
			if (paused || OpponentController.fighterFrozen)
				return;
			jumpImpulse = jumpPower;
			OpponentController.state = 11;
			break;
		default:
			switch (keyCode) {
			case -7:
				// toggles the pause screen
				paused = !paused;
				if (paused) {
					setState(8);
					markPause();
					// the loop does not repaint while paused: draw the message once
					repaint();
				} else {
					// Shifting must come first: resuming into state 4 does not reset the timers,
					// so without it the pause would count against the round clock.
					shiftTimers();
					setState(resumeState);
				}
				break;
			case -6:
				// first press asks to quit, second press returns to the menu
				paused = !paused;
				if (paused) {
					setState(11);
					markPause();
					// the loop does not repaint while paused: draw the message once
					repaint();
				} else {
					// levelIndex is saved before it is reset to 0, so in mode 0 the reached level
					// survives a quit.
					roundNumber = 0;
					winCount = 0;
					lossCount = 0;
					if (GameCanvas.gameMode == 0)
						saveProgress();
					levelIndex = 0;
					GameCanvas canvas = GameCanvas.shared();
					canvas.setScreen(1);
					canvas.menuCursor = 1;
					Midlet.getDisplay().setCurrent(canvas);
				}
				break;
			// Key 42 is the star key and toggles sound in every state.
			case 42:
				GameCanvas.shared().toggleSound();
				break;
			case 35:
				// Key 35 (the pound key) acts only when lossCount is 2: it plays sfx, sets state
				// 12 and starts drawFatality with effectSpeed 1.
				if (lossCount == 2) {
					sfx.play();
					OpponentController.state = 12;
					fatalityShown = true;
					effectProgress = 0;
					effectSpeed = 1;
				}
				break;
			case 53:
				// The special move waits while paused, like every other move, and is rate-limited by
				// specialDelay, measured in milliseconds since cooldownStart. The dash direction
				// follows facing: 1 - 2*facing gives +1 when facing is 0 and -1 when facing is 1.
				if (!paused && System.currentTimeMillis() - cooldownStart > OpponentController.specialDelay) {
					switch (fighterIndex) {
					case 0:
						jumpImpulse = jumpPower;
						// dashStep 4 gives 4 * 1 / 3 = 1 when facing 0 and 4 * -1 / 3 = -1 when
						// facing 1, since Java division truncates toward zero.
						dashSpeed = dashStep * (1 - 2 * OpponentController.facing) / 3;
						break;
					case 2:
						// With dashStep 4 this is a dash of 12 or -12 per step.
						dashSpeed = 3 * dashStep * (1 - 2 * OpponentController.facing);
						break;
					case 4:
						dashSpeed = 3 * dashStep * (1 - 2 * OpponentController.facing);
						break;
					}

					// State 7 and the cooldown restart apply to every character; only characters
					// 0, 2 and 4 also get movement.
					OpponentController.state = 7;

					cooldownStart = System.currentTimeMillis();
				}
				break;
			// Digit keys 48 to 57 each set one fighter state; 6 and 4 repeat the walk actions,
			// with 4 also needing moveAllowed, and 2 repeats the jump.
			case 56:
				if (paused || OpponentController.fighterFrozen)
					return;
				OpponentController.state = 10;
				break;
			case 57:
				if (paused || OpponentController.fighterFrozen)
					return;
				OpponentController.state = 3;
				break;
			case 49:
				if (paused || OpponentController.fighterFrozen)
					return;
				OpponentController.state = 6;
				break;
			case 55:
				if (paused || OpponentController.fighterFrozen)
					return;
				// Only character 1 adds a small hop with a one-third dash to this move.
				if (fighterIndex == 1) {
					jumpImpulse = jumpPower;
					dashSpeed = dashStep * (1 - 2 * OpponentController.facing) / 3;
				}
				OpponentController.state = 5;
				break;
			case 54:
				if (paused || OpponentController.fighterFrozen)
					return;
				scrollSpeed = walkSpeed;
				OpponentController.state = 1;
				break;
			case 52:
				if (paused || !moveAllowed || OpponentController.fighterFrozen)
					return;
				scrollSpeed = -walkSpeed;
				OpponentController.state = 1;
				break;
			case 50:
				if (paused || OpponentController.fighterFrozen)
					return;
				jumpImpulse = jumpPower;
				OpponentController.state = 11;
				break;
			case 48:
				if (paused || OpponentController.fighterFrozen)
					return;
				jumpImpulse = jumpPower;
				// A full dash: dashStep 4 gives 4 or -4 per step depending on facing.
				dashSpeed = dashStep * (1 - 2 * OpponentController.facing);
				OpponentController.state = 2;
				break;
			case 51:
				if (paused || OpponentController.fighterFrozen)
					return;
				OpponentController.state = 4;
				break;
			}
		}
	}

	/**
	 * Only walk releases stop scrolling and return the fighter to state 0; releases mapped to
	 * anything other than actions 1, 2, 5 or 6 return without change.
	 */
	public void keyReleased(int keyCode) {
		switch (Util.mapKey(keyCode, this)) {
		case 6:
			if (paused)
				return;
			break;
		case 5:
			if (paused)
				return;
			scrollSpeed = 0;
			OpponentController.state = 0;
			break;
		case 2:
			if (paused)
				return;
			scrollSpeed = 0;
			OpponentController.state = 0;
			break;
		case 1:
			if (paused)
				return;
			break;
		default:
			return;
		}
	}

	/**
	 * Only an interrupted fight is paused and saved; other states keep their timers running while
	 * the canvas is hidden. setState(8) records state 4 as the state to resume.
	 */
	public void hideNotify() {
		if (gameState == 4) {
			if (GameCanvas.gameMode == 0)
				saveProgress();
			paused = true;
			setState(8);
			markPause();
		}
	}

	/**
	 * Zeroes the scroll and motion values of both sides; setState calls it for states 1, 2 and 10.
	 */
	public void resetRound() {

		scrollX = 0;
		bgOffsetY = 0;
		scrollSpeed = 0;
		jumpImpulse = 0;
		dashSpeed = 0;
		OpponentController.pushVelocity = 0;
		OpponentController.opponentJumpImpulse = 0;
		OpponentController.moveStep = 0;
	}

	/**
	 * Each call draws one frame of the current state and may call setState; any exception ends the
	 * frame quietly and the next repaint tries again.
	 */
	public void paint(Graphics g) {
		int length = -1;
		try {
			switch (gameState) {
			default:
				break;
			case 1:
				drawArena(g, scrollX, bgOffsetY);
				Util.drawMessage(Util.strings[11] + (roundNumber + 1), "", "", g);
				// The intro message stays for one second, then the countdown begins.
				if (getStateElapsed() > 1000L)
					setState(3);
				break;
			case 3:
				drawArena(g, scrollX, bgOffsetY);
				drawScene(g);
				g.setFont(timerFont);
				g.setClip(0, 0, 128, 128);
				Util.drawText(Util.strings[17], g, 64, 64, 5, 11579647);
				// stepFight updates only when gameState is 4.
				if (!paused)
					stepFight();
				// On entering the fight the round clock restarts and pausedDuration is cleared, so
				// the timer starts at the full round length.
				if (getStateElapsed() > 1000L) {
					setState(4);
					roundStartTime = System.currentTimeMillis();
					pausedDuration = 0L;
				}
				break;
			case 4:
				// A round ends early when either side's value drops to 0 while that side's state
				// is not 8. stamina >= energy credits winCount, so a tie at 0 and 0 goes to
				// winCount.
				if (OpponentController.stamina <= 0 && OpponentController.attackState != 8
						|| OpponentController.energy <= 0 && OpponentController.state != 8) {
					if (OpponentController.stamina >= OpponentController.energy)
						winCount++;
					else
						lossCount++;
					setState(2);
					break;
				}
				// Time limit uses the same round length as getRemainingTime; when time runs out
				// the same comparison picks the counter.
				if (getStateElapsed() < 180000 / (GameCanvas.difficulty + 1)) {
					if (!paused) {
						updateAll();
						drawScene(g);
						drawHud(g);
					}
					break;
				}
				if (OpponentController.stamina >= OpponentController.energy)
					winCount++;
				else
					lossCount++;
				setState(2);
				break;
			case 2:
				drawArena(g, scrollX, bgOffsetY);
				updateAll();
				// The fighters keep moving for the two seconds of the result screen.
				OpponentController.shiftTarget(-scrollSpeed, 0);
				drawScene(g);
				// The named side is the player when energy exceeds stamina; otherwise it is the
				// opponent, taken from nameList in mode 3 or from the level's string.
				if (OpponentController.energy > OpponentController.stamina) {
					Util.drawMessage(Util.strings[13] + (roundNumber + 1) + "|" + GameCanvas.playerName + " " + Util.strings[14] + "|", "", "", g);
				} else if (GameCanvas.gameMode == 3) {
					Util.drawMessage(Util.strings[13] + (roundNumber + 1) + "|" + GameCanvas.nameList[GameCanvas.subCursor] + " " + Util.strings[14] + "|", "", "", g);
				} else {
					Util.drawMessage(Util.strings[13] + (roundNumber + 1) + "|" + Util.strings[levelIndex] + " " + Util.strings[14] + "|", "", "",
							g);
				}
				// Mode 2 never ends on counters and always goes to the next round; other modes
				// enter the finishing sequence once a counter reaches 2, loading the effects of
				// the level's character when winCount is 2 and of the player's character
				// otherwise.
				if (getStateElapsed() > 2000L)
					if (GameCanvas.gameMode == 2) {
						roundNumber++;
						setState(1);
					} else if (winCount == 2 || lossCount == 2) {
						fatalityShown = false;
						effectProgress = 0;
						effectSpeed = 0;
						loadEffects((winCount == 2) ? levelIndex : fighterIndex);
						setState(10);
					} else {
						roundNumber++;
						setState(1);
					}
				break;
			case 6:
				drawArena(g, scrollX, bgOffsetY);
				Util.drawMessage(Util.strings[18], "", "", g);
				if (!paused)
					stepFight();
				// After two seconds the menu screen 1 is shown with cursor 1; gameState stays 6.
				if (getStateElapsed() >= 2000L) {
					GameCanvas canvas = GameCanvas.shared();
					canvas.setScreen(1);
					canvas.menuCursor = 1;
					Midlet.getDisplay().setCurrent(canvas);
				}
				break;
			case 7:
				drawArena(g, scrollX, bgOffsetY);
				Util.drawMessage(Util.strings[19], "", "", g);
				if (!paused)
					stepFight();
				if (getStateElapsed() >= 2000L)
					switch (GameCanvas.gameMode) {
					case 0:
						// In mode 0 the next level starts through startGame; after the last one
						// state 9 follows, which also drops the save.
						if (levelIndex + 1 < levelCount) {
							levelIndex++;
							startGame();
						} else {
							setState(9);
						}
						break;
					case 3:
						if (getStateElapsed() >= 2000L) {
							GameCanvas canvas = GameCanvas.shared();
							canvas.setScreen(4);
							Midlet.getDisplay().setCurrent(canvas);
							GameCanvas.settingsPage = 1;
							GameCanvas.subCursor = 0;
						}
						break;
					default:
						GameCanvas canvas = GameCanvas.shared();
						canvas.setScreen(1);
						canvas.menuCursor = 1;
						Midlet.getDisplay().setCurrent(canvas);
						break;
					}
				break;
			case 9:
				drawArena(g, scrollX, bgOffsetY);
				Util.drawMessage(Util.strings[20], "", "", g);
				// Completion returns to the menu and starts the next game at level 0.
				if (getStateElapsed() >= 2000L) {
					GameCanvas canvas = GameCanvas.shared();
					canvas.setScreen(1);
					canvas.menuCursor = 1;
					Midlet.getDisplay().setCurrent(canvas);
					levelIndex = 0;
				}
				break;
			// Paused screens are drawn only by the explicit repaint in keyPressed, because run
			// does not repaint while paused.
			case 8:
				Util.drawMessage(Util.strings[15], Util.strings[38], Util.strings[24], g);
				break;
			case 11:
				Util.drawMessage(Util.strings[16], Util.strings[22], Util.strings[23], g);
				break;
			case 10:
				updateAll();
				drawArena(g, scrollX, bgOffsetY);
				if (fatalityShown) {
					if (winCount == 2)
						drawFatality(g, 0, levelIndex);
					else
						drawFatality(g, 1, fighterIndex);
				} else {
					drawOpponentFrame(g, OpponentController.target, OpponentController.momentum, 1, OpponentController.attackState);
					drawFighterFrame(g, OpponentController.position, OpponentController.offset, 0, OpponentController.state);
					g.setClip(0, 0, 128, 128);
					Util.drawText(Util.strings[21], g, 64, 64, 5, 11579647);
					// setState(10) reset roundStartTime, so the shown count is (6000 - elapsed) /
					// 1000: 6 at entry, 1 at 4500 ms, and the sequence ends at 5000 ms.
					Util.drawText("" + ((roundStartTime + 5000L + 1000L - System.currentTimeMillis() - pausedDuration) / 1000L), g, 64, 84, 1,
							11579647);
					// When winCount is 2, a random draw can start the finishing effect on its own
					// by setting attackState 12.
					if (Util.randomInt(30) == 15 && winCount == 2) {
						effectsSound.play();
						OpponentController.attackState = 12;
						fatalityShown = true;
					}
				}
				// The counters are cleared before moving on so the next match starts at zero.
				if (getStateElapsed() >= 5000L) {
					if (winCount == 2) {
						roundNumber = 0;
						winCount = 0;
						lossCount = 0;
						setState(6);
					} else if (lossCount == 2) {
						roundNumber = 0;
						winCount = 0;
						lossCount = 0;
						setState(7);
					}
				}
				break;
			}
		} catch (Exception e) {
		}
	}

	private void stepFight() {
		if (gameState == 4) {
			OpponentController.updateFighter();
			OpponentController.updateOpponent();
			updateScroll();
		}
	}

	/**
	 * Example: scrollX 0, scrollSpeed 2, dashSpeed 0, position 117 and edgeMargin 10 give 119 >=
	 * 118, so scrollX becomes -2. The open range -128..128 keeps at least one of the two arena
	 * copies drawn by drawArena on screen.
	 */
	public void updateScroll() {

		// the arena only scrolls while the fighter is pushing against a screen edge
		if (scrollX - scrollSpeed - dashSpeed < 128 && scrollX - scrollSpeed - dashSpeed > -128
				&& (OpponentController.position + scrollSpeed + dashSpeed >= 128 - edgeMargin
						|| OpponentController.position + scrollSpeed + dashSpeed <= edgeMargin))
			scrollX = scrollX - scrollSpeed - dashSpeed;
		// A vertical offset of 25 with rowDivisor 10 shifts the background by 2 rows.
		if (gameState == 4)
			bgOffsetY = OpponentController.offset / rowDivisor;
	}

	/**
	 * Same updates as stepFight but with no state check; paint calls it in states 4, 2 and 10.
	 */
	public void updateAll() {
		OpponentController.updateFighter();
		OpponentController.updateOpponent();
		updateScroll();
	}

	/**
	 * who selects the side that performs the effect (0 the player, 1 the opponent) and special
	 * selects the animation; every call draws one frame and advances effectProgress, so the effect
	 * plays across successive paints. move is the performer's x position.
	 */
	public static void drawFatality(Graphics g, int who, int special) {
		int move = (who == 0) ? OpponentController.position : OpponentController.target;
		switch (special) {
		case 5:
			if (who == 1)
				drawFighterFrame(g, OpponentController.position, OpponentController.offset, 0, OpponentController.state);
			else
				drawOpponentFrame(g, OpponentController.target, OpponentController.momentum, 1, OpponentController.attackState);
			// Projectile stage: the step grows by one each frame, so from 0 and speed 0 the
			// progress runs 1, 3, 6, 10, 15, 21, 28, 36, 45 and crosses a 40-unit gap in nine
			// frames.
			if (effectProgress <= Math.abs(OpponentController.position - OpponentController.target)) {
				if (who == 1) {
					g.setClip(0, 0, 128, 128);
					g.drawImage(effectImage, OpponentController.position - effectImage.getWidth() / 2 + effectProgress,
							128 - OpponentController.range - rightSprite.getHeight() / 2 - effectImage.getHeight() / 2, 0);
					drawOpponentFrame(g, OpponentController.target, OpponentController.momentum, 1, OpponentController.attackState);
				} else {
					g.setClip(0, 0, 128, 128);
					DirectUtils.getDirectGraphics(g).drawImage(effectImage,
							OpponentController.target - effectImage.getWidth() / 2 - effectProgress,
							128 - OpponentController.range - rightSprite.getHeight() / 2 - effectImage.getHeight() / 2, 0, DirectGraphics.FLIP_HORIZONTAL);
					drawFighterFrame(g, OpponentController.position, OpponentController.offset, 0, OpponentController.state);
				}
				effectSpeed++;
				effectProgress += effectSpeed;
			} else if (effectProgress <= Math.abs(OpponentController.position - OpponentController.target) + 8) {
				if (who == 1)
					drawOpponentFrame(g, OpponentController.target, OpponentController.momentum, 1, 8);
				else
					drawFighterFrame(g, OpponentController.position, OpponentController.offset, 0, 8);
				effectProgress++;
			} else {
				g.setClip(0, 0, 128, 128);
				g.drawImage(shadowImage, ((who == 1) ? OpponentController.target : (OpponentController.position)) - shadowImage.getWidth() / 2,
						128 - OpponentController.range - ((who == 1) ? (rightSprite.getHeight() / 2)
								: (leftSprite.getHeight() / 2)) - shadowImage.getHeight() / 2,
						0);
				if (who == 1) {
					Image sprite = (levelIndex == 5) ? rightSpecialSprite : rightSprite;
					// The rotated frame is the last entry of animation 8, cut out of the strip
					// with the same bounds arithmetic as drawSpriteFrame.
					int frame = frameIndexes[levelIndex][8][frameIndexes[levelIndex][8].length - 1];
					int startX = sprite.getWidth() - frameBounds[levelIndex][frame + 1] + 1;
					int frameWidth = frameBounds[levelIndex][frame + 1] - frameBounds[levelIndex][frame] - 1;
					int h = sprite.getHeight();
					g.setClip(move - frameWidth / 2 + frameOffsets[levelIndex][frame],
							OpponentController.range - h, frameWidth, h);

					DirectUtils.getDirectGraphics(g).drawImage(sprite,
							move - startX - frameWidth / 2 + frameOffsets[levelIndex][frame], OpponentController.range - h,
							0, DirectGraphics.ROTATE_270);
				} else {
					Image sprite = (fighterIndex == 5) ? leftSpecialSprite : leftSprite;
					int frame = frameIndexes[fighterIndex][8][frameIndexes[fighterIndex][8].length - 1];
					int startX = frameBounds[fighterIndex][frame];
					int frameWidth = frameBounds[fighterIndex][frame + 1] - frameBounds[fighterIndex][frame] - 1;
					int h = sprite.getHeight();

					g.setClip(OpponentController.position - frameWidth / 2 - frameOffsets[fighterIndex][frame], OpponentController.range - h,
							frameWidth, h);
					DirectUtils.getDirectGraphics(g).drawImage(sprite,
							move - startX - frameWidth / 2 - frameOffsets[fighterIndex][frame], OpponentController.range - h,
							0, DirectGraphics.ROTATE_270);
				}

			}
			break;
		case 1:
			if (who == 1)
				drawFighterFrame(g, OpponentController.position, OpponentController.offset, 0, OpponentController.state);
			else
				drawOpponentFrame(g, OpponentController.target, OpponentController.momentum, 1, OpponentController.attackState);
			// Same accelerating travel as special 5, but only a clipped window of effectImage is
			// shown; afterwards the impact region is drawn for 8 frames and then 10 more.
			if (effectProgress <= Math.abs(OpponentController.position - OpponentController.target)) {
				effectSpeed++;
				effectProgress += effectSpeed;
				if (who == 1) {
					drawOpponentFrame(g, OpponentController.target, OpponentController.momentum, 1, OpponentController.attackState);
					g.setClip(OpponentController.position - 15 + effectProgress,
							128 - OpponentController.range - leftSprite.getHeight() / 2 - 9, 31, 18);
					g.drawImage(effectImage, OpponentController.position - 15 + effectProgress - 61,
							128 - OpponentController.range - leftSprite.getHeight() / 2 - 9 - 33, 0);
				} else {
					drawFighterFrame(g, OpponentController.position, OpponentController.offset, 0, OpponentController.state);
					g.setClip(OpponentController.position - 15 + effectProgress,
							128 - OpponentController.range - leftSprite.getHeight() / 2 - 9, 31, 18);
					DirectUtils.getDirectGraphics(g).drawImage(effectImage,
							OpponentController.target - 15 - effectProgress - 61,
							128 - OpponentController.range - rightSprite.getHeight() / 2 - 9, 0, DirectGraphics.FLIP_HORIZONTAL);
				}
			} else if (effectProgress <= Math.abs(OpponentController.position - OpponentController.target) + 8) {
				g.setClip(((who == 1) ? OpponentController.target : (OpponentController.position)) - 30, 128 - OpponentController.range
						- ((who == 1) ? (rightSprite.getHeight() / 2) : (leftSprite.getHeight() / 2)) - 25, 61, 51);
				g.drawImage(effectImage, ((who == 1) ? OpponentController.target : (OpponentController.position)) - 30, 128 - OpponentController.range
						- ((who == 1) ? (rightSprite.getHeight() / 2) : (leftSprite.getHeight() / 2)) - 25, 0);
				effectProgress++;
			} else if (effectProgress <= Math.abs(OpponentController.position - OpponentController.target) + 8 + 10) {
				g.setClip(((who == 1) ? OpponentController.target : (OpponentController.position)) - 30, 128 - OpponentController.range
						- ((who == 1) ? (rightSprite.getHeight() / 2) : (leftSprite.getHeight() / 2)) - 25, 61, 51);
				g.drawImage(effectImage, ((who == 1) ? OpponentController.target : (OpponentController.position)) - 30, 128 - OpponentController.range
						- ((who == 1) ? (rightSprite.getHeight() / 2) : (leftSprite.getHeight() / 2)) - 25, 0);
				effectProgress++;
			}
			break;
		case 0:
			drawOpponentFrame(g, OpponentController.target, OpponentController.momentum, 1, OpponentController.attackState);
			drawFighterFrame(g, OpponentController.position, OpponentController.offset, 0, OpponentController.state);
			// Falling effect: effectProgress is the image's bottom edge and the step grows by 2
			// each frame, so from 0 and speed 0 the edge passes 0, 2, 6, 12, 20, 30, 42, 56, 72,
			// 90 until the next step would pass 98.
			if (effectProgress + effectSpeed <= 98) {
				g.setClip(0, 0, 128, 128);
				g.drawImage(effectImage, move - effectImage.getWidth() / 2, effectProgress - effectImage.getHeight(), 0);
				effectProgress += effectSpeed;
				effectSpeed += 2;
			} else {
				g.setClip(0, 0, 128, 128);
				g.drawImage(shadowImage, move - shadowImage.getWidth() / 2, 98 - shadowImage.getHeight(), 0);
				g.setClip(0, 0, 128, 128);
				g.drawImage(effectImage, move - effectImage.getWidth() / 2, 98 - effectImage.getHeight(), 0);
				effectSpeed = 1;
				effectProgress += effectSpeed;
				// Landing empties the hit side's value: energy when the player performed the
				// effect, stamina otherwise.
				if (who == 0) {
					OpponentController.energy = 0;
				} else {
					OpponentController.stamina = 0;
				}
			}
			break;
		case 3:
			drawOpponentFrame(g, OpponentController.target, OpponentController.momentum, 1, OpponentController.attackState);
			drawFighterFrame(g, OpponentController.position, OpponentController.offset, 0, OpponentController.state);
			// The clip height grows by one row per frame, so the image rises from the ground until
			// its full height shows, then stays drawn.
			if (effectProgress <= effectImage.getHeight()) {
				g.setClip(move - effectImage.getWidth() / 2, 128 - OpponentController.range - effectProgress, effectImage.getWidth(),
						effectProgress);
				g.drawImage(effectImage, move - effectImage.getWidth() / 2, 128 - OpponentController.range - effectProgress, 0);

				effectProgress++;
			} else {
				g.setClip(0, 0, 128, 128);
				g.drawImage(effectImage, move - effectImage.getWidth() / 2, 128 - OpponentController.range - effectImage.getHeight(), 0);
			}

			break;
		case 2:
			if (who == 1)
				drawFighterFrame(g, OpponentController.position, OpponentController.offset, 0, OpponentController.state);
			else
				drawOpponentFrame(g, OpponentController.target, OpponentController.momentum, 1, OpponentController.attackState);
			// Travel shows only a 20x3 strip; then 10 frames of that strip at the target, 10
			// frames of a 35x35 region, and finally an 8-row strip at ground level.
			if (effectProgress <= Math.abs(OpponentController.position - OpponentController.target)) {
				if (who == 1) {
					drawOpponentFrame(g, OpponentController.target, OpponentController.momentum, 1, OpponentController.attackState);
					g.setClip(OpponentController.position - 10 + effectProgress,
							128 - OpponentController.range - leftSprite.getHeight() / 2 - 1, 20, 3);
					g.drawImage(effectImage, OpponentController.position - 10 + effectProgress,
							128 - OpponentController.range - leftSprite.getHeight() / 2 - 1 - 8, 0);
				} else {
					drawFighterFrame(g, OpponentController.position, OpponentController.offset, 0, OpponentController.state);
					g.setClip(OpponentController.target - 10 - effectProgress,
							128 - OpponentController.range - rightSprite.getHeight() / 2 - 1, 20, 3);
					g.drawImage(effectImage, OpponentController.target - 10 - effectProgress,
							128 - OpponentController.range - rightSprite.getHeight() / 2 - 1 - 8, 0);
				}
				effectSpeed++;
				effectProgress += effectSpeed;
			} else if (effectProgress <= Math.abs(OpponentController.position - OpponentController.target) + 10) {
				if (who == 1)
					drawOpponentFrame(g, OpponentController.target, OpponentController.momentum, 1, OpponentController.attackState);
				else
					drawFighterFrame(g, OpponentController.position, OpponentController.offset, 0, OpponentController.state);
				g.setClip(((who == 1) ? OpponentController.target : (OpponentController.position)) - 10, 128 - OpponentController.range
						- ((who == 1) ? (rightSprite.getHeight() / 2) : (leftSprite.getHeight() / 2)) - 1, 20, 3);
				g.drawImage(effectImage, ((who == 1) ? OpponentController.target : (OpponentController.position)) - 10, 128 - OpponentController.range
						- ((who == 1) ? (rightSprite.getHeight() / 2) : (leftSprite.getHeight() / 2)) - 1 - 8, 0);
				effectProgress++;
			} else if (effectProgress <= Math.abs(OpponentController.position - OpponentController.target) + 10 + 10) {
				g.setClip(((who == 1) ? OpponentController.target : (OpponentController.position)) - 17, 128 - OpponentController.range
						- ((who == 1) ? (rightSprite.getHeight() / 2) : (leftSprite.getHeight() / 2)) - 17, 35, 35);
				g.drawImage(effectImage, ((who == 1) ? OpponentController.target : (OpponentController.position)) - 17, 128 - OpponentController.range
						- ((who == 1) ? (rightSprite.getHeight() / 2) : (leftSprite.getHeight() / 2)) - 17 - 11, 0);
				effectProgress++;
			} else {
				g.setClip(((who == 1) ? OpponentController.target : (OpponentController.position)) - 17, 128 - OpponentController.range - 8, 35, 8);
				g.drawImage(effectImage, ((who == 1) ? OpponentController.target : (OpponentController.position)) - 17, 128 - OpponentController.range
						- 8, 0);
			}
			break;
		case 4:
			// For 16 frames both fighters and the background get the same random vertical offset,
			// then the effect is drawn centred over the hit side.
			if (effectProgress <= 15) {
				// shake the scene by a random vertical offset
				int randomShift = Util.randomInt(6) - 1;
				bgOffsetY = randomShift;
				OpponentController.offset = randomShift;
				OpponentController.momentum = randomShift;
				drawArena(g, scrollX, bgOffsetY);
				drawOpponentFrame(g, OpponentController.target, OpponentController.momentum, 1, OpponentController.attackState);
				drawFighterFrame(g, OpponentController.position, OpponentController.offset, 0, OpponentController.state);
				effectProgress++;
			} else {
				bgOffsetY = 0;
				if (who == 1)
					drawFighterFrame(g, OpponentController.position, OpponentController.offset, 0, OpponentController.state);
				else
					drawOpponentFrame(g, OpponentController.target, OpponentController.momentum, 1, OpponentController.attackState);
				g.drawImage(effectImage, ((who == 1) ? OpponentController.target : (OpponentController.position)) - effectImage.getWidth() / 2,
						128 - OpponentController.range - effectImage.getHeight() / 2, 0);
				effectProgress++;
			}
			break;
		}
	}

	/**
	 * Health bars are 35 wide at full value: the left one grows right from x 2, the right one
	 * grows left to x 126. Example: energy 50 of playerStamina 100 gives 35 * 50 / 100 = 17. The
	 * right bar's maximum is the level's difficultyTable value times difficulty / 2 + 1, which is
	 * 1 at difficulty 0 or 1 and 2 at difficulty 2. Mode 2 shows no health bars, and mode 3 takes
	 * the maximum from staminaList.
	 */
	public void drawHud(Graphics g) {
		try {
			if (GameCanvas.gameMode != 2) {
				g.setColor(16711680);

				g.setClip(2, 5, 35 * OpponentController.energy / GameCanvas.playerStamina, 4);
				g.fillRect(2, 5, 35 * OpponentController.energy / GameCanvas.playerStamina, 4);
				if (GameCanvas.gameMode != 3) {
					g.setClip(126 - 35 * OpponentController.stamina
							/ (OpponentController.difficultyTable[levelIndex][0] * (GameCanvas.difficulty / 2 + 1)), 5,

							35 * OpponentController.stamina
									/ (OpponentController.difficultyTable[levelIndex][0] * (GameCanvas.difficulty / 2 + 1)),
							4);
					g.fillRect(126 - 35 * OpponentController.stamina
							/ (OpponentController.difficultyTable[levelIndex][0] * (GameCanvas.difficulty / 2 + 1)), 5,

							35 * OpponentController.stamina
									/ (OpponentController.difficultyTable[levelIndex][0] * (GameCanvas.difficulty / 2 + 1)),
							4);
				} else {
					g.setClip(126 - 35 * OpponentController.stamina / GameCanvas.staminaList[GameCanvas.subCursor], 5,
							35 * OpponentController.stamina / GameCanvas.staminaList[GameCanvas.subCursor], 4);
					g.fillRect(126 - 35 * OpponentController.stamina / GameCanvas.staminaList[GameCanvas.subCursor], 5,
							35 * OpponentController.stamina / GameCanvas.staminaList[GameCanvas.subCursor], 4);
				}
				g.setColor(0);
			}
			// The cooldown bar turns from the first colour to the second and then to the third as
			// each third of specialDelay passes, and shows full once the move is ready.
			if (System.currentTimeMillis() - cooldownStart < OpponentController.specialDelay) {

				if (System.currentTimeMillis() - cooldownStart < OpponentController.specialDelay / 3)
					g.setColor(13962009);
				else if (System.currentTimeMillis() - cooldownStart < 2 * OpponentController.specialDelay / 3)
					g.setColor(15724843);
				else
					g.setColor(560142);
				// The bar width is 35 times the elapsed share: 1000 ms of a 3000 ms delay gives 35
				// * 1000 / 3000 = 11.
				g.setClip(2, 12, 35 * (int) (System.currentTimeMillis() - cooldownStart) / OpponentController.specialDelay, 2);
				g.fillRect(2, 12, 35 * (int) (System.currentTimeMillis() - cooldownStart) / OpponentController.specialDelay, 2);
			} else {
				g.setColor(560142);
				g.setClip(2, 12, 35, 2);
				g.fillRect(2, 12, 35, 2);
			}
			// The opponent's cooldown bar works the same way but grows leftward from x 126; mode 3
			// takes its delay from delayList.
			if (System.currentTimeMillis() - opponentCooldownStart < OpponentController.opponentDelay) {

				if (System.currentTimeMillis() - opponentCooldownStart < OpponentController.opponentDelay / 3)
					g.setColor(13962009);
				else if (System.currentTimeMillis() - opponentCooldownStart < 2 * OpponentController.opponentDelay / 3)
					g.setColor(15724843);
				else
					g.setColor(560142);
				if (GameCanvas.gameMode != 3) {
					g.setClip(126 - 35 * (int) (System.currentTimeMillis() - opponentCooldownStart) / OpponentController.opponentDelay, 12,
							35 * (int) (System.currentTimeMillis() - opponentCooldownStart) / OpponentController.opponentDelay, 2);
					g.fillRect(126 - 35 * (int) (System.currentTimeMillis() - opponentCooldownStart) / OpponentController.opponentDelay, 12,
							35 * (int) (System.currentTimeMillis() - opponentCooldownStart) / OpponentController.opponentDelay, 2);
				} else {
					g.setClip(126 - 35 * (int) (System.currentTimeMillis() - opponentCooldownStart) / GameCanvas.delayList[GameCanvas.subCursor], 12,
							35 * (int) (System.currentTimeMillis() - opponentCooldownStart) / GameCanvas.delayList[GameCanvas.subCursor], 2);
					g.fillRect(126 - 35 * (int) (System.currentTimeMillis() - opponentCooldownStart) / GameCanvas.delayList[GameCanvas.subCursor],
							12,
							35 * (int) (System.currentTimeMillis() - opponentCooldownStart) / GameCanvas.delayList[GameCanvas.subCursor], 2);
				}
			} else {
				g.setColor(560142);
				g.setClip(91, 12, 35, 2);
				g.fillRect(91, 12, 35, 2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Kept outside the try so the timer is drawn even when a bar fails.
		drawTimer(g);
	}

	private void drawTimer(Graphics g) {
		g.setClip(0, 0, 128, 128);
		g.setFont(font);

		Util.drawText(Util.formatTime(getRemainingTime()), g, 64, 2, 1, 16777215);
	}

	/**
	 * Draws a 26-row band whose line segments are placed relative to x, so they scroll with the
	 * arena copy drawn at the same x.
	 */
	public static void drawStripe(Graphics g, int x, int y, int row) {
		g.setClip(0, y, 128, 26);
		g.setColor(topBarColors[row]);
		g.fillRect(0, y, 128, 22);
		g.setColor(bottomBarColors[row]);
		g.fillRect(0, y + 22, 128, 4);
		g.drawLine(x + 10, y + 5, x + 60, y + 5);
		g.drawLine(x + 50, y + 15, x + 90, y + 15);
		g.drawLine(x - 120, y + 10, x - 70, y + 10);
		g.drawLine(x - 90, y + 17, x - 30, y + 17);
		g.drawLine(x + 140, y + 10, x + 190, y + 10);
		g.drawLine(x + 160, y + 17, x + 240, y + 17);
	}

	/**
	 * Uses its parameters rather than the static fields of the same names. The arena image's
	 * bottom sits at row 76 + scrollY, the stripe fills rows 76 to 101 below it, and rows 102 to
	 * 127 hold the names and label.
	 */
	public static void drawArena(Graphics g, int scrollX, int scrollY) {
		g.setColor(0);
		g.fillRect(0, 0, 128, 128);
		if (backgroundImage != null) {
			g.drawImage(backgroundImage, 0, 0, 0);
		}
		g.setColor(arenaColors[levelIndex]);
		g.fillRect(0, 102, 128, 26);
		g.setColor(16777215);
		g.setClip(0, 100, 128, 28);
		g.setFont(font);
		g.drawString("" + GameCanvas.playerName, 1, 111, 0);
		if (GameCanvas.gameMode == 3) {
			g.drawString("" + GameCanvas.nameList[GameCanvas.subCursor].trim(),
					127 - font.stringWidth(GameCanvas.nameList[GameCanvas.subCursor].trim()), 111, 0);
		} else {
			g.drawString(Util.strings[levelIndex].trim(), 127 - font.stringWidth(Util.strings[levelIndex].trim()), 111, 0);
		}
		g.setFont(labelFont);
		g.drawString("" + Util.strings[9], 59, 108, 0);
		g.setClip(0, 0, 128, 128);
		// A copy 128 to the left or right fills the side that the shifted main image leaves
		// uncovered.
		if (scrollX > 0) {
			g.setClip(0, 102 - arenaImage.getHeight() + scrollY - 26, 128, 102 - arenaImage.getHeight() + scrollY - 26 + arenaImage.getHeight());
			g.drawImage(arenaImage, -128 + scrollX, 102 - arenaImage.getHeight() + scrollY - 26, 0);
			drawStripe(g, -128 + scrollX, 102 + scrollY - 26, levelIndex);
		} else {
			g.setClip(0, 102 - arenaImage.getHeight() + scrollY - 26, 128, 102 - arenaImage.getHeight() + scrollY - 26 + arenaImage.getHeight());
			g.drawImage(arenaImage, 128 + scrollX, 102 - arenaImage.getHeight() + scrollY - 26, 0);
			drawStripe(g, 128 + scrollX, 102 + scrollY - 26, levelIndex);
		}
		g.setClip(0, 102 - arenaImage.getHeight() + scrollY - 26, 128, 102 - arenaImage.getHeight() + scrollY - 26 + arenaImage.getHeight());
		g.drawImage(arenaImage, scrollX, 102 - arenaImage.getHeight() + scrollY - 26, 0);
		drawStripe(g, scrollX, 102 + scrollY - 26, levelIndex);
		g.setClip(0, 0, 128, 128);
		g.setColor(16777215);
		// The round label is taken from texts[6 + roundNumber] for the three rounds of a match;
		// the endless match of mode 2 counts on past them with the round's number.
		g.drawString(roundNumber < 3 ? Util.strings[roundNumber + 6] : "" + (roundNumber + 1), 61, 15, 0);
		g.drawRoundRect(58, 13, 12, 16, 5, 5);
	}

	private void drawScene(Graphics g) throws Exception {
		drawArena(g, scrollX, bgOffsetY);
		// The side drawn second appears on top; facing also swaps the flip modes.
		if (OpponentController.facing == 0) {
			drawOpponentFrame(g, OpponentController.target, OpponentController.momentum, 1, OpponentController.attackState);
			drawFighterFrame(g, OpponentController.position, OpponentController.offset, 0, OpponentController.state);
		} else {
			drawFighterFrame(g, OpponentController.position, OpponentController.offset, 1, OpponentController.state);
			drawOpponentFrame(g, OpponentController.target, OpponentController.momentum, 0, OpponentController.attackState);
		}
		if (paused)
			Util.drawMessage(Util.strings[15], "", Util.strings[24], g);
	}

	/**
	 * side 0 uses the player's sheets and 1 the opponent's; for character 5, frames 8 and up come
	 * from the special sheet with the frame index unchanged.
	 */
	public static void drawSprite(Graphics g, int side, int fighter, int x, int y, int flipMode, int frame) {
		if (side == 0) {
			if (fighter != 5) {
				drawSpriteFrame(g, leftSprite, fighter, x, y, flipMode, frame);
			} else if (frame < 8) {
				drawSpriteFrame(g, leftSprite, fighter, x, y, flipMode, frame);
			} else {
				drawSpriteFrame(g, leftSpecialSprite, fighter, x, y, flipMode, frame);
			}
		} else if (fighter != 5) {
			drawSpriteFrame(g, rightSprite, fighter, x, y, flipMode, frame);
		} else if (frame < 8) {
			drawSpriteFrame(g, rightSprite, fighter, x, y, flipMode, frame);
		} else {
			drawSpriteFrame(g, rightSpecialSprite, fighter, x, y, flipMode, frame);
		}
	}

	public static void drawFighterFrame(Graphics g, int x, int y, int flipMode, int anim) {
		int numFrames = frameIndexes[fighterIndex][anim].length;
		if (fighterFrame >= numFrames) {
			OpponentController.fighterCanHit = true;
			if (OpponentController.state == 1 || OpponentController.state == 10) {
				if (OpponentController.state == 8)
					scrollSpeed = 0;
			} else {
				scrollSpeed = 0;
				OpponentController.state = 0;
			}
			if ((gameState == 4 || gameState == 10) && anim != 8 && !OpponentController.fighterFrozen) {
				fighterFrame = 0;
			}
		}
		if (fighterFrame < numFrames) {
			drawSprite(g, 0, fighterIndex, x, 128 - OpponentController.range - y, flipMode, frameIndexes[fighterIndex][anim][fighterFrame]);
			// Each drawn frame publishes that frame's damage value for OpponentController to read.
			OpponentController.attackPressed = frameDamage[fighterIndex][frameIndexes[fighterIndex][anim][fighterFrame]];
		} else {
			drawSprite(g, 0, fighterIndex, x, 128 - OpponentController.range - y, flipMode, frameIndexes[fighterIndex][anim][numFrames - 1]);
		}
		if (!OpponentController.fighterFrozen)
			fighterFrame++;
	}

	/**
	 * Mirrors drawFighterFrame for the opponent. While he is frozen, the frame does not advance and
	 * no hit is pending.
	 */
	public static void drawOpponentFrame(Graphics g, int x, int y, int flipMode, int anim) {
		int numFrames = frameIndexes[levelIndex][anim].length;
		if (opponentFrame >= numFrames) {
			OpponentController.opponentCanHit = true;
			// Walking states 1 and 10 survive the end of an animation; any other state returns to
			// 0.
			if (OpponentController.attackState != 1 && OpponentController.attackState != 10) {
				OpponentController.attackState = 0;
			}
			if ((gameState == 4 || gameState == 10) && !OpponentController.opponentFrozen && anim != 8) {
				opponentFrame = 0;
			}
		}
		if (opponentFrame < numFrames) {
			drawSprite(g, 1, levelIndex, x, 128 - OpponentController.range - y, flipMode, frameIndexes[levelIndex][anim][opponentFrame]);
			OpponentController.pendingHit = OpponentController.opponentFrozen ? 0
					: frameDamage[levelIndex][frameIndexes[levelIndex][anim][opponentFrame]];
		} else {
			drawSprite(g, 1, levelIndex, x, 128 - OpponentController.range - y, flipMode, frameIndexes[levelIndex][anim][numFrames - 1]);
		}
		if (!OpponentController.opponentFrozen)
			opponentFrame++;
	}

	/**
	 * Frames sit side by side in one strip: frameBounds[anim][frame] is a frame's left column and
	 * the next entry the following frame's start, with one column between. The frame is clipped to
	 * a box centred on x with its bottom at y, and the whole strip is shifted so the frame lands
	 * in it. Example: bounds 10 and 31 give width 20; at x 64 with offset 0 the clip starts at 54
	 * and the strip is drawn at 44, so column 10 lands on 54. Flipping mirrors both the strip
	 * position and the sign of the offset. Frame -1 draws nothing.
	 */
	public static void drawSpriteFrame(Graphics g, Image image, int anim, int x, int y, int flipMode, int frame) {
		if (frame == -1) {
			return;
		}
		try {
			int startX;

			if (flipMode == 0) {
				startX = frameBounds[anim][frame];
			} else {
				startX = image.getWidth() - frameBounds[anim][frame + 1] + 1;
			}

			int width = frameBounds[anim][frame + 1] - frameBounds[anim][frame] - 1;
			int height = image.getHeight();

			if (flipMode == 0) {
				g.setClip(x - width / 2 - frameOffsets[anim][frame], y - height, width, height);
				g.drawImage(image, x - startX - width / 2 - frameOffsets[anim][frame], y - height, 0);
			} else {
				DirectGraphics dg = DirectUtils.getDirectGraphics(g);
				g.setClip(x - width / 2 + frameOffsets[anim][frame], y - height, width, height);
				dg.drawImage(image, x - startX - width / 2 + frameOffsets[anim][frame], y - height, 0, DirectGraphics.FLIP_HORIZONTAL);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reloads only when the index changes or the background is missing. The old images are
	 * released and collected before loading, so old and new never need memory at the same time. A
	 * failed load still records the index, but the missing background makes the next call try
	 * again.
	 */
	public static void loadArena(int arenaIndex) {
		if (loadedArena != arenaIndex || backgroundImage == null) {
			backgroundImage = null;
			arenaImage = null;
			rightSprite = null;
			rightSpecialSprite = null;
			System.gc();

			try {
				if (arenaIndex != 5) {
					rightSprite = Image.createImage("/player" + (arenaIndex + 1) + ".png");
				} else {
					rightSprite = Image.createImage("/r1.png");
					rightSpecialSprite = Image.createImage("/r2.png");
				}

				arenaImage = Image.createImage("/arena" + (arenaIndex + 1) + ".png");

				// Level index 3 reuses the second level's background.
				if (arenaIndex + 1 == 4) {
					backgroundImage = Image.createImage("/background2.png");
				} else {
					backgroundImage = Image.createImage("/background" + (arenaIndex + 1) + ".png");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			loadedArena = arenaIndex;
			System.gc();

		}
	}

	/**
	 * Releasing the background also makes the next loadArena reload it. Modes 0 and 5 also load
	 * the shadow image that drawFatality's specials 0 and 5 draw.
	 */
	public static void loadEffects(int mode) {
		backgroundImage = null;
		System.gc();

		try {
			if (mode != 0 && mode != 5) {

				effectImage = Image.createImage("/fatality" + (mode + 1) + ".png");
			} else {
				effectImage = Image.createImage("/fatality" + (mode + 1) + ".png");
				shadowImage = Image.createImage("/fatality" + (mode + 1) + "_1.png");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
