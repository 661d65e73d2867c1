import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Game state of the table screen (state 16): the poker engine's frame loop, the player's keys,
 * the saved profile values and the online table lists.
 */
public final class GameData {
    public static GameMidlet midlet;
    /**
     * The game canvas: the Runnable of the game thread and the Displayable of commandAction.
     */
    public static MainCanvas screen;
    public static RuleChecker client;

    public static int frameCount;
    public static int deltaTime;
    public static long lastFrameTime;
    public static boolean fastForward;

    public static int pressedKeys;
    public static int heldKeys;
    public static int releasedKeys;

    public static int currentPlayer;
    /**
     * -1 means no game is in progress.
     */
    public static int savedSlot = -1;
    public static int[] stats = new int[14];
    public static int[] bestHand = new int[8];
    public static int rewardType;
    public static int rewardValue;

    public static int nextMenu;
    public static int pendingA;
    public static int pendingB;
    public static int pendingC;

    public static boolean online;
    public static boolean onlineTable;
    public static Hashtable waitingSeats = new Hashtable();
    public static String[] menuItems;
    public static int[] tableNameIds;
    public static int[] tableIds;

    /**
     * The player's seat offline, and the opponents' seats in the order they are taken.
     */
    public static final int PLAYER_SEAT = 6;
    public static final int[] OPPONENT_SEATS = { 2, 0, 4, 1, 3, 7, 5 };
    /**
     * Key 0 opens and closes the player's hand panel.
     */
    public static final int KEY_PANEL = 1 << 5;
    /**
     * The game being played: a tournament, its stakes (settings[2]) and an opponent's chips.
     */
    public static boolean tournament;
    public static int stake;
    public static int opponentStack;
    private static boolean autoSave;
    private static int pressed;
    private static int frameTime;
    private static int heldTime;
    private static int raiseTo;

    public static final void bind(GameMidlet m) {
        midlet = m;
    }

    /**
     * One frame of the table screen (state 16), deltaTime ms long: the hand, the player's keys,
     * the cursor, the popups and the camera.
     */
    public static final void tick() {
        int dt = Math.min(deltaTime, 1000);
        int keys = pressedKeys;
        pressedKeys = 0;
        releasedKeys = 0;
        Unit me = Board.units[currentPlayer];
        if ((keys & KEY_PANEL) != 0) {
            me.expanded = !me.expanded;
            showChoices();
        }
        pressed = keys;
        frameTime = dt;
        if (Session.sessionState > 0 && Session.sessionState < 15) Session.update(dt);
        pressed = 0;
        keepBankroll();
        GameScreen.moveCursor(dt);
        if (GameScreen.popupText != null) {
            GameScreen.updatePopup(dt);
            if (GameScreen.isPopupDone()) GameScreen.hidePopup();
        } else if (online && !RuleChecker.pendingText.isEmpty()) {
            Enumeration e = RuleChecker.pendingText.keys();
            GameScreen.showPopup((String) RuleChecker.pendingText.remove(e.nextElement()));
        }
        if (GameScreen.autoScroll) GameScreen.cameraMode = Board.selectedUnit;
        GameScreen.updateScrollOffset();
    }

    /**
     * Seats the player and the opponents (settings[3] computer players, or the remote players of
     * an online table) with their chips and starts the first hand. A cash game takes the buy-in
     * purchaseAmount out of the bankroll, whose rest is GameMidlet.baseBalance; a tournament takes
     * its buy-in from stats[0] and gives every seat the same chips.
     */
    public static final void newGame() {
        int[] settings = GameMidlet.settings;
        tournament = settings[0] == 1;
        stake = settings[2];
        Board.mode = settings[1];
        onlineTable = online;
        waitingSeats.clear();
        int chips;
        if (tournament) {
            stats[0] -= GameMidlet.purchaseAmount;
            midlet.saveGame();
            chips = Session.TOURNAMENT_STACK;
            opponentStack = chips;
        } else {
            chips = Math.min(GameMidlet.purchaseAmount, stats[0]);
            GameMidlet.purchaseAmount = chips;
            GameMidlet.baseBalance = stats[0] - chips;
            opponentStack = online ? chips : CostTable.maxBuyIns[stake];
        }
        for (int i = 0; i < 8; i++) {
            Unit u = Board.units[i];
            u.hidden = true;
            u.stack = 0;
            u.roundBet = 0;
            u.expanded = false;
            Session.playerCards[i] = null;
        }
        if (online) {
            currentPlayer = RuleChecker.playerSeat;
            seatRemotePlayers(true);
        } else {
            currentPlayer = PLAYER_SEAT;
            // The opponents' characters: all but the player's, in a random order.
            int[] people = new int[9];
            for (int i = 0, c = 0; c < 10; c++) {
                if (c != stats[1]) people[i++] = c;
            }
            for (int i = 0; i < settings[3]; i++) {
                int j = i + Board.random.nextInt(9 - i);
                int c = people[j];
                people[j] = people[i];
                seat(OPPONENT_SEATS[i], c, opponentStack);
            }
        }
        seat(currentPlayer, stats[1], chips);
        GameScreen.layoutSeats();
        Board.dealer = Board.random.nextInt(8);
        Board.selectedUnit = currentPlayer;
        showBadges();
        GameScreen.cursorX = Board.units[currentPlayer].posX;
        GameScreen.cursorY = Board.units[currentPlayer].posY;
        GameScreen.scrollOffset = 0;
        GameScreen.hidePopup();
        GameScreen.chaseMode = false;
        Session.handsPlayed = 0;
        savedSlot = settings[0];
        Session.newHand();
        int left = 0;
        for (int i = 0; i < 8; i++) {
            if (Board.isSeated(i)) left++;
        }
        // The prizes of an online tournament are those of the players at the table.
        if (online) settings[3] = left - 1;
        setPlace(left);
    }

    private static final void seat(int id, int character, int chips) {
        Unit u = Board.units[id];
        u.hidden = false;
        u.character = character;
        u.sprites = GameScreen.seatImages[character];
        u.stack = chips;
    }

    /**
     * At an online table: seats the players RuleChecker lists (tableSeats[s] is the character),
     * all of them or (all false) those waiting for the next hand (waitingSeats), and empties the
     * seats it no longer lists.
     */
    public static final void seatRemotePlayers(boolean all) {
        for (int i = 0; i < 8; i++) {
            int c = RuleChecker.tableSeats[i];
            if (i == currentPlayer) continue;
            if (c < 0) Board.units[i].hidden = true;
            else if (Board.units[i].hidden && (all || TutorialScript.isWaiting(i))) seat(i, c, opponentStack);
        }
    }

    /**
     * The end of a hand: the stats, the bankroll (cash), the seats knocked out (tournament), then
     * the next hand, or screen 29 / 25 for a cash player without chips, or 28 at the end of a
     * tournament.
     */
    public static final void endHand() {
        int p = currentPlayer;
        Unit me = Board.units[p];
        if (Session.playerCards[p] != null && Session.playerCards[p][0] > 0) {
            stats[4]++;
            if (Session.sawFlop) stats[10]++;
            if (Board.winners[p]) {
                stats[9]++;
                if (!tournament) stats[6] = Math.max(stats[6], Board.won[p]);
            }
            if (Board.turnCount > 1 && Board.holdsCards(p) && Board.scores[p] > bestHand[0]) {
                int[] cards = { Session.playerCards[p][1], Session.playerCards[p][2], 0, 0, 0, 0, 0 };
                System.arraycopy(Board.getBoardCards(), 1, cards, 2, 5);
                bestHand = new int[8];
                bestHand[0] = Board.scores[p];
                System.arraycopy(Formatter.bestFive(cards, 7), 0, bestHand, 1, 5);
            }
            stats[7] = 100 * stats[9] / stats[4];
            stats[8] = 100 * stats[10] / stats[4];
        }
        Session.handsPlayed++;
        if (tournament) {
            int left = 0;
            for (int i = 0; i < 8; i++) {
                if (!Board.isSeated(i)) continue;
                if (Board.units[i].stack == 0) Board.units[i].hidden = true;
                else left++;
            }
            if (me.stack == 0 || left == 1) {
                finish(me.stack == 0 ? left + 1 : 1);
                return;
            }
            setPlace(left);
        } else {
            keepBankroll();
            if (me.stack == 0) {
                // The game ends; Yes on 29 buys chips for a new one (8, then 16).
                GameScreen.endGame();
                midlet.enterState(stats[0] > 0 ? 29 : 25);
                return;
            }
        }
        if (autoSave) midlet.saveGame();
        Session.newHand();
    }

    /**
     * A cash player's bankroll follows the chips at the table (addBalance), so that leaving in
     * the middle of a hand loses what was bet.
     */
    private static final void keepBankroll() {
        int chips = Board.units[currentPlayer].stack;
        if (!tournament && savedSlot != -1 && stats[0] != GameMidlet.baseBalance + chips) midlet.addBalance(chips);
    }

    private static final void setPlace(int place) {
        Session.lastRewardType = place;
        Session.lastRewardValue = Session.getPrize(place);
    }

    /**
     * The end of a tournament in the given place: its prize goes to the bankroll, screen 28.
     */
    private static final void finish(int place) {
        rewardType = place;
        rewardValue = Session.getPrize(place);
        if (place == 1) stats[3]++;
        GameScreen.endGame();
        midlet.addBalance(rewardValue);
        midlet.enterState(28);
    }

    /**
     * The player's turn begins: the choices in the footer, row 0 chosen, the smallest raise.
     */
    public static final void beginTurn() {
        Unit me = Board.units[currentPlayer];
        me.locked = false;
        me.row = 0;
        raiseTo = Board.minRaise(currentPlayer);
        showChoices();
        showBadges();
    }

    /**
     * The badges above the footer at the start of the game and of each of the player's turns:
     * still, then shaking, then sliding out (GameScreen.drawMap).
     */
    private static final void showBadges() {
        GameScreen.lastActionTime = System.currentTimeMillis();
        GameScreen.badgeTimer = 0;
        GameScreen.badgeOffset = 0;
    }

    /**
     * The player's action from the keys of this frame, {kind, amount} as Board.act takes it, or
     * null while none is chosen. UP and DOWN choose the line, LEFT and RIGHT move the amount of
     * the bet (held, faster), FIRE acts. Online the turn ends in a fold after Unit.timeLimit ms.
     */
    public static final int[] playerAction() {
        Unit me = Board.units[currentPlayer];
        if (onlineTable && System.currentTimeMillis() - me.turnStart > Unit.timeLimit) return new int[] { 2, 0 };
        int keys = pressed;
        if ((keys & 0x13) != 0 && me.expanded) {
            me.expanded = false;
            showChoices();
            return null;
        }
        if ((keys & 1) != 0 && me.row > 0) me.row--;
        if ((keys & 2) != 0 && me.row < me.lines.length - 1) me.row++;
        int step = 0;
        if ((heldKeys & 12) != 0) {
            heldTime += frameTime;
            if (heldTime > 400) step = Board.bigBlind * (1 + heldTime / 250);
        } else {
            heldTime = 0;
        }
        if ((keys & 12) != 0) step = Math.max(step, Board.bigBlind);
        if (step > 0 && me.effect != 0) raiseTo += (heldKeys & 4) != 0 || (keys & 4) != 0 ? -step : step;
        if ((keys & 0x10) != 0) {
            me.locked = true;
            if (me.row == 0) return new int[] { 1, 0 };
            if (me.row == 1 && me.lines.length > 2) return new int[] { 4, raiseTo };
            return new int[] { 2, 0 };
        }
        if (keys != 0 || step != 0) showChoices();
        return null;
    }

    /**
     * Fills the player's footer lines: the choices, or the hand panel while it is open (the hand's
     * name, what calling costs, the pot).
     */
    public static final void showChoices() {
        int p = currentPlayer;
        Unit me = Board.units[p];
        if (me.locked) return;
        int call = Board.toCall(p);
        int min = Board.minRaise(p);
        int max = Board.maxRaise(p);
        raiseTo = Math.max(min, Math.min(raiseTo, max));
        me.effect = max > min ? (Board.mode == 2 ? 4 : 3) : 0;
        if (me.expanded) {
            me.lines = new String[] { Formatter.format(Session.playerCards[p]), TextTable.text(159) + " " + call, TextTable.text(174) + " " + (Board.pot + Board.tableBets()) };
            return;
        }
        String first = call == 0 ? TextTable.text(150) : TextTable.text(call == me.stack ? 155 : 151) + " " + call;
        if (min == 0) {
            me.lines = new String[] { first, TextTable.text(152) };
        } else {
            int name = raiseTo == me.roundBet + me.stack ? 155 : Board.currentBet == 0 ? 153 : 154;
            me.lines = new String[] { first, TextTable.text(name) + " " + raiseTo, TextTable.text(152) };
        }
        if (me.row >= me.lines.length) me.row = me.lines.length - 1;
    }

    /**
     * Where screen 21 (an exception in the game loop) goes on: the game menu (17) when a game is
     * in progress, whose Continue goes back to the hand, else the menus, opened here.
     */
    public static final int nextState(int s) {
        if (s != -1) return s;
        GameScreen.stopThread();
        if (savedSlot != -1) return 17;
        midlet.buildMenu();
        return 1;
    }

    public static final void setAutoSaveEnabled(boolean on) {
        autoSave = on;
    }

    /**
     * Sends an online request: 117 asks for the table list, 118 joins the chosen table.
     */
    public static final void sendRequest(int id) {
        client.request(id);
    }

    /**
     * Skip on a server message: drops the message and what the client has under way.
     */
    public static final void clearSelection() {
        client.reset();
        GameMidlet.lastError = null;
        GameMidlet.fallbackError = null;
    }
}
