/*
 * Turns chat messages that begin with ";=" into a client-side calculator. onClientChat matches
 * each message against an ordered chain of prefixes and patterns, cancels the event for each one
 * it handles, and replies with styled text passed to f_91074_.m_213846_. Single-letter variables
 * live in the static vars map, which the set, clear, list, stack, lookup and arithmetic commands
 * read or write. Arithmetic goes through evaluate, which strips spaces and substitutes variable
 * values, then evaluateExpression, a two-stack operator-precedence parser built on precedence and
 * applyOperator. Non-empty reply text passes through toSmallCaps first.
 */
package ixrovio.qolculator;

import com.mojang.logging.LogUtils;

import java.util.HashMap;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraftforge.client.event.ClientChatEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

@Mod(Qolculator.MODID)
@Mod.EventBusSubscriber
public class Qolculator {
    public static final String MODID = "qolculator";
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Minecraft MINECRAFT = Minecraft.m_91087_();
    /**
     * Variable store keyed by a single lowercase letter, shared by every command in the class.
     * Unset names count as 0 in the stack and arithmetic commands but print as null in a lookup.
     */
    private static final HashMap<String, Float> vars = new HashMap<>();

    /**
     * Branch order matters: fixed prefixes such as ";=clear " and ";=stack" are tested before the
     * generic patterns, and the set, malformed-name and lookup patterns come before the final ";="
     * catch-all, so a message takes the first branch that fits. Messages not starting with ";="
     * match nothing and pass through untouched.
     */
    @SubscribeEvent
    public static void onClientChat(ClientChatEvent event) {
        String message = event.getMessage();
        if (message.startsWith(";=clear ")) {
            // Cancelling keeps the command text from being sent as an ordinary chat message; each
            // handled branch does this before replying.
            event.setCanceled(true);
            // 8 is the length of ";=clear " including its trailing space, so what remains is the
            // variable name or all.
            String commandContent = message.substring(8);
            if (commandContent.startsWith("all")) {
                vars.clear();
                MINECRAFT.f_91074_.m_213846_(
                        Component.m_237113_(toSmallCaps("⚑ ▶ Cleared every variable"))
                                .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(-6825835))));
                return;
            }
            // Null from get means the name was never set or was already cleared, so the map is
            // left unchanged and an error is shown.
            if (vars.get(commandContent)==null) {
                MINECRAFT.f_91074_.m_213846_(
                        Component.m_237113_(toSmallCaps("⚑ ▶ Error: no variable named: " + commandContent))
                                .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(-1027042)))
                );
                return;
            }
            vars.remove(commandContent);
            MINECRAFT.f_91074_.m_213846_(
                    Component.m_237113_(toSmallCaps("⚑ ▶ Cleared variable: " + commandContent))
                            .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(-6825835))));
        } else if (message.startsWith(";=clear")) {
            // Reached when ";=clear" is not followed by a space, such as the bare command, because
            // the branch above takes every message that has one.
            event.setCanceled(true);
            MINECRAFT.f_91074_.m_213846_(
                    Component.m_237113_(toSmallCaps("⚑ ▶ Error: no arguments found: you need to specify a variable name or all to clear every variable, (ex: ;=clear b)"))
                            .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(-1027042)))
            );
        } else if (message.startsWith(";=list")) {
            event.setCanceled(true);
            // The map's toString gives text like {a=2.0, b=3.5}. After the letters are converted,
            // the braces are dropped and the \.0\b pattern strips whole-number suffixes, leaving
            // a=2, b=3.5 in small caps.
            MINECRAFT.f_91074_.m_213846_(
                    Component.m_237113_(toSmallCaps("⚑ ▶ Current variables: " + vars).replace("{","").replace("}","").replaceAll("\\.0\\b",""))
                            .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(-6825835))));
        } else if (message.startsWith(";=stack")) {
            event.setCanceled(true);
            // 7 is the length of ";=stack"; trim removes the separating space.
            String commandContent = message.substring(7).trim();
            float fvalue;
            // Accepts digits and dots with at least one digit and at most one dot, so 12, .5 and
            // 3. parse as numbers. Input like 1.2.3 or an empty argument falls through to the
            // variable check.
            if (!commandContent.matches("[0-9.]*[0-9][0-9.]*") || countDecimalPoints(commandContent) > 1) {
                if (commandContent.matches("[a-z]")) {
                    // A single letter that was never set counts as 0, giving 0 stacks and 0 left
                    // over.
                    fvalue = vars.getOrDefault(commandContent, 0.0f);
                } else {
                    MINECRAFT.f_91074_.m_213846_(
                            Component.m_237113_(toSmallCaps("⚑ ▶ Error: no arguments found: you need to specify a decimal or a variable, (ex: ;=stack d , ;=stack 564)"))
                                    .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(-1027042)))
                    );
                    return;
                }
            } else {
                fvalue = Float.parseFloat(commandContent);
            }
            // Partial items round up before the split into 64-item stacks. For example, 72 gives 1
            // stack and 8, while 100.5 rounds to 101 and gives 1 and 37.
            int ivalue = (int) Math.ceil(fvalue);
            int result = ivalue / 64;
            int remainder = ivalue % 64;
            MINECRAFT.f_91074_.m_213846_(
                    Component.m_237113_(toSmallCaps("⚑ ▶ " + commandContent + " = " + result + "\u26c1 " + remainder + "\u26c0"))
                            .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(-6825835))));
        } else if (message.startsWith(";=help")) {
            event.setCanceled(true);
            // Empty components print as blank lines that set the help page apart.
            MINECRAFT.f_91074_.m_213846_(Component.m_237113_(""));
            MINECRAFT.f_91074_.m_213846_(Component.m_237113_(""));
            MINECRAFT.f_91074_.m_213846_(
                    Component.m_237113_(toSmallCaps("▚▚▚QOLculator Help page▞▞▞"))
                            .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(-7412242)).m_131136_(true))
            );
            MINECRAFT.f_91074_.m_213846_(Component.m_237113_(""));
            MINECRAFT.f_91074_.m_213846_(
                    Component.m_237113_(toSmallCaps(";=help : opens help page"))
                            .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(-2448096)).m_131136_(true))
            );
            MINECRAFT.f_91074_.m_213846_(
                    Component.m_237113_(toSmallCaps(";=clear <variable> : resets a variable"))
                            .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(-2448096)).m_131136_(true))
            );
            MINECRAFT.f_91074_.m_213846_(
                    Component.m_237113_(toSmallCaps(";=clear all : resets every variable"))
                            .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(-2448096)).m_131136_(true))
            );
            MINECRAFT.f_91074_.m_213846_(
                    Component.m_237113_(toSmallCaps(";=<variable> <value> : sets the specfied variable to the specified value"))
                            .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(-2448096)).m_131136_(true))
            );
            MINECRAFT.f_91074_.m_213846_(
                    Component.m_237113_(toSmallCaps("   ▶ example usage : ;=b 23 , this sets b to 23"))
                            .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(-1586565)))
            );
            MINECRAFT.f_91074_.m_213846_(
                    Component.m_237113_(toSmallCaps("   ⚠ variable names can only be one lowercase letter (a-z)"))
                            .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(-1027042)))
            );
            MINECRAFT.f_91074_.m_213846_(
                    Component.m_237113_(toSmallCaps(";=<variable> : returns the specified variable's value"))
                            .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(-2448096)).m_131136_(true))
            );
            MINECRAFT.f_91074_.m_213846_(
                    Component.m_237113_(toSmallCaps(";=list : lists every variable and their corresponding value"))
                            .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(-2448096)).m_131136_(true))
            );
            MINECRAFT.f_91074_.m_213846_(
                    Component.m_237113_(toSmallCaps(";=<operation> : calculate the specified operation"))
                            .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(-2448096)).m_131136_(true))
            );
            MINECRAFT.f_91074_.m_213846_(
                    Component.m_237113_(toSmallCaps("   ▶ example usage : ;=2*(2+3) , this returns 10"))
                            .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(-1586565)))
            );
            MINECRAFT.f_91074_.m_213846_(
                    Component.m_237113_(toSmallCaps("   ▶ example usage : ;=18/3^2, this returns 2"))
                            .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(-1586565)))
            );
            MINECRAFT.f_91074_.m_213846_(
                    Component.m_237113_(toSmallCaps("   ▶ example usage : ;=5-c, if c=10, this returns -5"))
                            .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(-1586565)))
            );
            MINECRAFT.f_91074_.m_213846_(
                    Component.m_237113_(toSmallCaps(";=stack <amount> : this convert the number into stacks and blocks"))
                            .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(-2448096)).m_131136_(true))
            );
            MINECRAFT.f_91074_.m_213846_(
                    Component.m_237113_(toSmallCaps("   ▶ example usage : ;=stack 72, this returns 1\u26c1 8\u26c0"))
                            .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(-1586565)))
            );
            MINECRAFT.f_91074_.m_213846_(Component.m_237113_(""));
        } else if (message.matches("^;=[a-z] [0-9].*")) {
            // The pattern guarantees a letter, a space and a digit, as in ;=b 23, so split yields
            // at least two parts and parts[0] is a single letter.
            event.setCanceled(true);
            String commandContent = message.substring(2);
            String[] parts = commandContent.split(" ");
            String name = parts[0]; // First part
            if (!name.matches("[a-z]+")) {
                MINECRAFT.f_91074_.m_213846_(
                        Component.m_237113_(toSmallCaps("⚑ ▶ Error: invalid variable name: Variable names can only be lowercase letters (a-z)"))
                                .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(-1027042)))
                );
                return;
            }
            String svalue = parts[1]; // Second part
            // The value may hold only digits and at most one dot. Trailing text such as the x in
            // ;=b 2x stays in parts[1] and is rejected, while anything after a second space is
            // ignored.
            if (!svalue.matches("[0-9.]+") || countDecimalPoints(svalue) > 1) {
                MINECRAFT.f_91074_.m_213846_(
                        Component.m_237113_(toSmallCaps("⚑ ▶ Error: invalid variable value: The value must be a decimal number"))
                                .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(-1027042)))
                );
                return;
            }

            Float value = Float.parseFloat(svalue);

            // Put overwrites any earlier value for the same letter; the reply echoes the typed
            // text rather than the parsed float.
            vars.put(name,value);
            MINECRAFT.f_91074_.m_213846_(
                    Component.m_237113_(toSmallCaps("⚑ ▶ Set variable: " + name + " to: " + svalue))
                            .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(-6825835)))
            );


        } else if (message.matches("^;=[a-z][0-9].*") || message.matches("^;=[0-9][a-z].*") || message.matches("^;=[0-9] [a-z].*") || message.matches("^;=[a-z][a-z].*") || message.matches("^;=[A-Z].*")) {
            // Catches letter-digit, digit-letter, digit-space-letter, two-letter and uppercase
            // starts such as ;=a1 or ;=ab, so these never reach the lookup or arithmetic branches
            // below.
            event.setCanceled(true);
            MINECRAFT.f_91074_.m_213846_(
                    Component.m_237113_(toSmallCaps("⚑ ▶ Error: invalid variable name: The name must follow this patern <Name (a-z lowercase only one letter)> <Value (decimal)>"))
                            .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(-1027042)))
            );
        }else if (message.matches("^;=[a-z](?! *[-+*/^]).*")) {
            // The negative lookahead sends a letter followed by optional spaces and an operator,
            // such as ;=c + 2, on to the arithmetic branch. Everything else starting with one
            // letter is treated as a lookup.
            event.setCanceled(true);
            String commandContent = message.substring(2);
            // Anything after the letter, as in ;=c ), makes the name longer than one character and
            // it is rejected.
            if (commandContent.length()>1) {
                MINECRAFT.f_91074_.m_213846_(
                        Component.m_237113_(toSmallCaps("⚑ ▶ Error: invalid variable name: Variable names can only be lowercase letters (a-z)"))
                                .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(-1027042)))
                );
                return;
            }
            // String.valueOf turns a missing entry into the text null rather than failing.
            MINECRAFT.f_91074_.m_213846_(
                    Component.m_237113_(toSmallCaps("⚑ ▶ Variable: " + commandContent + " = " + String.valueOf(vars.get(commandContent)).replaceAll("\\.0\\b","")))
                            .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(-6825835)))
            );
        } else if (message.startsWith(";=")) {
            event.setCanceled(true);
            // Whatever remains, for example 2*(2+3) or 5-c, is handed to evaluate, and its
            // RuntimeException message becomes the error reply.
            String commandContent = message.substring(2);
            try {
                double result = evaluate(commandContent);
                // Whole results lose their .0 and the remaining decimal point becomes a comma, so
                // 2*(2+3) prints 10 and 5/2 prints 2,5. The replacement also applies to dots in
                // the echoed input.
                MINECRAFT.f_91074_.m_213846_(
                        Component.m_237113_(toSmallCaps(("⚑ ▶ " + commandContent + " = " + result).replaceAll("\\.0\\b","").replace(".",",")))
                                .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(-6825835)))
                );
            } catch (RuntimeException e) {
                MINECRAFT.f_91074_.m_213846_(
                        Component.m_237113_(toSmallCaps("⚑ ▶ Error: " + e.getMessage()))
                                .m_6270_(Style.f_131099_.m_131148_(TextColor.m_131266_(-1027042)))
                );
            }
        }
    }

    // Evaluate the expression, substituting single lowercase-letter variables
    public static double evaluate(String expression) {
        // Any failure inside is rethrown as one RuntimeException whose message holds the
        // expression as it stood at that point, possibly after substitution. This covers the
        // ArithmeticException from division by zero and an EmptyStackException from a missing
        // operand.
        try {
            expression = expression.replaceAll("\\s+", "");  // Remove whitespace

            expression = convertExponentSyntax(expression);

            // Match single-letter variables not surrounded by other letters, digits or underscores
            Pattern pattern = Pattern.compile("(?<![a-z0-9_])([a-z])(?![a-z0-9_])");
            Matcher matcher = pattern.matcher(expression);
            StringBuffer result = new StringBuffer();

            while (matcher.find()) {
                String var = matcher.group(1);  // The variable name
                // Float.toString yields text such as 10.0, which the number scanner in
                // evaluateExpression reads back as a double.
                Float value = vars.getOrDefault(var, 0.0f);  // Get the variable value
                matcher.appendReplacement(result, value.toString());
            }
            matcher.appendTail(result);
            expression = result.toString();

            // With spaces gone and letters replaced, 5-c with c=10 becomes 5-10.0 and evaluates to
            // -5.
            return evaluateExpression(expression);
        } catch (Exception e) {
            throw new RuntimeException("Invalid expression: " + expression);
        }
    }

    /**
     * Parses in one pass: numbers go on values and operators on operators. Before an operator is
     * pushed, each stacked operator of equal or higher precedence is applied, so all five
     * operators group left to right and 2^3^2 gives 64. Other characters are skipped. A leading
     * minus has no left operand, so its pop throws and evaluate reports the expression as invalid.
     */
    private static double evaluateExpression(String expression) {
        Stack<Double> values = new Stack<>();
        Stack<Character> operators = new Stack<>();

        for (int i = 0; i < expression.length(); i++) {
            char current = expression.charAt(i);

            if (Character.isDigit(current) || current == '.') {
                StringBuilder number = new StringBuilder();
                // Reads the whole run of digits and dots; a run like 1.2.3 makes parseDouble
                // throw.
                while (i < expression.length() && (Character.isDigit(expression.charAt(i)) || expression.charAt(i) == '.')) {
                    number.append(expression.charAt(i++));
                }
                values.push(Double.parseDouble(number.toString()));
                // Steps back one because the scan left i on the first non-number character and the
                // for loop will increment it again.
                i--;
            } else if (current == '(') {
                operators.push(current);
            } else if (current == ')') {
                // Applies everything back to the matching '(' so a bracketed part reduces to one
                // value; the following pop discards that '(', and with no '(' at all it throws.
                while (!operators.isEmpty() && operators.peek() != '(') {
                    values.push(applyOperator(operators.pop(), values.pop(), values.pop()));
                }
                operators.pop();  // Remove '(' from the stack
            } else if (current == '+' || current == '-' || current == '*' || current == '/' || current == '^') {
                // Trace of 18/3^2: 18 is pushed, then '/', then 3. '^' outranks '/', so nothing is
                // applied and it is pushed, then 2. The final loop applies ^ to give 9, then / to
                // give 2.
                while (!operators.isEmpty() && precedence(operators.peek()) >= precedence(current)) {
                    values.push(applyOperator(operators.pop(), values.pop(), values.pop()));
                }
                operators.push(current);
            }
        }

        // Leftover operators apply from the top of the stack down, so the highest-precedence
        // pending one goes first. An unmatched '(' left here makes this loop throw.
        while (!operators.isEmpty()) {
            values.push(applyOperator(operators.pop(), values.pop(), values.pop()));
        }

        return values.pop();
    }

    /**
     * '(' gets -1, below every operator, so the precedence loop in evaluateExpression never pops
     * it and only ')' removes it.
     */
    private static int precedence(char operator) {
        switch (operator) {
            case '^':
                return 3;
            case '*':
            case '/':
                return 2;
            case '+':
            case '-':
                return 1;
            default:
                return -1;
        }
    }

    /**
     * The right operand comes first because callers pass values.pop() twice and Java evaluates
     * arguments left to right. For 5-3, the first pop gives b=3 and the second gives a=5,
     * returning 2.
     */
    private static double applyOperator(char operator, double b, double a) {
        switch (operator) {
            case '+':
                return a + b;
            case '-':
                return a - b;
            case '*':
                return a * b;
            case '/':
                // Only an exact zero divisor is rejected; evaluate turns the exception into its
                // Invalid expression message.
                if (b == 0) {
                    throw new ArithmeticException("Division by zero");
                }
                return a / b;
            case '^':  // Exponentiation
                // Math.pow also takes fractional exponents, so 4^0.5 gives 2.
                return Math.pow(a, b);
            default:
                throw new IllegalArgumentException("Invalid operator: " + operator);
        }
    }

    // Returns the expression unchanged; '^' is handled directly by the evaluator
    private static String convertExponentSyntax(String expr) {
        return expr;
    }

    /**
     * Maps each a-z character through the 26-entry table by its offset from 'a', so 'c' picks
     * index 2. Digits, symbols and uppercase letters pass through unchanged.
     */
    public static String toSmallCaps(String input) {
        StringBuilder sb = new StringBuilder();
        String[] smallCaps = {
                "ᴀ", "ʙ", "ᴄ", "ᴅ", "ᴇ", "ꜰ", "ɢ", "ʜ", "ɪ", "ʝ", "ᴋ", "ʟ", "ᴍ", "ɴ", "ᴏ", "ᴘ",
                "Q", "ʀ", "s", "ᴛ", "ᴜ", "ᴠ", "ᴡ", "x", "ʏ", "ᴢ"
        };

        for (char c : input.toCharArray()) {
            if (c >= 'a' && c <= 'z') {
                sb.append(smallCaps[c - 'a']);
            } else {
                sb.append(c);
            }
        }

        return sb.toString();
    }

    /**
     * Used by the set and stack commands to reject values like 1.2.3, which their regexes alone
     * would admit.
     */
    private static int countDecimalPoints(String str) {
        int count = 0;
        for (char c : str.toCharArray()) {
            if (c == '.') {
                count++;
            }
        }
        return count;
    }
}
