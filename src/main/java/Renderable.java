/** The owner of the UI layouts: a layout entry's command is handed to it when the entry is activated. */
public interface Renderable {
    void runCommand(String command);
}
