/*
 * Plays the first chapter through keys in the emulator. Talking to map actors moves the event
 * flags forward. An actor a few pixels off the hero's row still talks with its own text, plate and
 * portrait. Screen pixels show the talk and grab prompts. A taken item survives a save and
 * continue. talk checks that an actor offers the expected event before facing it from below. main
 * prints the line that the last test expects SaveTest.restart to return.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ChapterTest extends Playing {
    @Test
    public void theFirstChaptersFlagsFollowByTalkingAndEvents() throws Exception {
        // Each talk asserts the event the actor offers next, so the maps and talks must stay in
        // this order; slot 5 on map 14 goes from event 9 to 14 only after the visit to map 19.
        Emu.loadMap(14);
        talk(5, 6);
        Emu.loadMap(18);
        talk(6, 7);
        Emu.loadMap(14);
        talk(5, 9);
        Emu.loadMap(19);
        Emu.loadMap(14);
        talk(5, 14);
        assertEquals(1, GameCore.eventFlags[9][1]);
    }

    /** Talks to map actor slot from below once it offers the event, and reads on. */
    static void talk(int slot, int event) throws Exception {
        int[] actor = MapScene.actors[slot];
        // Index 11 holding 1 and index 13 holding the event id are how the slot shows that it
        // offers that event.
        assertEquals(1, actor[11]);
        assertEquals(event, actor[13]);
        Emu.hero().posX = actor[0];
        // Eight pixels below the actor and facing up (direction 0) is the spot from which OK
        // talks.
        Emu.hero().posY = actor[1] + 8;
        Emu.hero().direction = 0;
        Emu.key(-5);
        assertEquals(actor[8], MainCanvas.textId);
        Emu.pastTexts(game);
    }

    @Test
    public void anActorAFewPixelsOffTheRowTalksWithItsOwnPlateAndPortrait() throws Exception {
        Emu.loadMap(14);
        int[] actor = MapScene.actors[0];
        Emu.hero().posX = actor[0] - 40;
        // Starting 40 px left and 5 px below the row, walking right stops 16 px short of the
        // actor: with the actor at x 100, the hero starts at 60 and ends at 84.
        Emu.hero().posY = actor[1] + 5;
        Emu.hero().direction = 3;
        Emu.hold(-4, 15);
        assertEquals(actor[0] - 16, Emu.hero().posX);
        Emu.key(-5);
        assertEquals(actor[8], MainCanvas.textId);
        assertEquals(actor[7], MainCanvas.namePlate);
        assertEquals(actor[6], MainCanvas.portrait);
        Emu.pastTexts(game);
    }

    @Test
    public void theTalkAndGrabPromptsShowOverTheHero() throws Exception {
        Emu.loadMap(14);
        int[] actor = MapScene.actors[0];
        Hero hero = Emu.hero();
        hero.posX = actor[0];
        hero.posY = actor[1] + 8;
        hero.direction = 0;
        // 0x9069BF is the talk prompt's colour while facing the actor; turning to direction 1
        // removes it. 0x8C7C4D appears when facing the block from its left.
        Emu.waitFor(() -> prompt(hero) == 0x9069BF);
        hero.direction = 1;
        Emu.waitFor(() -> prompt(hero) != 0x9069BF);
        int[] block = MapScene.enemies[0];
        hero.posX = block[0] - 16;
        hero.posY = block[1] - 6;
        hero.direction = 3;
        Emu.waitFor(() -> prompt(hero) == 0x8C7C4D);
    }

    /** The colour on screen where the prompt over the hero is drawn. */
    static int prompt(Hero hero) {
        // Screen point 8 px right of and 48 px above the hero. With the hero at (200,150) and the
        // camera at (80,40), the pixel read is (128,62).
        return Emu.pixel(hero.posX + 8 - MapScene.cameraX, hero.posY - 48 - MapScene.cameraY);
    }

    @Test
    public void aRareItemRaisesMaxHpAndStaysTakenAfterSaveAndContinue() throws Exception {
        Emu.loadMap(13);
        short[] item = MapScene.objects[0];
        Hero hero = Emu.hero();
        hero.posX = item[0];
        hero.posY = item[1] + 40;
        hero.direction = 0;
        // Holding up from 40 px below walks onto the item, which sets its index 3 to 1 and raises
        // both max HP and HP to 4.
        Emu.hold(-1, 12);
        assertEquals(1, item[3]);
        assertEquals(4, hero.maxHp);
        assertEquals(4, hero.hp);
        int[] savePoint = MapScene.actors[7];
        hero.posX = savePoint[0];
        hero.posY = savePoint[1] + 8;
        // Still facing up from the earlier setup, OK at the save point saves.
        Emu.key(-5);
        Emu.pastTexts(game);
        assertEquals("continued max HP 4 item state 1", SaveTest.restart("ChapterTest"));
    }

    /** The restarted MIDlet: continue from the main menu and tell the hero's max HP and the item's state. */
    public static void main(String[] args) throws Exception {
        Emu.toMainMenu();
        MenuTest.select(0);
        Emu.waitState(7);
        System.out.println("continued max HP " + Emu.hero().maxHp + " item state " + MapScene.objects[0][3]);
        // Exits the JVM once the line is printed, which also stops the emulator's threads.
        System.exit(0);
    }
}
