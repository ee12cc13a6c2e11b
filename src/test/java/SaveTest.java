/*
 * Checks that a save made at a save point is still there after the JVM restarts. The test starts a
 * new game, has hero 1 use actor 7 on map 13 as a save point, then calls restart. restart runs
 * this class's main in a second JVM with the same class path and user.home. That main continues
 * from the menu and prints one line starting with "continued", and the test compares that line
 * with what the save should restore.
 */
import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.junit.Test;

public class SaveTest {
    @Test
    public void aSaveAtASavePointSurvivesARestart() throws Exception {
        Emu.toMainMenu();
        GameCore game = Emu.newGame();
        Emu.loadMap(13);
        Emu.key(48);
        assertEquals(1, GameCore.currentPlayer);
        Hero hero = game.players[1];
        int[] savePoint = MapScene.actors[7];
        hero.posX = savePoint[0];
        // Standing 8 below the actor and facing direction 0 is the same setup StoryTest uses to
        // talk to an actor.
        hero.posY = savePoint[1] + 8;
        hero.direction = 0;
        Emu.key(-5);
        assertEquals(savePoint[8], MainCanvas.textId);
        Emu.pastTexts(game);
        // The checkpoint records the actor's index, 7.
        assertEquals(7, game.checkpoint);

        // The hero comes back 24 below the save point, not 8 where it stood; a point at 100,200
        // gives "at 100,224".
        assertEquals("continued map 13 hero 1 flag 1 at " + savePoint[0] + "," + (savePoint[1] + 24), restart("SaveTest"));
    }

    /** Runs the main of the named test class in a new JVM and gives back its "continued" line. */
    static String restart(String main) throws Exception {
        Process restart = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Djava.awt.headless=true", "-Duser.home=" + System.getProperty("user.home"),
                "-cp", System.getProperty("java.class.path"), main).redirectErrorStream(true).start();
        String seen = "";
        BufferedReader out = new BufferedReader(new InputStreamReader(restart.getInputStream()));
        // The stream is read to its end, so seen keeps the last line starting with "continued", or
        // stays empty, which fails the assertion.
        for (String line; (line = out.readLine()) != null; ) {
            if (line.startsWith("continued")) {
                seen = line;
            }
        }
        restart.waitFor();
        return seen;
    }

    /** The restarted MIDlet: continue from the main menu and say where the game stands. */
    public static void main(String[] args) throws Exception {
        Emu.toMainMenu();
        MenuTest.select(0);
        Emu.waitState(7);
        GameCore game = MainCanvas.instance.game;
        Hero hero = game.players[GameCore.currentPlayer];
        System.out.println("continued map " + game.mapId + " hero " + GameCore.currentPlayer + " flag "
                + GameCore.eventFlags[0][1] + " at " + hero.posX + "," + hero.posY);
        // System.exit ends the JVM whatever threads are still running, so the reader in restart
        // reaches end of stream.
        System.exit(0);
    }
}
