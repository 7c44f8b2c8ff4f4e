/*
 * Tests the Qolculator chat mod by sending chat lines straight to its static onClientChat handler
 * and checking what it sends back to the player. Every test begins from a player that records sent
 * messages into a list and from an empty set of variables, because variables persist in the mod
 * between calls. One test instead boots the mod through the stubbed client's Main, feeding it
 * standard input and capturing standard output. The last few tests call evaluate and toSmallCaps
 * directly.
 */
package ixrovio.qolculator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.ClientChatEvent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class QolculatorTest {
    /**
     * Expected colour of normal replies, compared with the RGB of the last message's style.
     */
    private static final int RESULT = -6825835;
    /**
     * Expected colour of error replies.
     */
    private static final int ERROR = -1027042;
    private final List<Component> sent = new ArrayList<>();

    @BeforeEach
    void clearVariables() {
        // Swaps the client's single player for one that records each message instead of printing
        // it.
        Minecraft.m_91087_().f_91074_ = new LocalPlayer() {
            @Override
            public void m_213846_(Component message) {
                sent.add(message);
            }
        };
        // Variables set in an earlier test would otherwise leak into this one. The clear's own
        // reply is dropped next, so index 0 of sent is this test's first message.
        chat(";=clear all");
        sent.clear();
    }

    private void chat(String message) {
        ClientChatEvent event = new ClientChatEvent(message);
        Qolculator.onClientChat(event);
        // A command must be cancelled so it is not passed on as ordinary chat. The message labels
        // a failure.
        assertTrue(event.isCanceled(), message);
    }

    private void assertAnswer(String message, String answer, int colour) {
        chat(message);
        Component last = sent.get(sent.size() - 1);
        // Only the last reply is checked, and expected text is converted to small caps with the
        // same prefix the mod adds.
        assertEquals(Qolculator.toSmallCaps("⚑ ▶ " + answer), last.text);
        assertEquals(colour, last.style.color().rgb());
    }

    @Test
    void startLoadsTheModAndPassesOnPlainChat() throws Exception {
        // A plain player prints replies to standard output, which is captured below.
        Minecraft.m_91087_().f_91074_ = new LocalPlayer();
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            // The blank line is skipped and the trailing space trimmed, so only "hello" reaches
            // chat uncancelled.
            System.setIn(new ByteArrayInputStream("hello\n\n;=2*(2+3) \n".getBytes(StandardCharsets.UTF_8)));
            System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
            Main.main(new String[] {"ixrovio.qolculator.Qolculator"});
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        assertEquals("<Player> hello\n" + Qolculator.toSmallCaps("⚑ ▶ 2*(2+3) = 10") + "\n",
                printed.toString(StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n"));
    }

    @Test
    void helpPrintsTheHelpPage() {
        chat(";=help");
        // Index 2 is the bold title line; the page sends 19 messages in all.
        assertEquals(Qolculator.toSmallCaps("▚▚▚QOLculator Help page▞▞▞"), sent.get(2).text);
        assertTrue(sent.get(2).style.bold());
        assertEquals(19, sent.size());
    }

    @Test
    void setsVariable() {
        assertAnswer(";=b 23", "Set variable: b to: 23", RESULT);
        assertAnswer(";=b 1.2.3", "Error: invalid variable value: The value must be a decimal number", ERROR);
        assertAnswer(";=b 5abc", "Error: invalid variable value: The value must be a decimal number", ERROR);
    }

    @Test
    void showsVariable() {
        chat(";=b 23");
        assertAnswer(";=b", "Variable: b = 23", RESULT);
        assertAnswer(";=bc", "Error: invalid variable name: The name must follow this patern <Name (a-z lowercase only one letter)> <Value (decimal)>", ERROR);
    }

    @Test
    void listsVariables() {
        chat(";=b 23");
        chat(";=a 1.5");
        // Listed in name order, though b was set first; 23 is shown without a decimal part.
        assertAnswer(";=list", "Current variables: a=1.5, b=23", RESULT);
    }

    @Test
    void clearsVariables() {
        chat(";=b 23");
        chat(";=c 5");
        assertAnswer(";=clear b", "Cleared variable: b", RESULT);
        assertAnswer(";=list", "Current variables: c=5", RESULT);
        assertAnswer(";=clear all", "Cleared every variable", RESULT);
        assertAnswer(";=list", "Current variables: ", RESULT);
        assertAnswer(";=clear z", "Error: no variable named: z", ERROR);
        assertAnswer(";=clear", "Error: no arguments found: you need to specify a variable name or all to clear every variable, (ex: ;=clear b)", ERROR);
    }

    @Test
    void countsStacks() {
        // 72 is one stack of 64 plus 8 items.
        assertAnswer(";=stack 72", "72 = 1⛁ 8⛀", RESULT);
        assertAnswer(";=stack", "Error: no arguments found: you need to specify a decimal or a variable, (ex: ;=stack d , ;=stack 564)", ERROR);
        assertAnswer(";=stack 1.2.3", "Error: no arguments found: you need to specify a decimal or a variable, (ex: ;=stack d , ;=stack 564)", ERROR);
    }

    @Test
    void calculatesExpressions() {
        assertAnswer(";=2*(2+3)", "2*(2+3) = 10", RESULT);
        // The decimal separator in the answer is a comma.
        assertAnswer(";=1/4", "1/4 = 0,25", RESULT);
        assertAnswer(";=1/0", "Error: Invalid expression: 1/0", ERROR);
        chat(";=c 10");
        assertAnswer(";=c-5", "c-5 = 5", RESULT);
    }

    @Test
    void stacksRoundUpAndTakeVariables() {
        // 64.5 rounds up to 65, which is one stack plus one item.
        assertAnswer(";=stack 64.5", "64.5 = 1⛁ 1⛀", RESULT);
        chat(";=d 128");
        assertAnswer(";=stack d", "d = 2⛁ 0⛀", RESULT);
    }

    @Test
    void evaluateFollowsPrecedenceAndParentheses() {
        // 3^2 is taken first, giving 18/9 = 2, so ^ binds tighter than /.
        assertEquals(2, Qolculator.evaluate("18/3^2"));
        assertEquals(14, Qolculator.evaluate("2 + 3*4"));
        // Left to right: (10-4)-3 = 3, not 10-(4-3) = 9.
        assertEquals(3, Qolculator.evaluate("10-4-3"));
        assertEquals(20, Qolculator.evaluate("(1+(2+2))*4"));
    }

    @Test
    void evaluateSubstitutesVariables() {
        chat(";=c 10");
        // A variable set through chat is visible to a direct evaluate call.
        assertEquals(-5, Qolculator.evaluate("5-c"));
    }

    @Test
    void evaluateRejectsBadExpressions() {
        // The zero divisor comes only from evaluating the parentheses; the message repeats the
        // input.
        assertEquals("Invalid expression: 1/(2-2)", assertThrows(RuntimeException.class, () -> Qolculator.evaluate("1/(2-2)")).getMessage());
        assertEquals("Invalid expression: 2+", assertThrows(RuntimeException.class, () -> Qolculator.evaluate("2+")).getMessage());
    }

    @Test
    void toSmallCapsChangesOnlyLowercaseLetters() {
        // Capitals, digits and symbols stay as they are, q becomes Q and x is unchanged.
        assertEquals("QOLᴄᴜʟᴀᴛᴏʀ Q 1+x", Qolculator.toSmallCaps("QOLculator q 1+x"));
    }
}
