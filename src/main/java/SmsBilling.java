/**
 * Stand-in for the phone's SMS payment service, which this project does not rebuild. The charge
 * screens ask for one SMS by setting Player.comboTimer to 1; this answers each such request with
 * 2, not paid, and sends nothing. Player then shows the failure and retry path.
 */
public class SmsBilling {

    public final void serve(Player player) {
        if (player.comboTimer == 1) {
            player.comboTimer = answer(player.chargeOption, player.actionIndex);
        }
    }

    /** The answer to one request for the given product and variant: 2 is not paid, 3 is paid. */
    protected short answer(int product, int variant) {
        return 2;
    }
}
