import javax.microedition.lcdui.Image;

/**
 * One seat at the table.
 */
public final class Unit {
    public static int timeLimit = 30000;

    public int unitId;
    public int posX;
    public int posY;
    public int facing;
    public Image[] sprites;
    public boolean hidden = true;
    public boolean noLabel;
    public int health;
    public int ammo;
    public int bulletX;
    public int bulletY;
    public int state = -1;
    public int bonus;
    public long lastHitTime;
    public int labelAnim;
    public String[] lines = { "", "", "" };
    public int row;
    public int effect;
    public boolean expanded;
    public boolean locked;
    public long spawnTime;

    public Unit(int id) {
        unitId = id;
    }

    public final void moveTo(int x, int y) {
        posX = x;
        posY = y;
    }

    public final String getName(boolean shortName) {
        return "";
    }
}
