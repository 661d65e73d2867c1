import java.util.Random;

/**
 * The course of a hand, driven by sessionState: 1 new hand (the blinds panel), 2 blinds and the
 * deal, 3 to 5 on to the first betting round, 6, 8, 10 and 12 the betting rounds pre-flop, flop,
 * turn and river, 7, 9 and 11 the bets fly to the pot and the flop, turn or river is dealt, 13 the
 * showdown (the last bets fly to the pot), 14 the pot is awarded, then the next hand; 15 game over.
 * The computer players' decisions are here too.
 */
public final class Session {
    public static int sessionState;
    /**
     * {cards dealt, card 1, card 2} of each seat dealt in, -1 for no card; null for an empty seat.
     */
    public static int[][] playerCards = new int[8][];
    /**
     * All seats still holding cards but one at most are all in: cards face up, the board runs out.
     */
    public static boolean hideHud;
    /**
     * The player's place in the tournament now and its prize.
     */
    public static int lastRewardType;
    public static int lastRewardValue;

    /**
     * Chips of each seat at the start of a tournament.
     */
    public static final int TOURNAMENT_STACK = 1000;
    /**
     * Hands played at each tournament blind level.
     */
    public static final int HANDS_PER_LEVEL = 6;
    /**
     * Deals tried to guess a computer player's chance to win.
     */
    public static final int TRIALS = 50;

    /**
     * ms before the state goes on.
     */
    public static int wait;
    public static int handsPlayed;
    public static boolean sawFlop;
    private static int dealSeat;
    private static boolean collecting;
    private static int chaseTime;

    public static final void startSession() {
        sessionState = 0;
        hideHud = false;
        for (int i = 0; i < 8; i++) {
            playerCards[i] = null;
        }
    }

    /**
     * The tournament prize of place 1..3 at the chosen buy-in and seats, 0 for other places.
     */
    public static final int getPrize(int place) {
        return CostTable.prize(place);
    }

    /**
     * Deals in every seat with chips, sets the blinds and shows the new hand panel.
     */
    public static final void newHand() {
        if (GameData.online) GameData.seatRemotePlayers(false);
        GameData.waitingSeats.clear();
        for (int i = 0; i < 8; i++) {
            Unit u = Board.units[i];
            if (!GameData.tournament && !u.hidden && u.stack == 0 && i != GameData.currentPlayer) {
                u.stack = GameData.opponentStack;
            }
            playerCards[i] = u.hidden ? null : new int[] { 0, -1, -1 };
            u.state = -1;
            u.roundBet = 0;
            u.amount = 0;
            u.actionTime = 0;
            u.labelAnim = 0;
            u.locked = true;
        }
        if (GameData.tournament) {
            Board.blindLevel = Math.min(handsPlayed / HANDS_PER_LEVEL, CostTable.levelBigBlinds.length - 1);
            Board.bigBlind = CostTable.levelBigBlinds[Board.blindLevel];
        } else {
            Board.bigBlind = CostTable.bigBlinds[GameData.stake];
        }
        Board.newHand();
        dealSeat = Board.dealer;
        hideHud = false;
        sawFlop = false;
        collecting = false;
        GameScreen.barAnimState = 0;
        GameScreen.barAnimOffset = 0;
        GameScreen.autoScroll = true;
        GameScreen.updateCursorTarget();
        sessionState = 1;
        wait = 1500;
    }

    /**
     * One frame of the hand, dt ms long.
     */
    public static final void update(int dt) {
        if (wait > 0) {
            wait = GameData.fastForward ? 0 : wait - dt;
            if (wait > 0) return;
        }
        switch (sessionState) {
            case 1: {
                Board.postBlinds();
                sessionState = 2;
                wait = 400;
                break;
            }
            case 2: {
                // One card at a time, clockwise from the dealer's left, twice round.
                dealSeat = Board.nextSeat(dealSeat, false);
                int[] seatCards = playerCards[dealSeat];
                if (seatCards[0] == 2) {
                    sessionState = 3;
                    wait = 300;
                } else {
                    seatCards[++seatCards[0]] = Board.draw();
                    wait = 150;
                }
                break;
            }
            case 3:
            case 4: {
                sessionState++;
                wait = 300;
                break;
            }
            case 5: {
                startRound(6);
                break;
            }
            case 6:
            case 8:
            case 10:
            case 12: {
                betting();
                break;
            }
            case 7:
            case 9:
            case 11:
            case 13: {
                collect(dt);
                break;
            }
            case 14: {
                if (GameScreen.popupText == null) GameData.endHand();
                break;
            }
        }
    }

    private static final void startRound(int state) {
        sessionState = state;
        Board.startRound((state - 6) / 2);
        for (int i = 0; i < 8; i++) {
            Unit u = Board.units[i];
            if (state > 6 && u.state != 2 && u.state != 5) u.state = -1;
        }
        int first = Board.nextSeat(state == 6 ? Board.bigBlindSeat : Board.dealer, true);
        if (first < 0) endRound();
        else beginTurn(first);
    }

    private static final void beginTurn(int seat) {
        Board.selectedUnit = seat;
        GameScreen.updateCursorTarget();
        Board.units[seat].turnStart = System.currentTimeMillis();
        if (seat == GameData.currentPlayer) GameData.beginTurn();
        else if (!GameData.online) wait = 600 + Board.random.nextInt(400);
    }

    private static final void betting() {
        int seat = Board.selectedUnit;
        int[] a;
        if (seat == GameData.currentPlayer) a = GameData.playerAction();
        else if (GameData.online) a = GameData.client.actionFor(seat, Board.toCall(seat), Board.minRaise(seat), Board.maxRaise(seat));
        else a = decide(seat);
        if (a == null) return;
        Board.act(seat, a[0], a[1]);
        Unit u = Board.units[seat];
        if (seat == GameData.currentPlayer) {
            u.locked = true;
            if (GameData.online) GameData.client.sendAction(seat, u.state, u.roundBet);
        }
        int next = Board.nextSeat(seat, true);
        if (next < 0 || Board.getPlayerCount() < 2) endRound();
        else beginTurn(next);
    }

    private static final void endRound() {
        int canBet = 0;
        for (int i = 0; i < 8; i++) {
            if (Board.holdsCards(i) && Board.units[i].stack > 0) canBet++;
        }
        int left = Board.getPlayerCount();
        hideHud = left > 1 && canBet <= 1;
        if (left < 2 || sessionState == 12) {
            Board.showdown();
            sessionState = 13;
        } else {
            sessionState++;
        }
    }

    /**
     * The bets fly to the pot (GameScreen.updateMarkerFlags starts the chase, pointerMoving ends
     * it), then the next cards are dealt or, after the last round, the hands are shown.
     */
    private static final void collect(int dt) {
        if (!collecting) {
            collecting = true;
            chaseTime = 0;
            GameScreen.updateMarkerFlags();
        }
        chaseTime += dt;
        if (GameScreen.pointerMoving && !GameData.fastForward && chaseTime < 2000) return;
        collecting = false;
        GameScreen.chaseMode = false;
        GameScreen.pointerMoving = false;
        Board.collect();
        if (sessionState == 13) {
            sessionState = 14;
            Board.award();
            GameScreen.showPopup(winnerText());
            wait = Board.turnCount > 1 ? 2500 : 1000;
            return;
        }
        if (Board.getPlayerCount() < 2) {
            Board.showdown();
            sessionState = 13;
            return;
        }
        // The cards are dealt, and the round starts when they have been seen a moment.
        if (Board.getBoardCards()[0] < (sessionState - 7) / 2 + 3) {
            Board.dealBoard(sessionState == 7 ? 3 : 1);
            if (sessionState == 7 && Board.holdsCards(GameData.currentPlayer)) sawFlop = true;
            wait = hideHud ? 1200 : 500;
            return;
        }
        startRound(sessionState + 1);
    }

    private static final String winnerText() {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < 8; i++) {
            if (!Board.winners[i]) continue;
            if (b.length() > 0) b.append(", ");
            b.append(Board.unitName(i)).append(" ").append(TextTable.text(158)).append(" ").append(Board.won[i]);
            if (Board.turnCount > 1) b.append(" (").append(Formatter.handName(Board.scores[i])).append(')');
        }
        return b.length() > 0 ? b.toString() : null;
    }

    /**
     * A computer player's action: it guesses its chance to win from its cards and the board, sets
     * it against what calling costs beside the pot, and raises when clearly ahead of its share,
     * more with a stronger hand; a little chance makes it bluff or play looser.
     */
    public static final int[] decide(int seat) {
        Random r = Board.random;
        int call = Board.toCall(seat);
        int min = Board.minRaise(seat);
        int players = Board.getPlayerCount();
        int pot = Board.pot + Board.tableBets() + call;
        int chance = equity(seat, players - 1) + r.nextInt(161) - 80;
        int odds = call * 1000 / pot;
        // Raises in a limit game cost little, so they come with less.
        if (min > 0 && (chance * players > (Board.mode == 0 ? 1100 : 1300) || call == 0 && r.nextInt(12) == 0)) {
            int amount = Board.currentBet + pot * (40 + r.nextInt(60) + Math.max(0, chance - 500) / 4) / 100 / Board.bigBlind * Board.bigBlind;
            if (chance > 750 && r.nextInt(3) == 0) amount = Board.maxRaise(seat);
            return new int[] { 4, amount };
        }
        if (call == 0) return new int[] { 0, 0 };
        if (chance >= odds || r.nextInt(20) == 0 && odds < 300) return new int[] { 1, 0 };
        return new int[] { 2, 0 };
    }

    /**
     * Chance in 1000 that the seat's cards beat the given number of other hands, guessed from
     * TRIALS random deals of the cards not seen yet (a split counts its share).
     */
    public static final int equity(int seat, int others) {
        int[] board = Board.getBoardCards();
        int[] seatCards = playerCards[seat];
        int[] rest = new int[52];
        int n = 0;
        for (int c = 0; c < 52; c++) {
            boolean seen = c == seatCards[1] || c == seatCards[2];
            for (int i = 1; i <= board[0]; i++) {
                if (board[i] == c) seen = true;
            }
            if (!seen) rest[n++] = c;
        }
        int need = 5 - board[0] + 2 * others;
        int[] mine = new int[7];
        int[] theirs = new int[7];
        mine[0] = seatCards[1];
        mine[1] = seatCards[2];
        System.arraycopy(board, 1, mine, 2, board[0]);
        int total = 0;
        for (int t = 0; t < TRIALS; t++) {
            for (int i = 0; i < need; i++) {
                int j = i + Board.random.nextInt(n - i);
                int c = rest[i];
                rest[i] = rest[j];
                rest[j] = c;
            }
            System.arraycopy(rest, 0, mine, 2 + board[0], 5 - board[0]);
            System.arraycopy(mine, 2, theirs, 2, 5);
            int score = Formatter.evaluate(mine, 7);
            int ties = 1;
            boolean lost = false;
            for (int o = 0, k = 5 - board[0]; o < others && !lost; o++, k += 2) {
                theirs[0] = rest[k];
                theirs[1] = rest[k + 1];
                int s = Formatter.evaluate(theirs, 7);
                if (s > score) lost = true;
                else if (s == score) ties++;
            }
            if (!lost) total += 1000 / ties;
        }
        return total / TRIALS;
    }
}
