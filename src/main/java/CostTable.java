/**
 * Stakes, one entry per size.
 */
public final class CostTable {
    public static final int[] baseCosts = { 1000, 2000, 5000 };
    public static final int[] upkeepCosts = { 20, 40, 100 };
    public static final String[] itemNames = { "10/20", "20/40", "50/100" };
    public static final int[] mode1Costs = { 100, 500, 1000 };
    public static final int[] mode2Costs = { 100, 500, 2000 };
    public static final int[] costs = { 20, 40, 60, 100, 200, 400, 800, 1600 };
}
