/**
 * The task book: one Task per row of /uiTxt/ZMissionData.txt, the progress counters per
 * requirement class (id / 100 - 1) and the timers of the "new task" notices.
 */
public final class ItemBank {
    public int[] counters = new int[6], noticeTimers = new int[2];
    public Task[] entries;

    public ItemBank() {
        int n;
        try {
            n = new HudPanel().readIntArray3("/uiTxt/ZMissionData.txt")[2].length;
        } catch (Exception e) {
            n = 0;
        }
        // The save holds 71 task states (slots 105-175); Player tests task 63.
        n = Math.max(64, Math.min(71, n));
        entries = new Task[n];
        for (int i = 0; i < n; i++) {
            entries[i] = new Task();
            // Tasks 0-3 are the trainer's lessons, the others the village chief's.
            entries[i].npcId = i < 4 ? 4 : 5;
        }
        prepare();
        noticeTimers[1] = 0;
    }

    public final void reset() {
        for (int i = 0; i < counters.length; i++) {
            counters[i] = 0;
        }
    }

    /** New game: only the first task is offered, and the HUD announces it for about 3 s. */
    public final void prepare() {
        for (int i = 0; i < entries.length; i++) {
            entries[i].status = i == 0 ? 0 : -1;
        }
        noticeTimers[1] = 40;
    }

    /** A task: status 0 offered, 1 accepted, 2 requirements met, 3 done, -1 locked; npcId its NPC. */
    public static final class Task {
        public int status, npcId;
    }
}
