/*
 * Checks talking to NPCs, the task flow that talking drives, and the two text layouts used by the
 * talk box and the task screen. talkTo puts the warrior 20 px left of an NPC of a given type,
 * ticks twice so the game selects that NPC, then presses key 5 to open the talk. readAll presses 5
 * until the screen leaves TALK. NPC types map to index type - 31 in talkNpc, talkShown and the
 * dialogue tables, so type 34 uses dialogues[3] and type 36 uses idleDialogues[5].
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

import app.game.PagedText;
import app.game.RichTextLayout;

public class TalkTest {
    GameCanvas game;
    Warrior w;

    @Before
    public void setUp() {
        game = TestGame.start();
        w = GameCanvas.player2;
    }

    /** Walks up to the NPC of a type and presses the talk key. */
    private void talkTo(int type) {
        for (int i = 0; i < GameCanvas.entities.size(); i++) {
            Enemy npc = (Enemy)GameCanvas.entities.elementAt(i);
            // If several NPCs share the type, the warrior ends up next to the last one in the
            // list.
            if (npc.type == type)
                w.setWorldX((short)(npc.worldX - 20));
        }
        TestGame.run(game, 2);
        assertEquals(type - 31, GameCanvas.talkNpc);
        assertTrue(GameCanvas.talkShown[type - 31]);
        game.keyPressed(Canvas.KEY_NUM5);
    }

    /** Reads the talk box to its end; returns how many lines were shown. */
    private int readAll() {
        int lines = 0;
        // Each press counts as a line, including the press that closes the box, so a box closed by
        // one press returns 1 and an already closed box returns 0.
        while (GameCanvas.screenState == GameCanvas.TALK) {
            lines++;
            game.keyPressed(Canvas.KEY_NUM5);
        }
        return lines;
    }

    @Test
    public void hinaGivesTaskZeroAndCronusEndsItAndGivesTaskOne() {
        talkTo(34);
        assertEquals(GameCanvas.TALK, GameCanvas.screenState);
        assertEquals(QuestData.dialogues[3][0][0], Dialogue.queue.elementAt(0));
        // Opening the talk with type 34 makes task 0 active before any line is read.
        assertEquals(1, GameCanvas.taskStatus[0]);
        assertEquals(7, readAll());
        talkTo(33);
        // The type-33 talk takes 5 presses and must end task 0, start task 1 and set currentStage
        // to 1. A second talk opens dialogues[2][1] and moves currentStage to 2.
        assertEquals(5, readAll());
        assertEquals(2, GameCanvas.taskStatus[0]);
        assertEquals(1, GameCanvas.taskStatus[1]);
        assertEquals(1, QuestData.currentStage);
        talkTo(33);
        assertEquals(QuestData.dialogues[2][1][0], Dialogue.queue.elementAt(0));
        readAll();
        assertEquals(2, QuestData.currentStage);
    }

    @Test
    public void anNpcWithNothingForTheTaskSaysItsIdleLine() {
        talkTo(36);
        assertEquals(QuestData.idleDialogues[5][0][0], Dialogue.queue.elementAt(0));
        assertEquals(1, readAll());
        assertEquals(0, GameCanvas.taskStatus[0]);
    }

    @Test
    public void aTaskWaitsForItsLevelAndAKillTaskEndsWithTheKill() {
        // After a QuestData for task 5 is created, a talk at the starting level must leave the
        // task at status 0 and set a level message; at level 5 the task must become status 1.
        new QuestData(5, (byte)0);
        talkTo(33);
        readAll();
        assertEquals(0, GameCanvas.taskStatus[5]);
        assertEquals("Come back at level 5", GameCanvas.message);
        w.level = 5;
        talkTo(33);
        readAll();
        assertEquals(1, GameCanvas.taskStatus[5]);
        talkTo(33);
        // With task 5 active, type 33 offers only its idle line. tryCompleteTask(5) is then called
        // directly and must set status 2 and currentStage 6.
        assertEquals(QuestData.idleDialogues[2][0][0], Dialogue.queue.elementAt(0));
        readAll();
        GameCanvas.tryCompleteTask(5);
        assertEquals(2, GameCanvas.taskStatus[5]);
        assertEquals(6, QuestData.currentStage);
    }

    @Test
    public void aLongLineWrapsScrollsAndTurnsItsPageInTheTalkBox() {
        talkTo(34);
        // One press must move the talk to dialogues[3][0][1], and three more must leave that page
        // wrapped over more than one line. The full-screen paint must then finish without an
        // exception.
        game.keyPressed(Canvas.KEY_NUM5);
        PagedText page = Dialogue.page;
        assertEquals(QuestData.dialogues[3][0][1], page.text);
        for (int i = 0; i < 3; i++)
            game.keyPressed(Canvas.KEY_NUM5);
        assertTrue(page.lineCount > 1);
        Image screen = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
        game.paint(screen.getGraphics());
    }

    @Test
    public void pagedTextWrapsAtWidthAndMarkerScrollsAndTurnsPages() {
        Font font = Font.getDefaultFont();
        PagedText text = new PagedText(2);
        // The wrap width is that of "one two ", so each line holds about two short words, and the
        // height fits two lines of font height plus 1; the caret forces a break before "eleven".
        text.wrap("one two three four five six seven eight nine ten^eleven", font.stringWidth("one two "), 2 * (font.getHeight() + 1), font);
        assertTrue(text.lineCount > 4);
        assertEquals(2, text.visibleLines);
        text.scrollBy(font.getHeight() + 2);
        assertEquals(1, text.firstLine);
        text.scrollBy(-(font.getHeight() + 2));
        assertEquals(0, text.firstLine);
        text.turnPage(true);
        assertEquals(2, text.firstLine);
        text.turnPage(false);
        assertEquals(0, text.firstLine);
        text.wrap("a^b", 100, 100, font);
        assertEquals(2, text.lineCount);
        text.turnPage(true);
        assertEquals(0, text.firstLine);
    }

    @Test
    public void theTaskScreenPagesTheCurrentTaskWithItsIndicator() {
        // Key # switches between the TASKS and PLAY screens; the paint between the two presses
        // must run without an exception.
        game.keyPressed(Canvas.KEY_POUND);
        assertEquals(GameCanvas.TASKS, GameCanvas.screenState);
        Image screen = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
        game.paint(screen.getGraphics());
        game.keyPressed(Canvas.KEY_POUND);
        assertEquals(GameCanvas.PLAY, GameCanvas.screenState);
        RichTextLayout layout = new RichTextLayout();
        Font small = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // The markup holds c(255), a forced break, task 9's first text, a break with p(), then the
        // next text, laid out 60 px wide on pages three small lines high.
        layout.load("c(255)" + QuestData.taskTypeLabel + "^" + QuestData.taskTexts[9][1] + "^p()" + QuestData.taskTexts[9][2], 60, 3 * (small.getHeight() + 1));
        assertTrue(layout.getPageCount() >= 3);
        assertTrue(layout.isFirstPage());
        layout.movePage(true);
        assertEquals(2, layout.getPageNumber());
        // Page numbers start at 1, so page 2 begins one page height down. Scrolling 5 px further
        // keeps it on page 2 with the position at getPageHeight() + 5.
        layout.scroll(5);
        assertEquals(2, layout.getPageNumber());
        assertEquals(layout.getPageHeight() + 5, layout.getScrollPosition());
        layout.scroll(-5);
        layout.movePage(false);
        assertTrue(layout.isFirstPage());
        while (!layout.isLastPage())
            layout.movePage(true);
        assertEquals(layout.getPageCount(), layout.getPageNumber());
        layout.paint(screen.getGraphics(), 0, 0);
        layout.drawPageIndicator(screen.getGraphics(), 100, 100, 0, 0, small);
        // 32, 0 and 8 are the MIDP values of Font.FACE_MONOSPACE, STYLE_PLAIN and SIZE_SMALL. With
        // one-line pages and two forward turns, painting must leave the Graphics on the monospace
        // face.
        layout.load("f(32,0,8)" + QuestData.taskTexts[9][1], 60, small.getHeight() + 1);
        layout.movePage(true);
        layout.movePage(true);
        Graphics g = screen.getGraphics();
        layout.paint(g, 0, 0);
        assertEquals(Font.FACE_MONOSPACE, g.getFont().getFace());
    }
}
