import java.util.Random;

/**
 * The table: eight seats, the deck, the board cards, the pot and the betting rules of a hand.
 * Seats are numbered clockwise (GameScreen.layoutSeats).
 */
public final class Board {
    public static Unit[] units = new Unit[8];
    /**
     * Seat to act (the cursor's target).
     */
    public static int selectedUnit;
    /**
     * Tournament blind level: CostTable.levelBigBlinds[blindLevel] is its big blind.
     */
    public static int blindLevel;
    /**
     * Actions so far this hand.
     */
    public static int moveCount;
    /**
     * Seats holding cards at the showdown: the cards are shown only when more than one.
     */
    public static int turnCount;

    /**
     * A raise may make at most this many bets in a round of a limit game.
     */
    public static final int MAX_BETS = 4;

    public static Random random = new Random();
    public static int[] deck = new int[52];
    public static int deckPos;
    /**
     * Dealer seat, -1 before the first hand.
     */
    public static int dealer = -1;
    public static int bigBlindSeat;
    public static int bigBlind;
    /**
     * Betting mode, GameMidlet.settings[1]: 0 limit, 1 pot limit, 2 no limit.
     */
    public static int mode;
    /**
     * Betting round, 0 pre-flop .. 3 river.
     */
    public static int round;
    /**
     * The highest bet of this round, the size of its last full raise and the bets made in it.
     */
    public static int currentBet;
    public static int lastRaise;
    public static int raises;
    /**
     * Chips collected from the finished rounds.
     */
    public static int pot;
    /**
     * Chips each seat put in during this hand, and what each takes at the showdown.
     */
    public static int[] paid = new int[8];
    public static int[] won = new int[8];
    public static int[] scores = new int[8];
    public static boolean[] winners = new boolean[8];
    /**
     * Seats that still have to act in this round.
     */
    public static boolean[] toAct = new boolean[8];
    /**
     * Seats that may only call: they acted before an all-in short of a full raise.
     */
    public static boolean[] callOnly = new boolean[8];
    private static int[] counts = new int[6];

    static {
        for (int i = 0; i < units.length; i++) {
            units[i] = new Unit(i);
        }
    }

    /**
     * The dealer seat, where the button is drawn.
     */
    public static final int dealerSeat() {
        return dealer;
    }

    /**
     * A seat taking part in the game: not empty and dealt in.
     */
    public static final boolean isSeated(int id) {
        return !units[id].hidden && Session.playerCards[id] != null;
    }

    /**
     * The seat is dealt in and has not folded: it holds (or is being dealt) cards in this hand.
     */
    public static final boolean holdsCards(int id) {
        return isSeated(id) && units[id].state != 2;
    }

    public static final int getPlayerCount() {
        int n = 0;
        for (int i = 0; i < 8; i++) {
            if (holdsCards(i)) n++;
        }
        return n;
    }

    /**
     * The seat wins (part of) the pot at the showdown.
     */
    public static final boolean isActive(int id) {
        return winners[id];
    }

    /**
     * {n, board card 1..n}.
     */
    public static final int[] getBoardCards() {
        return counts;
    }

    public static final int getPot() {
        return pot;
    }

    public static final String unitName(int id) {
        if (id == GameData.currentPlayer) return GameMidlet.playerName;
        if (GameData.online && RuleChecker.seatNames[id] != null) return RuleChecker.seatNames[id];
        return TextTable.levelNames[units[id].character];
    }

    /**
     * The next seat after from, clockwise, that is dealt in (acting false) or still has to act in
     * this round (acting true); -1 when there is none.
     */
    public static final int nextSeat(int from, boolean acting) {
        for (int i = 1; i <= 8; i++) {
            int s = (from + i) & 7;
            if (acting ? toAct[s] : isSeated(s)) return s;
        }
        return -1;
    }

    /**
     * Starts a hand: the button moves on, a full deck is shuffled and nothing is bet yet.
     */
    public static final void newHand() {
        dealer = nextSeat(dealer, false);
        selectedUnit = dealer;
        for (int i = 0; i < 52; i++) {
            deck[i] = i;
        }
        for (int i = 51; i > 0; i--) {
            int j = random.nextInt(i + 1);
            int c = deck[i];
            deck[i] = deck[j];
            deck[j] = c;
        }
        deckPos = 0;
        counts[0] = 0;
        pot = 0;
        turnCount = 0;
        moveCount = 0;
        for (int i = 0; i < 8; i++) {
            paid[i] = 0;
            won[i] = 0;
            winners[i] = false;
            toAct[i] = false;
        }
    }

    public static final int draw() {
        return deck[deckPos++];
    }

    /**
     * Deals n cards to the board.
     */
    public static final void dealBoard(int n) {
        for (; n > 0; n--) {
            counts[++counts[0]] = draw();
        }
    }

    /**
     * Small and big blind; heads-up the dealer posts the small one.
     */
    public static final void postBlinds() {
        int seated = 0;
        for (int i = 0; i < 8; i++) {
            if (isSeated(i)) seated++;
        }
        int sb = seated == 2 ? dealer : nextSeat(dealer, false);
        bigBlindSeat = nextSeat(sb, false);
        blind(sb, bigBlind / 2, 6);
        blind(bigBlindSeat, bigBlind, 7);
        round = 0;
        currentBet = bigBlind;
        lastRaise = bigBlind;
        raises = 1;
    }

    private static final void blind(int id, int chips, int label) {
        Unit u = units[id];
        u.bet(chips);
        u.state = u.stack == 0 ? 5 : label;
        u.actionTime = System.currentTimeMillis();
        u.labelAnim = 0;
    }

    /**
     * Starts betting round r (0 pre-flop .. 3 river): every seat holding cards and chips has to
     * act, except a last one with chips that already matches the bet.
     */
    public static final void startRound(int r) {
        round = r;
        if (r > 0) {
            currentBet = 0;
            raises = 0;
        }
        lastRaise = bigBlind;
        int canBet = 0;
        for (int i = 0; i < 8; i++) {
            toAct[i] = holdsCards(i) && units[i].stack > 0;
            callOnly[i] = false;
            if (toAct[i]) canBet++;
        }
        for (int i = 0; i < 8; i++) {
            if (canBet == 1 && units[i].roundBet >= currentBet) toAct[i] = false;
        }
    }

    /**
     * Chips bet in this round by all seats.
     */
    public static final int tableBets() {
        int n = 0;
        for (int i = 0; i < 8; i++) {
            n += units[i].roundBet;
        }
        return n;
    }

    /**
     * Chips the seat still has to put in to call, at most its stack.
     */
    public static final int toCall(int id) {
        return Math.max(0, Math.min(currentBet - units[id].roundBet, units[id].stack));
    }

    /**
     * The smallest total bet of the round a bet or raise of the seat may make (all its chips when
     * that is less), 0 when it may not raise: it cannot put in more than the bet, the limit's cap
     * is reached, or no other seat holding cards has chips left to answer.
     */
    public static final int minRaise(int id) {
        Unit u = units[id];
        int all = u.roundBet + u.stack;
        boolean answer = false;
        for (int i = 0; i < 8; i++) {
            if (i != id && holdsCards(i) && units[i].stack > 0) answer = true;
        }
        if (all <= currentBet || !answer || callOnly[id] || mode == 0 && raises >= MAX_BETS) return 0;
        int step = Math.max(lastRaise, bigBlind);
        if (mode == 0) step = round >= 2 ? 2 * bigBlind : bigBlind;
        return Math.min(currentBet + step, all);
    }

    /**
     * The largest total bet of the round a bet or raise may make: the fixed size in a limit game,
     * the pot after calling on top of the bet in pot limit, all chips in no limit.
     */
    public static final int maxRaise(int id) {
        int min = minRaise(id);
        Unit u = units[id];
        int max = u.roundBet + u.stack;
        if (mode == 0) max = min;
        else if (mode == 1) max = Math.min(max, 2 * currentBet - u.roundBet + pot + tableBets());
        return Math.max(min, max);
    }

    /**
     * Applies an action of the seat, kind as Unit.state (0 check, 1 call, 2 fold, 3 bet, 4 raise,
     * 5 all in) and amount the seat's total bet of the round after a bet or raise. An illegal
     * action becomes the nearest legal one: a raise that is not allowed a call, an amount out of
     * range the nearest end of it.
     */
    public static final void act(int id, int kind, int amount) {
        Unit u = units[id];
        int min = minRaise(id);
        if (kind == 5) amount = u.roundBet + u.stack;
        if (kind >= 3 && min == 0) kind = 1;
        if (kind == 2) {
            u.state = 2;
        } else if (kind < 2 || kind > 5) {
            int call = toCall(id);
            u.bet(call);
            u.state = call == 0 ? 0 : 1;
        } else {
            amount = Math.max(min, Math.min(amount, maxRaise(id)));
            u.state = currentBet == 0 ? 3 : 4;
            u.amount = amount;
            u.bet(amount - u.roundBet);
            // An all-in short of a full raise is no raise: the seats that acted since the last one
            // may only call it.
            boolean full = amount - currentBet >= lastRaise;
            if (full) {
                lastRaise = amount - currentBet;
                raises++;
            }
            currentBet = amount;
            for (int i = 0; i < 8; i++) {
                boolean canBet = holdsCards(i) && units[i].stack > 0;
                callOnly[i] = !full && (callOnly[i] || canBet && !toAct[i] && i != id);
                toAct[i] = canBet;
            }
        }
        if (u.stack == 0 && kind != 2) u.state = 5;
        toAct[id] = false;
        moveCount++;
        u.actionTime = System.currentTimeMillis();
        u.labelAnim = 0;
    }

    /**
     * The bets of the round go to the pot.
     */
    public static final void collect() {
        for (int i = 0; i < 8; i++) {
            pot += units[i].roundBet;
            units[i].roundBet = 0;
        }
    }

    /**
     * Shares out what was put in this hand among the seats still holding cards: each side pot
     * (the chips up to the smallest stake still in) goes to the best hand among the seats that
     * paid all of it, equal hands split it and the odd chips go to the first of them after the
     * dealer. Fills won, scores and winners (seats taking chips of others) and turnCount.
     */
    public static final void showdown() {
        int[] left = new int[8];
        int[] cards = new int[7];
        boolean[] in = new boolean[8];
        for (int i = 0; i < 8; i++) {
            left[i] = paid[i];
            won[i] = 0;
            winners[i] = false;
            scores[i] = -1;
            if (holdsCards(i) && counts[0] == 5) {
                cards[0] = Session.playerCards[i][1];
                cards[1] = Session.playerCards[i][2];
                System.arraycopy(counts, 1, cards, 2, 5);
                scores[i] = Formatter.evaluate(cards, 7);
            }
        }
        turnCount = getPlayerCount();
        while (true) {
            int level = 0;
            for (int i = 0; i < 8; i++) {
                if (holdsCards(i) && left[i] > 0 && (level == 0 || left[i] < level)) level = left[i];
            }
            // Only chips of folded seats are left: all of them go to the best hand.
            boolean rest = level == 0;
            if (rest) level = Integer.MAX_VALUE;
            int part = 0;
            int givers = 0;
            int best = -2;
            for (int i = 0; i < 8; i++) {
                in[i] = holdsCards(i) && (rest || left[i] >= level);
                if (in[i]) best = Math.max(best, scores[i]);
                int c = Math.min(left[i], level);
                if (c > 0) givers++;
                part += c;
                left[i] -= c;
            }
            int n = 0;
            for (int i = 0; i < 8; i++) {
                if (in[i] && scores[i] == best) n++;
            }
            if (part == 0 || n == 0) break;
            int odd = part % n;
            for (int i = 1; i <= 8; i++) {
                int s = (dealer + i) & 7;
                if (in[s] && scores[s] == best) {
                    won[s] += part / n + odd;
                    odd = 0;
                    if (givers > 1) winners[s] = true;
                }
            }
        }
    }

    /**
     * The winners take their chips.
     */
    public static final void award() {
        for (int i = 0; i < 8; i++) {
            units[i].stack += won[i];
        }
        pot = 0;
    }
}
