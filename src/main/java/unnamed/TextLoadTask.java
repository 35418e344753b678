/*
 * Task that reloads the UI texts by calling loadTexts on GameDisplay.resources.
 */
package unnamed;

public final class TextLoadTask extends Task {
    @Override
    public final void run() throws Exception {
        GameDisplay.resources.loadTexts();
    }
}
