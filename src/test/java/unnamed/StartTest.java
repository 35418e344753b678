package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

    @Test
    public void startsToMainMenu() {
        Host.toMainMenu();
        assertEquals(8, GameDisplay.state);
        assertEquals(-16, BaseScreen.entries[BaseScreen.entryIndex][0]);
    }
}
