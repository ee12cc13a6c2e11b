import org.junit.BeforeClass;

/** Test classes that begin in play on a new game. */
public abstract class Playing {
    static GameCore game;

    @BeforeClass
    public static void startUp() throws Exception {
        Emu.toMainMenu();
        game = Emu.newGame();
    }
}
