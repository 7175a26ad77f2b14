/**
 * One actor: the hero, a pet, a monster, an NPC, an object or a pick-up. stats[8], stats[9] are its
 * world x (centre) and y (feet), stats[3] / stats[7] its HP and max HP, stats[1] its action state.
 */
public final class Cell {
    public int[] stats = new int[45], amounts = new int[46], skills = new int[12];
    public boolean active, activated;

    /** The row it sits in; for a pick-up the item id and count. */
    public int type, item, count;
    /** Velocity, body size, home x (patrol centre), a stun or action timer, the last attack that hit it. */
    public int vx, vy, w, h, homeX, timer, hitBy;

    public Cell(int type, int x, int y, int w, int h) {
        this.type = type;
        this.w = w;
        this.h = h;
        stats[8] = x;
        stats[9] = y;
        homeX = x;
        active = true;
    }
}
